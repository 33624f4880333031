package com.bratabex.cphone.ui

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bratabex.cphone.R
import org.jetbrains.anko.alert

/**
 * Unlock handler for the password screen: on a match it swaps back to the PIN view, clears the
 * field and shows a follow-up alert; on a mismatch it only sets an error.
 */
internal class PasswordClickListener(
    private val activity: MainActivity
) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        // With no active account this is null, and the entered text (never null after toString)
        // cannot match it, so the check always fails.
        val password = activity.model.getActiveAccount()?.password
        if (activity.findViewById<EditText>(R.id.password_number)?.text.toString() == password)
        { // entered password matches the account password
            activity.findViewById<View>(R.id.main_pin_view).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.dialog_pin_view_title).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.lock_forgot).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.password_layout).visibility = View.GONE
            activity.hideLock()
            // Clears the entered password so it is not left in the field after unlocking.
            activity.findViewById<EditText>(R.id.password_number).setText(null as CharSequence?)
            activity.findViewById<EditText>(R.id.password_number).error = null
            activity.alert(ResetPinDialog(activity))
        } else
        {
            activity.findViewById<EditText>(R.id.password_number).error = activity.getString(R.string.password_error)
        }
    }
}
