/*
 * Robolectric tests that drive the main activity, dial pad, file manager, media viewer, account
 * export, attachment move and boot receiver through the AppHost helpers. AppHost.host() runs once
 * for the class and AppHost.stop() runs after every test, so each test registers its own users and
 * launches its own activity. The connected helper signs a user in before launching and waits until
 * the network observer reports state 3; tests that need a server link start from there. Waits go
 * through AppHost.idleUntil, which polls a condition, and a condition of false simply idles for
 * the full period so posted work runs.
 */
package com.bratabex.cphone

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.ContextCompat
import com.bratabex.cphone.LockJobsTest.Companion.menu
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.chat.ChatFragment
import com.bratabex.cphone.ui.acount.AccountsFragment
import com.bratabex.cphone.ui.viewer.FileViewer
import com.bratabex.cphone.ui.viewer.MediaViewer
import com.bratabex.cphone.ui.viewer.ViewerActivity
import com.bratabex.cphone.utils.externalKodDir
import com.bratabex.cphone.utils.getInternalKodDir
import com.bratabex.cphone.utils.getOldInternalKodDir
import com.bratabex.cphone.utils.preferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import java.util.zip.ZipFile

/** J69-J73, J44, J76-J78: the main window's indicators, dial pad, files, export, migration and boot. */
@RunWith(RobolectricTestRunner::class)
class MainJobsTest {
    companion object {
        @JvmStatic @BeforeClass fun host() = AppHost.host()
    }

    /**
     * A getter rather than a stored value, so every access reads the application Robolectric
     * currently holds.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CPhoneApp

    /**
     * Runs after every test, so no test inherits the previous one's host state.
     */
    @After
    fun stop() = AppHost.stop()

    /**
     * Signing in has to come before launch so the activity starts with an active account; the
     * default argument registers a fresh user for each call.
     */
    private fun connected(user: AppHost.User = AppHost.register()): MainActivity {
        AppHost.signIn(user)
        val a = AppHost.launch().get()
        assertTrue(AppHost.idleUntil(30) { app.model.netObserver.value?.state == 3 })
        return a
    }

    @Test
    fun j69j70j71BarsPingsKeyStatusAndOwnNumber() {
        // Launched before any sign-in, so the key-status long press can only report that data is
        // still loading.
        val a = AppHost.launch().get()
        a.findViewById<View>(R.id.key_status_layout_click).performLongClick()
        assertEquals("Загрузка данных...", ShadowToast.getTextOfLatestToast())
        // Finished before connected launches a second activity for the signed-in user.
        a.finish()
        val user = AppHost.register()
        val b = connected(user)
        val bars = b.findViewById<LinearLayout>(R.id.net_status)
        val active = ContextCompat.getColor(b, R.color.active_net_color)
        // The sixth bar (child index 5) gets the active colour only once the link is up, so the
        // wait polls its ColorDrawable.
        assertTrue(AppHost.idleUntil(20) { (bars.getChildAt(5).background as? ColorDrawable)?.color == active })
        b.findViewById<View>(R.id.net_level).performLongClick()
        // The ping toast must end in a number, for example "Проба связи: 42".
        assertTrue(ShadowToast.getTextOfLatestToast().matches(Regex("Проба связи: .*\\d+")))
        b.findViewById<View>(R.id.key_status_layout_click).performLongClick()
        // Either protection message is accepted, since the test does not fix which one the key
        // state yields; the toast text is passed as the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast() in listOf(
                "К вам возможен вызов с ограничением защиты", "К вам может быть только защищенный доступ"))
        val number = b.findViewById<TextView>(R.id.account_number)
        // The own number is the login up to "@", so a login "1001@host" shows "1001".
        assertTrue(AppHost.idleUntil(5) { number.text.toString() == user.login.substringBefore("@") })
        // Two taps make a double tap only within 300 ms
        number.performClick(); Thread.sleep(350); number.performClick()
        // Idling lets the posted tap handling run before the fragment list is checked.
        AppHost.idleUntil(1) { false }
        assertFalse(b.supportFragmentManager.fragments.any { it is AccountsFragment })
        // Back-to-back clicks fall inside the 300 ms window, so this pair opens the accounts
        // screen.
        number.performClick(); number.performClick()
        AppHost.idleUntil(1) { false }
        assertTrue(b.supportFragmentManager.fragments.any { it is AccountsFragment })
    }

    @Test
    fun j72DialPadCallsTheTypedNumber_invalidOrOwnNumberRefused() {
        val user = AppHost.register()
        val other = AppHost.register("Собеседник")
        val peer = AppHost.Peer(other)
        val a = connected(user)
        // The dial panel fragment exists from launch and is only hidden, so the same instance is
        // checked before and after the button.
        val panel = a.supportFragmentManager.findFragmentByTag("dialPanel")!!
        assertTrue(panel.isHidden)
        a.findViewById<View>(R.id.floating_dial).performClick()
        AppHost.idleUntil(1) { false }
        assertFalse(panel.isHidden)
        val v = panel.requireView()
        val keys = v.findViewById<GridLayout>(R.id.dial_keys)
        // Presses the key whose label equals each character; first() throws if no key carries that
        // character.
        fun type(number: String) = number.forEach { d ->
            (0 until keys.childCount).map { keys.getChildAt(it) as TextView }.first { it.text == d.toString() }.performClick()
        }
        val field = v.findViewById<EditText>(R.id.dial_number)
        // "12*" then delete leaves "12", and adding "#" gives "12#", which the call button refuses
        // as an invalid number.
        type("12*")
        v.findViewById<View>(R.id.dial_delete).performClick()
        assertEquals("12", field.text.toString())
        type("#")
        v.findViewById<View>(R.id.dial_call).performClick()
        assertEquals("Неверный номер абонента", ShadowToast.getTextOfLatestToast())
        // The field is cleared between attempts so each number is typed on its own.
        field.setText("")
        type(user.login.substringBefore("@"))
        v.findViewById<View>(R.id.dial_call).performClick()
        assertEquals("Это ваш собственный номер", ShadowToast.getTextOfLatestToast())
        val number = other.login.substringBefore("@")
        field.setText("")
        type(number)
        v.findViewById<View>(R.id.dial_call).performClick()
        // The call is placed and its screen opens
        assertTrue(AppHost.idleUntil(30) {
            // generateSequence drains started activities until null; each poll of idleUntil
            // rechecks the newly started ones for the call screen.
            generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className?.endsWith("IncomingPhoneCallActivity") == true }
        })
        // The placed call is logged under a number starting with the dialled one.
        assertTrue(app.phone.lastCalls.any { it.number?.startsWith(number) == true })
        // Placing the call hides the dial panel again.
        assertTrue(panel.isHidden)
        peer.stop()
    }

    @Test
    fun j73j44FileManagerBrowsesFolders_picturesOpenFullScreen() {
        LockJobsTest.freshFileProvider()
        val root = app.getInternalKodDir()
        File(root, "content/chat1").mkdirs()
        File(root, "content/chat1/note.txt").writeText("text")
        // Ten zero bytes, like the four bytes of note.txt, list as "0 КБ", so sizes show in whole
        // kilobytes rounded down.
        File(root, "content/chat1/photo.png").writeBytes(ByteArray(10))
        val a = AppHost.launch().get()
        menu(a, R.id.file_manager)
        val v = a.supportFragmentManager.fragments.filterIsInstance<FileViewer>().single().requireView()
        val list = v.findViewById<ListView>(R.id.file_viewer_list)
        // Folder entries end in "/" and the first entry is "..", as the assertions below show.
        fun names() = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Clicks by position in the current listing; indexOf gives -1 for a name not shown.
        fun open(name: String) = list.performItemClick(null, names().indexOf(name), 0)
        assertTrue(names().contains("content/"))
        open("content/"); open("chat1/")
        assertEquals(listOf("..", "note.txt (0 КБ)", "photo.png (0 КБ)"), names())
        // The path label is relative to the internal root, starting with "/".
        assertEquals("/content/chat1", v.findViewById<TextView>(R.id.file_viewer_path).text.toString())
        open("note.txt (0 КБ)")
        // A text file leaves the app through ACTION_VIEW with its MIME type, while the picture
        // below goes to ViewerActivity.
        val other = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, other.action)
        assertEquals("text/plain", other.type)
        open("photo.png (0 КБ)")
        val viewer = shadowOf(a).nextStartedActivity
        assertEquals(ViewerActivity::class.java.name, viewer.component!!.className)
        // ".." goes back one level, to content, which holds only chat1/.
        open("..")
        assertEquals(listOf("..", "chat1/"), names())
        // J44: the viewer shows the picture, or plays a video, over the whole screen
        val pic = Robolectric.buildActivity(ViewerActivity::class.java, viewer).setup().get()
        // The viewer hosts its content in a fragment tagged "MediaViewer".
        val image = pic.supportFragmentManager.findFragmentByTag("MediaViewer") as MediaViewer
        assertEquals(View.VISIBLE, image.requireView().findViewById<ImageView>(R.id.media_image).visibility)
        assertEquals(View.GONE, image.requireView().findViewById<VideoView>(R.id.media_video).visibility)
        // Same intent with media_path pointed at clip.mp4, never created, so the switch to the
        // video view follows from the path alone.
        val video = Robolectric.buildActivity(ViewerActivity::class.java,
                Intent(viewer).putExtra("media_path", File(root, "clip.mp4").path)).setup().get()
        val player = (video.supportFragmentManager.findFragmentByTag("MediaViewer") as MediaViewer).requireView()
        assertEquals(View.GONE, player.findViewById<ImageView>(R.id.media_image).visibility)
        assertEquals(View.VISIBLE, player.findViewById<VideoView>(R.id.media_video).visibility)
    }

    @Test
    fun j44PictureOpenedFromAChatShowsFullScreen_otherFilesInAnotherApp() {
        LockJobsTest.freshFileProvider()
        val other = AppHost.register("Собеседник")
        val peer = AppHost.Peer(other)
        val a = connected()
        var chat: CPChat? = null
        // getChat is a suspend call; running it on its own thread keeps the main looper free for
        // idleUntil, which polls the var until the thread sets it.
        thread { chat = runBlocking { app.chatModel.getChat(other.login, app.model.activeAccount!!.login!!) } }
        assertTrue(AppHost.idleUntil(30) { chat != null })
        Navigator.toChatScreen(a, chat!!.id!!)
        AppHost.idleUntil(2) { false }
        val fr = a.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        // What a tap on a file row of the chat opens: the open-or-save dialog
        fr.showFileDialog(File(app.getInternalKodDir(), "photo.jpg").apply { writeBytes(ByteArray(10)) }.path, "image/jpeg")
        // The positive button opens the file rather than saving it.
        LockJobsTest.clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(ViewerActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        fr.showFileDialog(File(app.getInternalKodDir(), "note.txt").apply { writeText("text") }.path, "text/plain")
        LockJobsTest.clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)
        peer.stop()
    }

    @Test
    fun j76ExportAccountDataFromAccountsScreen() {
        val user = AppHost.register()
        val a = connected(user)
        // The dev_settings menu item is the one that opens AccountsFragment.
        menu(a, R.id.dev_settings)
        val v = a.supportFragmentManager.fragments.filterIsInstance<AccountsFragment>().single().requireView()
        v.findViewById<View>(R.id.export_account_data).performClick()
        assertEquals(a.getString(R.string.accounts_exported), ShadowToast.getTextOfLatestToast())
        // The archive lands in externalKodDir as exportData.zip with the JSON under
        // exportData/accountData.json.
        ZipFile(File(externalKodDir, "exportData.zip")).use { zip ->
            val json = Gson().fromJson(zip.getInputStream(zip.getEntry("exportData/accountData.json")).reader(), JsonObject::class.java)
            assertEquals(user.login, json["accountData"].asJsonObject["login"].asString)
            // Only checks that a non-trivial private key string is present, not its format.
            assertTrue(json["privateKey"].asString.length > 100)
            assertTrue(json.has("contacts") && json.has("chats") && json.has("messages"))
        }
        // Only the archive stays; the plain folder with the private key is gone
        assertFalse(File(externalKodDir, "exportData").exists())
        // Without an account there is nothing to export
        app.model.deleteAccount(app.model.activeAccount!!.id)
        v.findViewById<View>(R.id.export_account_data).performClick()
        assertEquals(a.getString(R.string.accounts_export_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun j77OldAttachmentsMovedOnce_existingFilesKept() {
        // a.txt exists only in the old folder, while b.txt exists in both with different text, to
        // show which copy wins.
        val old = app.getOldInternalKodDir()
        File(old, "content/c1").mkdirs()
        File(old, "content/c1/a.txt").writeText("old a")
        File(old, "content/c1/b.txt").writeText("old b")
        val target = File(app.getInternalKodDir(), "content/c1").apply { mkdirs() }
        File(target, "b.txt").writeText("new b")
        val a = AppHost.launch().get()
        // Waits until the stored syncFiles value reaches 4, set once the move has run.
        assertTrue(AppHost.idleUntil(10) { a.preferences().getInt("syncFiles", 0) == 4 })
        assertEquals("old a", File(target, "a.txt").readText())
        // The file already in the new folder keeps its text; the old copy does not overwrite it.
        assertEquals("new b", File(target, "b.txt").readText())
        // The old folder is removed once its files are moved.
        assertFalse(old.exists())
    }

    @Test
    fun j78BootStartsTheServiceOfTheActiveAccountOnly() {
        val shadow = shadowOf(app)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // With no account signed in, boot starts no service at all.
        assertEquals(null, shadow.peekNextStartedService())
        AppHost.signIn(AppHost.register())
        AppHost.stop()
        // Drains services started by sign-in and stop, so the next check sees only what the boot
        // broadcast started.
        while (shadow.nextStartedService != null) Unit
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Only with an active account does boot start CPhoneService.
        assertEquals(CPhoneService::class.java.name, shadow.nextStartedService?.component?.className)
    }
}
