/*
 * Long-click listener that inflates the dialog_keys_info layout into an alert with an OK button,
 * and always consumes the event.
 */
package com.bratabex.cphone.ui

import android.view.View
import com.bratabex.cphone.R
import org.jetbrains.anko.alert

internal class InfoKeysOnLongClick(private val activity: MainActivity): View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        activity.alert {
            titleResource = R.string.info_pkey_title
            // The layout is inflated with no parent because the alert builder hosts it as its
            // custom view.
            val rootView = activity.layoutInflater.inflate(R.layout.dialog_keys_info, null)
            customView = rootView
            positiveButton(android.R.string.ok) { it.dismiss() }
            activity.showDialog(this)
        }
        return true
    }
}
