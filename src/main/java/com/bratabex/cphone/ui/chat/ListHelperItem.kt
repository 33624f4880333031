/*
 * Holds one chat list row: a mutable, nullable message, an optional day text and an unread flag
 * fixed when the row is built.
 */
package com.bratabex.cphone.ui.chat

import com.bratabex.cphone.entity.CPChatMessage

/**
 * One row of the chat list: a message, a day separator (day set) or the new-messages marker.
 */
class ListHelperItem(var message: CPChatMessage?, val day: String? = null, hasUnread: Boolean = false) {
    val newMessages = hasUnread
}
