/*
 * Shows a dialog titled with the network info string when a view is long-pressed; its body is the
 * inflated network info layout and its OK button dismisses it.
 */
package com.bratabex.cphone.ui

import android.annotation.SuppressLint
import android.view.View
import com.bratabex.cphone.R
import org.jetbrains.anko.alert

internal class NetInfoLongClickListener(
    private val activity: MainActivity
) : View.OnLongClickListener
{
    override fun onLongClick(v: View?): Boolean
    {
        activity.alert {
            titleResource = R.string.info_net_title
            // The layout is inflated without a parent because it becomes the dialog's custom view.
            @SuppressLint("InflateParams")
            val view = activity.layoutInflater.inflate(R.layout.dialog_net_info, null)
            customView = view
            positiveButton(android.R.string.ok) { it.dismiss() }
            activity.showDialog(this)
        }
        // Returning true consumes the long press, so no ordinary click follows.
        return true
    }
}
