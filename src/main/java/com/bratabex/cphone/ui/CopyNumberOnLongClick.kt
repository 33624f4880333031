/*
 * Long-click listener that shows the text of the pressed view as a number in an info alert, but
 * only when that text is not blank.
 */
package com.bratabex.cphone.ui

import android.view.View
import android.widget.TextView
import com.bratabex.cphone.R
import org.jetbrains.anko.alert

internal class CopyNumberOnLongClick(private val activity: MainActivity): View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        // The listener must be attached to a TextView; a null or other view makes this cast throw.
        val number = (view as TextView).text.toString()
        if (number.isNotBlank()) {
            activity.alert {
                titleResource = R.string.info_number_title
                message = activity.getString(R.string.info_number, number)
                positiveButton(android.R.string.ok) { it.dismiss() }
                activity.showDialog(this)
            }
        }
        // The long click is consumed even when the text is blank and no dialog appears.
        return true
    }
}
