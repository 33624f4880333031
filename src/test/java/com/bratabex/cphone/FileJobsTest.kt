/*
 * Tests sending files, camera photos, shared items and voice messages from a chat, built on
 * ChatJobs. talking() yields a chatting context c and the open chat screen, and the peer's traffic
 * is read from c.peer.events or c.peer.await. Picker and camera results are handed to the screen
 * through onActivityResult, and the app's confirm dialog is then answered. What the peer received
 * is rebuilt from fileHeader and filePart events and compared byte for byte. The test methods run
 * in name order.
 */
package com.bratabex.cphone

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import com.bratabex.cphone.ui.conversation.RecordDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import ru.teltanex.cphone.appclient.messages.NewApiFileHeaderPayload
import com.bratabex.cphone.ui.chat.ShareFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.teltanex.cphone.app.messages.FileHeaderPayload
import ru.teltanex.cphone.app.messages.FilePartPayload
import ru.teltanex.cphone.appclient.messages.DataType
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class FileJobsTest : ChatJobs() {
    /**
     * Random is seeded with the size, so a file of a given size always has the same content; files
     * live in the app's cache directory.
     */
    private fun file(name: String, size: Int) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(Random(size).nextBytes(size)) }

    /** Runs [action], then waits for the dialog it opens. */
    private fun dialogAfter(action: () -> Unit) {
        // Keeps the previous dialog, so the wait below needs a different one (an identity check)
        // that is showing, not a stale one.
        val before = ShadowDialog.getLatestDialog()
        action()
        assertTrue(AppHost.idleUntil { ShadowDialog.getLatestDialog().let { it !== before && it.isShowing } })
    }

    /** The [n] files the peer receives, as they may interleave: each header's name, its parts joined in their index order. */
    private fun received(c: Chatting, n: Int = 1): List<Pair<String, ByteArray>> {
        // Keyed by event element 2, which ties parts to their header; the LinkedHashMap keeps
        // headers in arrival order, and so does the result list.
        val headers = LinkedHashMap<Any?, FileHeaderPayload>()
        val parts = HashMap<Any?, MutableList<FilePartPayload>>()
        AppHost.idleUntil {
            // Drains every queued event on each poll and drops those that are neither fileHeader
            // nor filePart.
            generateSequence { c.peer.events.poll() }.forEach { e ->
                if (e[0] == "fileHeader") headers[e[2]] = e[3] as FileHeaderPayload
                if (e[0] == "filePart") parts.getOrPut(e[2]) { ArrayList() } += e[3] as FilePartPayload
            }
            // Done once n headers have arrived and each has as many parts as its partsCount.
            headers.size == n && headers.all { (id, h) -> parts[id]?.size == h.partsCount }
        }
        // The idleUntil result is not asserted; this check catches missing headers, and the byte
        // comparison catches missing parts.
        check(headers.size == n) { "no fileHeader" }
        return headers.map { (id, h) ->
            val out = ByteArrayOutputStream()
            // Parts are sorted by partIndex because they may arrive out of order; a header with no
            // parts yields an empty array.
            parts[id].orEmpty().sortedBy { it.partIndex }.forEach { out.write(it.partContent) }
            h.fileName to out.toByteArray()
        }
    }

    @Test
    fun j38_fileChosenConfirmedAndSentInParts() {
        val (c, screen) = talking()
        screen.view!!.findViewById<View>(R.id.attach_files).performClick()
        // Attaching opens a system chooser, and its result is supplied by hand below.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(c.activity).nextStartedActivityForResult.intent.action)
        val sent = file("doc.bin", 300_000)
        // Returns the file as the picker result for request code 200, which opens the confirm
        // dialog.
        dialogAfter { screen.onActivityResult(200, Activity.RESULT_OK, Intent().setData(Uri.fromFile(sent))) }
        c.dialogButton(AlertDialog.BUTTON_POSITIVE)
        val (name, bytes) = received(c).single()
        assertEquals("doc.bin", name)
        assertArrayEquals(sent.readBytes(), bytes)
        // refused with "no": nothing stays
        dialogAfter { screen.onActivityResult(200, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file("no.bin", 10)))) }
        c.dialogButton(AlertDialog.BUTTON_NEGATIVE)
        // The declined file is neither sent nor recorded: the only outgoing messages are "Привет"
        // from talking() and doc.bin.
        assertEquals(listOf("Привет", "doc.bin"), c.messages(screen.chat).filter { it.isOutMessage }.map { it.message })
    }

    @Test
    fun j39_photoTakenAndSent() {
        val (c, screen) = talking()
        screen.view!!.findViewById<View>(R.id.take_photo).performClick()
        val camera = shadowOf(c.activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // No camera runs; the test writes 5000 bytes into the path the screen gave the camera,
        // then reports code 202 with no data.
        File(screen.filePath!!).writeBytes(Random(1).nextBytes(5000))
        val photo = File(screen.filePath!!).readBytes()
        dialogAfter { screen.onActivityResult(202, Activity.RESULT_OK, null) }
        c.dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertArrayEquals(photo, received(c).single().second)
        // the camera's file is taken into the chat, not left behind
        assertTrue(!File(screen.filePath!!).exists())
    }

    @Test
    fun j40_severalSharedFilesSent() {
        val (c, _) = talking()
        // Leaves the chat so the share intent is handled from the main screen.
        c.back()
        val a = file("a.txt", 100)
        val b = file("b.txt", 200)
        val send = Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(Uri.fromFile(a), Uri.fromFile(b)))
        // newIntent delivers ACTION_SEND_MULTIPLE with both URIs to the running activity, which
        // opens ShareFragment.
        c.controller.newIntent(send)
        AppHost.idleUntil { c.shows<ShareFragment>() }
        val list = c.fragment<ShareFragment>().view!!.findViewById<android.widget.ListView>(R.id.share_chats)
        dialogAfter { list.performItemClick(list.adapter.getView(0, null, list), 0, 0) }
        c.dialogButton(AlertDialog.BUTTON_POSITIVE)
        // Keyed by file name, because the two files' events may interleave.
        val got = received(c, 2).toMap()
        assertArrayEquals(a.readBytes(), got["a.txt"])
        assertArrayEquals(b.readBytes(), got["b.txt"])
    }

    @Test
    fun j41_j42_voiceRecordedSentAndPlayed() {
        val (c, screen) = talking()
        val button = screen.view!!.findViewById<View>(R.id.record_audio)
        // ACTION_DOWN starts recording and shows the timer. After idling for 2, an ACTION_UP
        // stamped at 2000 ms ends it and opens RecordDialog.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertTrue(AppHost.idleUntil { screen.view!!.findViewById<View>(R.id.record_timer).visibility == View.VISIBLE })
        AppHost.idleUntil(2) { false }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertTrue(AppHost.idleUntil { c.shows<RecordDialog>() })
        val dialog = c.fragment<RecordDialog>()
        dialog.view!!.findViewById<View>(R.id.record_action_send).performClick()
        // The voice note goes out with the new-API header, whose data type is AUDIO_MESSAGE.
        val header = c.peer.await("fileHeader")[3] as NewApiFileHeaderPayload
        assertEquals(DataType.AUDIO_MESSAGE, header.dataType)
        // J42: the voice message plays from its row
        val voice = c.messages(screen.chat).single { it.isAudioMessage }
        val path = voice.resolvePath(c.app, screen.chat!!.evaluateChatName())!!
        // Gives ShadowMediaPlayer a 2000 ms duration for the recorded file's path, so playback can
        // be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(2000, 0))
        // The row with a visible play button is the voice message; clicking play must then show
        // pause.
        val row = c.chatRows(screen).first { it.itemView.findViewById<View>(R.id.audio_play)?.visibility == View.VISIBLE }.itemView
        row.findViewById<View>(R.id.audio_play).performClick()
        assertTrue(AppHost.idleUntil { row.findViewById<View>(R.id.audio_pause).visibility == View.VISIBLE })
    }
}
