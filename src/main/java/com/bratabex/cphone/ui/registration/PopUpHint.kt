/*
 * Shows one short text as a popup, with at most one popup per instance. getInstance returns the
 * cached PopUpHint only while it still exists and belongs to the same activity; otherwise it
 * builds a new one and caches it weakly, so a hint on a new screen never reuses an old activity.
 * showMessage first dismisses this instance's previous popup, then builds a padded text view and
 * shows it in a new focusable popup.
 */
package com.bratabex.cphone.ui.registration

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bratabex.cphone.R
import java.lang.ref.WeakReference

/**
 * A hint bubble over the registration form; a touch outside or another hint closes it. Mode 1
 * places it under the anchor, any other mode in the middle of the window.
 */
class PopUpHint private constructor(private val activity: Activity) {

    /**
     * The popup this instance currently shows, kept so that the next showMessage can dismiss it
     * first.
     */
    private var popup: PopupWindow? = null

    fun showMessage(text: String, anchor: TextView?, mode: Int) {
        popup?.dismiss()
        // 12 dp converted to pixels. At density 2.0 this gives 24 px on every side.
        val padding = (12 * activity.resources.displayMetrics.density).toInt()
        val textView = TextView(activity).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(activity, R.color.ui1_on_primary))
            setPadding(padding, padding, padding, padding)
        }
        // The last argument makes the popup focusable. Together with the background drawable and
        // outsideTouchable, this lets a touch outside close it.
        popup = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.ui1_hint_background)))
            isOutsideTouchable = true
            // Mode 1 without an anchor falls back to the centred position.
            if (mode == 1 && anchor != null)
                showAsDropDown(anchor)
            else
                showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        }
    }

    companion object {
        /**
         * Held weakly, so the cache alone never keeps a PopUpHint or its activity alive.
         */
        private var instance: WeakReference<PopUpHint>? = null

        @JvmStatic
        fun getInstance(activity: Activity): PopUpHint =
            instance?.get()?.takeIf { it.activity === activity }
                ?: PopUpHint(activity).also { instance = WeakReference(it) }
    }
}
