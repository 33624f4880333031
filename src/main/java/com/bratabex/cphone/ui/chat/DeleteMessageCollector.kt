/*
 * Callback that appends every message it receives to the supplied deletion list; the index
 * argument is ignored.
 */
package com.bratabex.cphone.ui.chat

import com.bratabex.cphone.entity.CPChatMessage

class DeleteMessageCollector(private val toDelete: ArrayList<CPChatMessage>): (CPChatMessage, Int) -> Unit {
    override fun invoke(message: CPChatMessage, index: Int) {
        toDelete.add(message)
    }
}
