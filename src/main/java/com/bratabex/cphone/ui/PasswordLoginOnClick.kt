/*
 * Click handler that switches the lock screen from PIN entry to password entry. It hides the
 * forgot link, the PIN view and its title, then shows the password layout labelled with the
 * current account number, and focuses the field.
 */
package com.bratabex.cphone.ui

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bratabex.cphone.R

internal class PasswordLoginOnClick(private val activity: MainActivity): View.OnClickListener {

    override fun onClick(view: View?) {
        activity.findViewById<TextView>(R.id.lock_forgot).visibility = View.GONE
        activity.findViewById<View>(R.id.main_pin_view).visibility = View.GONE
        activity.findViewById<TextView>(R.id.dialog_pin_view_title).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.password_layout).visibility = View.VISIBLE
        // The hint takes its number from the account_number view, so that view must already hold
        // the account.
        activity.findViewById<TextView>(R.id.password_number_title).text =
                activity.getString(R.string.password_hint_number, activity.findViewById<TextView>(R.id.account_number).text.toString())
        activity.findViewById<EditText>(R.id.password_number).requestFocus()
        // postDelayed runs showSoftKeyboard on the password field 200 ms later on the UI thread,
        // after the layout made visible above.
        activity.findViewById<EditText>(R.id.password_number).postDelayed({
            val et = activity.findViewById<EditText>(R.id.password_number)
            activity.showSoftKeyboard(et)
        }, 200)
    }
}
