/*
 * Checks message jobs inside an open chat, building on ChatJobs. talking yields a Chatting helper
 * and the ChatFragment of a chat in which Привет has already been sent, and c.peer drives the
 * other party's client. The peer sends texts, files, seen reports and a group, and its await
 * returns the next event of a named kind as an array whose fields the tests index. Results are
 * read from stored messages, chat rows, unread counts, dialogs and started activities. Tests run
 * in name order.
 */
package com.bratabex.cphone

import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.view.View
import com.bratabex.cphone.ui.chat.ChatFragment
import com.bratabex.cphone.ui.chat.ShareFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.teltanex.cphone.app.messages.Message

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class MessageJobsTest : ChatJobs() {
    /**
     * Returns the sendState of the only stored message with this text; single throws if there are
     * none or several.
     */
    private fun state(c: Chatting, screen: ChatFragment, text: String) = c.messages(screen.chat).single { it.message == text }.sendState

    @Test
    fun j36_j37_textDeliveredReadAnsweredAndSeen() {
        val (c, screen) = talking()
        val sent = c.messages(screen.chat).single()
        // The own text first has to reach a sendState of at least 1.
        assertTrue(AppHost.idleUntil { state(c, screen, "Привет") >= 1 })
        // the other side reads it: the tick turns to read
        c.peer.client.sendTextMessageSeenNotification(screen.chat!!.chatId, sent.messageId)
        assertTrue(AppHost.idleUntil { state(c, screen, "Привет") == 3 })
        // an answer shows in the open chat, is not counted unread and is reported seen
        val id = c.peer.client.sendTextMessage(screen.chat!!.chatId, "Здравствуй")
        assertTrue(AppHost.idleUntil { c.chatRows(screen).any { "Здравствуй" in AppHost.texts(it.itemView) } })
        // Reads seen events, skipping earlier ones, until one names the answer's id.
        while (c.peer.await("seen")[1] != id) Unit
        // An answer seen while the chat is open never counts as unread.
        assertEquals(0, c.chats.getUnreadCount(screen.chat!!.id))
    }

    @Test
    fun j37_unreadCountedUntilOpenedWithTheNewMessagesMark() {
        val (c, screen) = talking()
        val chatId = screen.chat!!.chatId
        // Leaving the chat makes the next two texts arrive unread.
        c.back()
        c.peer.client.sendTextMessage(chatId, "Раз")
        c.peer.client.sendTextMessage(chatId, "Два")
        assertTrue(AppHost.idleUntil { c.chats.getUnreadCount(screen.chat!!.id) == 2 })
        // The per-chat count and the total both reach 2.
        assertEquals(2, c.chats.unReadCount)
        val list = c.chatsTab()
        c.listRow(list, "Пётр").performClick()
        val open = c.chatScreen()
        val texts = c.chatRows(open).flatMap { AppHost.texts(it.itemView) }
        // The new-messages mark must come before the first unread text Раз; a missing mark gives
        // -1, which falls outside the range.
        assertTrue(texts.toString(), texts.indexOf(c.activity.getString(R.string.chat_new_messages)) in 0 until texts.indexOf("Раз"))
        // Opening the chat brings its count back to 0.
        assertTrue(AppHost.idleUntil { c.chats.getUnreadCount(open.chat!!.id) == 0 })
    }

    @Test
    fun j45_ownMessageGoesForEverybodyAnIncomingOneOnlyHere() {
        val (c, screen) = talking()
        val chatId = screen.chat!!.chatId
        c.peer.client.sendTextMessage(chatId, "Ответ")
        assertTrue(AppHost.idleUntil { c.messages(screen.chat).size == 2 })
        val mine = c.messages(screen.chat).single { it.message == "Привет" }
        // Each text is long-pressed, deleted and confirmed, with the incoming one first.
        for (text in listOf("Ответ", "Привет")) {
            assertTrue(AppHost.idleUntil { c.chatRows(screen).any { text in AppHost.texts(it.itemView) } })
            c.chatRows(screen).first { text in AppHost.texts(it.itemView) }.itemView.performLongClick()
            screen.view!!.findViewById<View>(R.id.edit_delete).performClick()
            c.dialogButton(AlertDialog.BUTTON_POSITIVE)
        }
        assertTrue(c.messages(screen.chat).isEmpty())
        // Only the own message reaches the peer as a delete event, carrying the chat id at field 1
        // and the message id of Привет at field 2. Ответ is removed only here.
        assertEquals(listOf(chatId, mine.messageId), c.peer.await("delete").let { listOf(it[1], it[2]) })
    }

    @Test
    fun j46_forwardedToAnotherChat() {
        val (c, screen) = talking()
        // J46: selected, shared, the chat picked, confirmed
        c.peer.client.createChat("Пересылка", listOf(c.peer.user.login, c.me.login), false)
        // Field 1 of the chatCreated event is a Message whose chatId identifies the group.
        val group = (c.peer.await("chatCreated")[1] as Message).chatId
        assertTrue(AppHost.idleUntil { c.chats.getChatsByOwner(c.me.login).any { it.chatName == "Пересылка" } })
        // accepted (as J32 does from its row), the group takes messages
        c.chats.acceptInvitation(c.chats.getChatsByOwner(c.me.login).single { it.chatName == "Пересылка" })
        // A long press selects Привет, and edit_share opens the share screen.
        c.chatRows(screen).first { "Привет" in AppHost.texts(it.itemView) }.itemView.performLongClick()
        screen.view!!.findViewById<View>(R.id.edit_share).performClick()
        pick(c, "Пересылка")
        c.dialogButton(AlertDialog.BUTTON_POSITIVE)
        val got = c.peer.await("text")
        // The peer's text event carries the chat id at field 1 and the text at field 3.
        assertEquals(listOf(group, "Привет"), listOf(got[1], got[3]))
    }

    /** On the share screen, the chat named [name]; its screen then asks to send what was shared. */
    private fun pick(c: Chatting, name: String) {
        AppHost.idleUntil { c.shows<ShareFragment>() }
        val share = c.fragment<ShareFragment>()
        val list = share.view!!.findViewById<android.widget.ListView>(R.id.share_chats)
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // The check fails with the listed items when the chat is missing.
        val i = items.indexOf(name).also { check(it >= 0) { "$name not in $items" } }
        // The click passes the adapter's own row view, its position and the position as id.
        list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
        AppHost.idleUntil { c.shows<ChatFragment>() }
    }

    @Test
    fun j48_textSharedFromAnotherApp() {
        val (c, _) = talking()
        c.back()
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        send.clipData = ClipData.newPlainText("", "Ссылка https://example.org")
        // An ACTION_SEND text is delivered to the running activity as a new intent, which leads to
        // the share screen.
        c.controller.newIntent(send)
        pick(c, "Пётр Второй")
        c.dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("Ссылка https://example.org", c.peer.await("text")[3])
    }

    @Test
    fun j43_receivedFileReassembledAndOpened() {
        val (c, screen) = talking()
        // 150000 bytes from a generator seeded with 1 give the same content on every run.
        val sent = java.io.File(c.app.cacheDir, "report.pdf").apply { writeBytes(kotlin.random.Random(1).nextBytes(150_000)) }
        // FileSplitterImpl reads the file through the content resolver and is sent by the peer as
        // a FILE with the PDF MIME type.
        val splitter = com.bratabex.cphone.transport.FileSplitterImpl(android.net.Uri.fromFile(sent), c.app.contentResolver, sent.length(), "report.pdf", ru.teltanex.cphone.appclient.messages.DataType.FILE, "application/pdf")
        c.peer.client.sendFileMessage(screen.chat!!.chatId, splitter)
        // The comparison below waits until the message's attachState reaches 3.
        assertTrue(AppHost.idleUntil { c.messages(screen.chat).any { it.message == "report.pdf" && it.attachState == 3 } })
        val message = c.messages(screen.chat).single { it.message == "report.pdf" }
        // The file at the message's resolved path must equal the sent bytes exactly.
        org.junit.Assert.assertArrayEquals(sent.readBytes(), java.io.File(message.resolvePath(c.app, screen.chat!!.evaluateChatName())!!).readBytes())
        // The last row of view type 2 opens the open-or-save dialog, and the positive answer
        // starts ACTION_VIEW for application/pdf.
        c.chatRows(screen).last { it.itemViewType == 2 }.itemView.performClick()
        assertTrue(AppHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        c.dialogButton(AlertDialog.BUTTON_POSITIVE)
        val view = org.robolectric.Shadows.shadowOf(c.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
    }
}
