/*
 * Handles the network result of a registration request. The body is parsed into a
 * RegistrationResponse, and its private key is imported under the returned user id. On success the
 * account is saved, sync preferences are reset, a matching invitation is cleared from the
 * clipboard and the fragment restarts. The parse model depends on fragment.hasQuery. Any throw in
 * the try block, including a missing key or id, reaches one catch. That catch shows an error on
 * the UI thread chosen from the parsed flags, logs the throwable and dismisses the progress
 * dialog.
 */
package com.bratabex.cphone.ui.registration

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.transport.importPrivateKey
import com.bratabex.cphone.utils.getClipQuery
import com.bratabex.cphone.utils.preferences
import okhttp3.Response

class ProceedRegistrationCallback(private val activity: FragmentActivity, private val dialog: ProgressDialog, private val fragment: RegistrationFragment, private val fn: String, private val ln: String, private val pass: String, private val mail: String, private val phone: String, private val code: String?, private val verifyCode: String) : (Response?, Exception?) -> Unit {

    override fun invoke(response: Response?, exception: Exception?) {

        // Declared outside the try so the catch can still read the server's error flags and the
        // raw answer.
        var regRes: RegistrationResponse? = null
        var ans: String? = null
        try {
            if (exception != null)
                // Rethrowing sends a transport failure through the same error handling as a bad
                // server answer.
                throw exception
            ans = response?.body()?.string()
            if (ans != null) {
                if (fragment.hasQuery)
                    regRes = Gson().fromJson(ans, RegistrationResponse::class.java)
                else {
                    val simpleResponse = Gson().fromJson(ans, SimpleRegistrationResponse::class.java)
                    // Without a query the simpler model is mapped across: its key goes in as the
                    // first constructor argument and the user id by name, and other fields take
                    // the constructor defaults.
                    regRes = simpleResponse?.let { RegistrationResponse(it.privateKey, fullUserId = it.fullUserId) } //use SimpleRegistrationResponse model
                }
            }

            //seems that we have valid account and must store it
            if (regRes != null && regRes.encryptedPrivateKey != null && regRes.fullUserId != null) {
                // Decoding then re-encoding with the same flags means malformed Base64 throws
                // IllegalArgumentException here and lands in the catch.
                val decodedKey = Base64.decode(regRes.encryptedPrivateKey, Base64.DEFAULT)
                importPrivateKey(activity, regRes.fullUserId
                        ?: throw NullPointerException(), Base64.encodeToString(decodedKey, Base64.DEFAULT)) {
                    // The import callback reports success as a boolean; on false nothing below
                    // runs, so no account is saved.
                    if (!it)
                        throw Exception("invalid private key")

                    // Reuses the model's current account if present, otherwise a new one, and
                    // overwrites its fields with the submitted form values.
                    val account = fragment.model.currentAccount ?: CPAccount()
                    account.name = fn
                    account.surname = ln
                    account.password = pass
                    account.login = regRes?.fullUserId
                    account.email = mail
                    account.phone = phone
                    val contact = fragment.model.addAccount(account)

                    // Clears sync state and the stored first name for the new account; the inviter
                    // is saved only when it differs from the new login, so an account is never
                    // stored as its own inviter.
                    activity.preferences().edit {
                        this.remove("lastSyncTime")
                        this.remove("lastSyncAttemptTime")
                        this.remove("blockingShowedOnce")
                        this.remove("firstSync")
                        this.remove(RegistrationFragment.FIRST_NAME)
                        if (account.login != fragment.inviter) {
                            putString(RegistrationFragment.INVITER_LOGIN, fragment.inviter)
                            Log.i(RegistrationFragment.TAG, "Save inviter:" + fragment.inviter)
                        }
                    }

                    val clipBoard = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
                    val cpInvitationUri = clipBoard.getClipQuery()
                    // The clipboard is cleared only if its query contains the invitation code
                    // used; with a null code it is left alone.
                    if (cpInvitationUri != null && code?.let { cpInvitationUri.contains(it) } == true) {
                        // clearPrimaryClip exists from API 28; older versions overwrite the clip
                        // with empty plain text instead.
                        if (Build.VERSION.SDK_INT >= 28)
                            clipBoard?.clearPrimaryClip()
                        else {
                            @Suppress("DEPRECATION")
                            clipBoard?.setPrimaryClip(ClipData.newPlainText("", ""))
                        }
                    }
                    fragment.restart(activity, contact)
                    dialog.dismiss()
                }

            } else
                throw Exception("Error answer:$ans code:${response?.code()} hasQuery:${fragment.hasQuery} RegistrationResponse:$regRes")
        } catch (it: Throwable) {
            activity.runOnUiThread {
                // Checked in order: expired invitation, unknown invitation, duplicate email,
                // duplicate phone, then HTTP status.
                if (regRes?.invitationExpired == true)
                    Toast.makeText(fragment.requireActivity(), R.string.registration_invite_expired, Toast.LENGTH_LONG).show()
                else if (regRes?.invitationNotFound == true)
                    Toast.makeText(fragment.requireActivity(), R.string.registration_invite_codes_not_correct, Toast.LENGTH_LONG).show()
                else if (regRes?.nonUniqueEmail == true) {
                    val emailView = fragment.requireView().findViewById<EditText>(R.id.registration_enter_email)
                    fragment.onError(emailView, R.string.registration_invite_email_exist)
                }
                else if (regRes?.nonUniquePhone == true) {
                    val phoneView = fragment.requireView().findViewById<EditText>(R.id.enter_phone)
                    fragment.onError(phoneView, R.string.registration_invite_phone_exist)
                }
                else
                    if (response?.code()==403)
                        fragment.showDialogErrorVerification(R.string.registration_invalid_verify_code)
                    else
                        fragment.showDialogErrorVerification(R.string.registration_handle_error)
            }
            Log.e(RegistrationFragment.TAG, it.message, it)
            dialog.dismiss()
        }
    }
}
