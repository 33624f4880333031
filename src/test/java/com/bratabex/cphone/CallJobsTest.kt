package com.bratabex.cphone

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.AppHost.Peer
import com.bratabex.cphone.AppHost.User
import com.bratabex.cphone.AppHost.idleUntil
import com.bratabex.cphone.model.CPhone
import com.bratabex.cphone.model.PhoneState
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.teltanex.cphone.app.messages.Message
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import java.util.concurrent.atomic.AtomicInteger

/** J56-J65: calls between the app and a peer, through the stand-in and its meeting broker. */
@RunWith(RobolectricTestRunner::class)
class CallJobsTest {
    companion object {
        @JvmStatic @BeforeClass fun host() = AppHost.host()
    }

    /** The other side of a call: records the call's messages and sends back every frame it gets. */
    class CallPeer(user: User, app: User) : Peer(user) {
        val frames = AtomicInteger()
        var chatId: String? = null
        init { keys[app.login] = AppHost.publicKey(app.publicKey) }
        override fun onSessionHandshakeStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
            this.chatId = chatId
            events.add(arrayOf("start", chatId, audioParameters, videoParameters))
        }
        override fun onSessionHandshakeAccept(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
            events.add(arrayOf("accept", chatId, message.originator))
        }
        override fun onSessionHandshakeDecline(chatId: String, reason: String, message: Message) { events.add(arrayOf("decline", reason)) }
        override fun onSessionStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
            events.add(arrayOf("sessionStart", message.originator))
        }
        override fun onSessionFrame(chatId: String, frame: ByteArray, message: Message) {
            frames.incrementAndGet()
            client.sessionFrame(chatId, frame)
        }
        override fun onSessionStop(chatId: String, message: Message) { events.add(arrayOf("stop", message.originator)) }
    }

    private val app get() = RuntimeEnvironment.getApplication() as CPhoneApp
    private val phone get() = app.phone as CPhone
    private val peers = mutableListOf<Peer>()
    private val screens = mutableListOf<ActivityController<IncomingPhoneCallActivity>>()

    @After
    fun stop() {
        peers.forEach { it.stop() }
        AppHost.stop()
    }

    /** The app signed in as a new user with [n] peers as its contacts, on its main screen. */
    private fun start(n: Int = 1): Pair<MainActivity, List<CallPeer>> {
        val me = AppHost.register()
        AppHost.signIn(me)
        val list = (1..n).map { CallPeer(AppHost.register("Собеседник$it"), me).also { p -> peers += p } }
        list.forEach { p ->
            app.model.addContact(UserDto().apply {
                userName = p.user.login; firstName = "Собеседник"; lastName = p.user.login; publicKey = p.user.publicKey
            }, true)
        }
        // a locked phone: the call screen shows over the lock screen and asks to dismiss it
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val activity = AppHost.launch().get()
        assertTrue(idleUntil(30) { app.model.netObserver.value?.state == 3 })
        return activity to list
    }

    /** Starts the activities the app asked for, as Android does; the call screen on top. */
    private fun screen(): Activity? {
        while (true) {
            val intent: Intent = shadowOf(app).nextStartedActivity ?: break
            intent.component?.className?.takeIf { it.endsWith("IncomingPhoneCallActivity") } ?: continue
            val open = screens.firstOrNull { !it.get().isFinishing }
            if (open != null) open.newIntent(intent)
            else screens += Robolectric.buildActivity(IncomingPhoneCallActivity::class.java, intent).setup()
        }
        return screens.lastOrNull { !it.get().isFinishing }?.get()
    }

    private fun until(seconds: Long = 20, cond: () -> Boolean) = assertTrue(idleUntil(seconds) { screen(); cond() })

    private fun stateText(): String? = screen()?.findViewById<TextView>(R.id.call_state)?.text?.toString()

    /** Taps the contact's row, then [button] of its call panel. */
    private fun tapContact(activity: MainActivity, login: String, button: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.contacts_list)
        lateinit var row: View
        assertTrue(idleUntil {
            (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { it != null && AppHost.texts(it).any { t -> t.contains(login) } }?.also { row = it } != null
        })
        row.performClick()
        idleUntil { row.findViewById<View>(button).visibility == View.VISIBLE }
        row.findViewById<View>(button).performClick()
    }

    @Test
    fun j56VoiceCallRingsGoesActiveCarriesFramesAndHangsUpOnBothSides() {
        val (activity, peers) = start()
        val peer = peers[0]
        tapContact(activity, peer.user.login, R.id.contact_audio_call)
        val start = peer.await("start", 30)
        until { stateText() == app.getString(R.string.wait) }
        assertEquals(PhoneState.WAIT_ANSWER, phone.state)
        peer.client.sessionHandshakeAccept(peer.chatId, start[2] as String?, start[3] as String?)
        until { phone.state == PhoneState.ACCEPTED }
        peer.client.sessionStart(peer.chatId, "DEFAULT_API_V2", "")
        until { stateText() == app.getString(R.string.is_active) }
        until { peer.frames.get() > 5 }
        screen()!!.findViewById<View>(R.id.hang_up).performClick()
        peer.await("stop")
        until { phone.state == PhoneState.IDLE && screen() !is IncomingPhoneCallActivity }
    }
}
