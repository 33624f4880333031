/*
 * Passes each observed message to the fragment's list update, then smooth-scrolls to the end if
 * the list was at the bottom or the message's isInMessage is false.
 */
package com.bratabex.cphone.ui.chat

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.entity.CPChatMessage

class ChatMessageScrollObserver(
    private val recyclerView: RecyclerView,
    private val fragment: ChatFragment
) : Observer<CPChatMessage> {

    override fun onChanged(message: CPChatMessage?) {
        recyclerView.adapter?.let { adapter ->
            var scroll = fragment.isBottomReached()
            if (!scroll && message != null && !message.isInMessage) {
                scroll = true
            }
            fragment.updateMessageList(message, adapter as ChatAdapter)
            if (scroll) {
                // The 200 ms delay lets the update land first; itemCount is read when the scroll
                // runs.
                recyclerView.postDelayed({
                    recyclerView.smoothScrollToPosition(adapter.itemCount)
                }, 200)
            }
        }
    }
}
