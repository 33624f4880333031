/*
 * Handles the result of a user info request, which is invoked with either a response or an
 * exception. The body is parsed with Gson as UserInfoResponse. When it has a fullUserId and an
 * expire date that has not yet passed, the inviter is stored on the fragment and, after a 300 ms
 * pause, the registration form is filled on the UI thread. Every other path throws: a passed
 * exception, a missing body or user id, or a missing or past expire date. The exception is handed
 * to the fragment's handleError with the text held in error, and the progress dialog is dismissed
 * after either outcome.
 */
package com.bratabex.cphone.ui.registration

import android.app.ProgressDialog
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.google.gson.Gson
import com.bratabex.cphone.R
import com.bratabex.cphone.utils.formatISODateTimeFull
import com.bratabex.cphone.utils.parseServerDateTimeFull
import kotlin.jvm.internal.Ref
import okhttp3.Response

internal class UserInfoCallback(
    private val dialog: ProgressDialog,
    private val fragment: RegistrationFragment,
    private val error: Ref.ObjectRef<String>
) : (Response?, Exception?) -> Unit {
    override fun invoke(response: Response?, ex: Exception?) {
        try {
            if (ex != null) {
                throw ex
            }
            val data = Ref.ObjectRef<UserInfoResponse>()
            data.element = null
            // The raw body is kept in str so the error message below can include it, because an
            // OkHttp body can be read only once.
            val str = response?.body()?.string()?.let { s ->
                data.element = Gson().fromJson<UserInfoResponse>(
                    s,
                    UserInfoResponse::class.java
                )
                s
            }
            if (data.element != null && data.element?.fullUserId != null) {
                val expireDate = data.element?.expireDate?.parseServerDateTimeFull()
                // The invite stays valid while its expiry is at or after the current time.
                if (expireDate != null && expireDate.time >= System.currentTimeMillis()) {
                    fragment.inviter = data.element?.inviter ?: ""
                    Log.i(RegistrationFragment.TAG, "Inviter is:" + fragment.inviter)
                    // short pause before filling in the form
                    Thread.sleep(300);
                    fragment.requireActivity().runOnUiThread {
                        fragment.requireView().findViewById<EditText>(R.id.registration_enter_first_name)!!
                            .setText(data.element?.firstName)
                        fragment.requireView().findViewById<EditText>(R.id.registration_enter_last_name)!!
                            .setText(data.element?.lastName)
                        fragment.requireView().findViewById<EditText>(R.id.registration_enter_email)!!
                            .setText(data.element?.email)
                        // When userExists is true, the phone, country code and country inputs are
                        // disabled; a null flag counts as false and leaves them editable.
                        val required = !(data.element?.userExists ?: false)
                        fragment.requireView().findViewById<EditText>(R.id.enter_phone)!!
                            .isEnabled = required
                        fragment.requireView().findViewById<EditText>(R.id.enter_country_code)!!
                            .isEnabled = required
                        fragment.requireView().findViewById<Spinner>(R.id.enter_country)!!
                            .isEnabled = required
                        fragment.setPhone(data.element?.phone)
                        fragment.requireView().findViewById<Button>(R.id.registration_next)!!
                            .isEnabled = true
                    }
                } else {
                    // The message gets the current time and the formatted expire date; the fixed
                    // fallback text is used when there is no date.
                    throw Exception(fragment.getString(R.string.registration_invite_expired,
                        System.currentTimeMillis().formatISODateTimeFull(), expireDate?.time?.formatISODateTimeFull()
                            ?:"Н/Д"))
                }
            } else {
                throw Exception("Error answer:" + str + " code:" + response?.code())
            }

        } catch (ex: Throwable) {
            fragment.handleError(error.element, ex)
        }
        dialog.dismiss()
    }

}
