/*
 * Forwards each observed message to the fragment's list update with default arguments and no
 * scrolling, doing nothing while the RecyclerView has no adapter.
 */
package com.bratabex.cphone.ui.chat

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.entity.CPChatMessage

class ChatMessageUpdateObserver(
    private val recyclerView: RecyclerView,
    private val fragment: ChatFragment
) : Observer<CPChatMessage> {
    override fun onChanged(message: CPChatMessage?) {
        recyclerView.adapter?.let { adapter ->
            fragment.updateMessageList(message, adapter as ChatAdapter)
        }
    }
}
