/*
 * Callback that appends every message it receives to the supplied share list without filtering;
 * the index is unused.
 */
package com.bratabex.cphone.ui.chat

import com.bratabex.cphone.entity.CPChatMessage

class ShareMessageCollector(private val toShare: ArrayList<CPChatMessage>): (CPChatMessage, Int) -> Unit {
    override fun invoke(message: CPChatMessage, index: Int) {
        toShare.add(message)
    }
}
