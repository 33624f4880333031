/*
 * Callback that adds a message to the supplied share list only when isFileMessage() is true; the
 * index is ignored.
 */
package com.bratabex.cphone.ui.chat

import com.bratabex.cphone.entity.CPChatMessage

class ShareFileCollector(private val toShare: ArrayList<CPChatMessage>): (CPChatMessage, Int) -> Unit {
    override fun invoke(message: CPChatMessage, index: Int) {
        if (message.isFileMessage())
            toShare.add(message)
    }
}
