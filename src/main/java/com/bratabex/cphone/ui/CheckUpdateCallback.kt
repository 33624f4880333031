/*
 * Callback that takes the result of an update check. It saves the given time under the "appUpdate"
 * preference. When an update is available, it shows a dialog on the UI thread offering to launch
 * the update now or to delay it.
 */
package com.bratabex.cphone.ui

import android.content.SharedPreferences
import com.bratabex.cphone.R
import org.jetbrains.anko.alert

internal class CheckUpdateCallback(private val activity: MainActivity,
                                   private val preferences: SharedPreferences,
                                   private val time: Long) : (Boolean) -> Unit {

    override fun invoke(isUpdateAvailable: Boolean) {
        // The timestamp is written before the result is checked, so it is stored whether or not an
        // update exists.
        preferences.edit().putLong("appUpdate", time).apply()
        if (isUpdateAvailable) {
            activity.runOnUiThread {
                activity.alert {
                    titleResource = R.string.new_version_available_title
                    messageResource = R.string.new_version_available
                    // Back and outside taps do not close the dialog, so it ends only through one
                    // of its buttons.
                    isCancelable = false
                    positiveButton(R.string.yes) {
                        it.dismiss()
                        activity.launchUpdate(true)
                    }
                    neutralPressed(R.string.new_version_delay) {
                        preferences.edit().putLong("appUpdate", time - 1000 * 60 * 60 * 2 + 1000 * 60 * 60 * 2).apply()
                        it.dismiss()
                    }
                    activity.showDialog(this)
                }
            }
        }
    }
}
