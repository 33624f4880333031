/*
 * Keeps the chat list's visible messages steady when the view is resized, by scrolling the
 * RecyclerView by the change in its bottom edge, or by the fragment's tracked vertical scroll
 * offset when the view grew by more than that offset.
 */
package com.bratabex.cphone.ui.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class ChatLayoutChangeListener(
    private val recyclerView: RecyclerView,
    private val fragment: ChatFragment
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Shift the list by the height change so the visible messages stay in place
        val heightDiff = oldBottom - bottom
        if (abs(heightDiff) > 0) {
            // Posted so the scroll runs after the current layout pass.
            recyclerView.post {
                // Example: bottom 1000 to 1300 gives heightDiff -300; with an offset of 120, it
                // scrolls by 120 and not -300.
                if (heightDiff <= 0 && abs(fragment.verticalScrollOffset.get()) < abs(heightDiff)) {
                    recyclerView.scrollBy(0, fragment.verticalScrollOffset.get())
                } else {
                    recyclerView.scrollBy(0, heightDiff)
                }
            }
        }
    }

}
