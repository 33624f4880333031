/*
 * Builder function that fills an alert asking whether to drop the PIN. Choosing yes clears the PIN
 * settings in shared preferences, and the dialog is shown through MainActivity.showDialog.
 */
package com.bratabex.cphone.ui

import android.content.DialogInterface
import com.bratabex.cphone.R
import com.bratabex.cphone.utils.preferences
import org.jetbrains.anko.AlertBuilder

internal class ResetPinDialog(private val activity: MainActivity) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(it: AlertBuilder<out DialogInterface>) {
        with(it) {
            messageResource = R.string.are_blocking_drop_pin
            positiveButton(R.string.yes) {
                // The PIN is stored as an empty string rather than removed, resetPinCode is
                // deleted, and autoBlockScreen is turned off, all in a single apply.
                preferences(activity).edit().putString("pinCode", "").remove("resetPinCode")
                        .putBoolean("autoBlockScreen", false).apply()
                it.dismiss()
            }
            negativeButton(R.string.no) { it.dismiss() }
            activity.showDialog(this)
        }
    }
}
