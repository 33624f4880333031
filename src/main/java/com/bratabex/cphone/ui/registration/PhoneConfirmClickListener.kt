/*
 * Handles confirmation of the phone number during registration. It builds the full phone number
 * from saved preferences, then sends either a verify GET request (when the fragment has query
 * parameters) or a stage-1 POST request. Both requests share one callback. On a 200 reply, that
 * callback switches the fragment into PIN entry. On 400 or 500 it flags the phone field, and any
 * other outcome goes to handleError. The dialog is dismissed right away and does not wait for the
 * reply.
 */
package com.bratabex.cphone.ui.registration

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import com.bratabex.cphone.R
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.utils.executeRegRestGet
import com.bratabex.cphone.utils.executeRegRestPost
import com.bratabex.cphone.utils.preferences
import okhttp3.Response
import java.net.URLEncoder

class PhoneConfirmClickListener(val fragment: RegistrationFragment, private val pass: String) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        fragment.activity?.let {activity ->
            val pref = activity.preferences()
            val fn = pref.getString(fragment.KEY_REG_USER, "")
            var phone = pref.getString(fragment.KEY_REG_PHONE, "")
            phone = phone.replace("-", "")
            phone = phone.trim()
            // Dashes and surrounding spaces are removed before the country code is prepended, so
            // "555-1234" with code "+1" becomes "+15551234".
            phone = pref.getString(fragment.KEY_REG_COUNTRYCODE, "") + phone
            val code = fragment.queryParams[RegistrationFragment.REGISTRATION_CODE]
            // One callback serves both the GET and the POST request.
            val function: (Response?, Exception?) -> Unit = {response, e ->
                try {
                    // 400 and 500 mean the phone number is already registered
                    if (response?.code() == 400 || response?.code() == 500) {
                        // View access is posted to the UI thread with runOnUiThread.
                        activity.runOnUiThread {
                            val text = fragment.requireView().findViewById<EditText>(R.id.enter_phone)
                            fragment.onError(text, R.string.registration_invite_phone_exist)
                        }
                    } else {
                        // A transport failure without a 400 or 500 reply is rethrown here so the
                        // catch below reports it.
                        if (e != null)
                            throw e
                        if (response?.code() == 200) {
                            activity.runOnUiThread {
                                // The phone helper now watches the PIN fields. The next button is
                                // rebound so it submits the entered code together with the
                                // captured name, phone and password.
                                fragment.phoneHelper.textChanged = PhoneCodeWatcher(this)
                                fragment.requireView().findViewById<Button>(R.id.registration_next).
                                    setOnClickListener { fragment.proceedRegistration(fn,  "", "", code, pass, phone,
                                        fragment.phoneHelper.text) }
                                fragment.showCheckMenu(activity)
                                fragment.phoneHelper.pinOne.requestFocus()
                                (activity as MainActivity).showSoftKeyboard(fragment.phoneHelper.pinOne)
                            }
                        } else {
                            // Any other status is turned into an exception carrying the code, body
                            // and request, for handleError.
                            throw Exception("Invalid code:${response?.code()} response:${response?.body()?.string()} "+
                                "request:${response?.request()?.let { with(fragment) { it.string() } }}")
                        }
                    }
                } catch (e: Throwable) {
                    fragment.handleError(fragment.getString(R.string.verify_cant_order_call),e)
                }
            }
            // With query parameters, the invite code and the URL-encoded phone go into a verify
            // GET. Otherwise a stage-1 POST sends the full request with an empty verify code.
            if (fragment.hasQuery) {
                executeRegRestGet(activity, "registration/verify/?inviteCode=" +
                        "${fragment.queryParams[RegistrationFragment.REGISTRATION_CODE]}" +
                                "&phone=${URLEncoder.encode(phone)}", function)
            } else {
                executeRegRestPost(activity, "simple-registration/stage-1",
                    RegistrationRequest(firstName = fn, lastName = "", email = "", invitationCode = code,
                        newPassword = pass, phone = phone, verifyCode = ""), function)
            }
        }
        // This runs even when the activity is null, and before the request completes.
        di.dismiss()
    }
}
