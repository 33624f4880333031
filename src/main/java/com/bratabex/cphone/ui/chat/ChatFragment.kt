package com.bratabex.cphone.ui.chat

import android.view.View
import android.widget.TextView
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.utils.formatDate
import java.util.Calendar
import java.util.LinkedList

private const val FILE_TIMEOUT = 1000L * 60L * 60L * 24L * 3L
const val SAVE_FILE = 201
private const val SELECT_FILE = 200
private const val TAKE_PHOTO = 202

private const val CHAT_ID = "chatId"
private const val CHAT_NAME = "chatName"
private const val TO_CHAT_NUMBER = "toChatNumber"

private const val SAVED_RECORD = "saved_record"

fun convertMessages(messages : List<CPChatMessage>, lastUnreadMessage : Long?, unread: TextView): LinkedList<ListHelperItem> {

    val allMessagesHelper = LinkedList<ListHelperItem>()

    val c = Calendar.getInstance()
    // Number of messages from the last unread one to the end
    var unreadCount = 0
    var lastDay = 0
    messages.forEach {
        c.timeInMillis = it.time

        if (lastDay > 0) {
            if (lastDay != c.get(Calendar.DAY_OF_YEAR)) {
                val sDate = it.time.formatDate()
                allMessagesHelper.add(ListHelperItem(null, sDate.toString()))
            }
        } else {
            val sDate = it.time.formatDate()
            allMessagesHelper.add(ListHelperItem(null, sDate.toString()))
        }

        if (unreadCount > 0)
            unreadCount++
        else if ((it.id != null) && (it.id == lastUnreadMessage)) {
            allMessagesHelper.add(ListHelperItem(null, hasUnread = true))

            unreadCount++
        }

        allMessagesHelper.add(ListHelperItem(it))

        lastDay = c.get(Calendar.DAY_OF_YEAR)
    }

    if (unreadCount > 0) {
        unread.text = unreadCount.toString()
        unread.visibility = View.VISIBLE
    } else {
        unread.visibility = View.GONE
    }

    return allMessagesHelper
}
