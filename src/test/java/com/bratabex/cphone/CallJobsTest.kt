/*
 * Robolectric tests of one-to-one and group calls. The app, signed in as a new user, calls or is
 * called by CallPeer objects: network clients that accept, decline, start sessions and echo media
 * frames back. start registers the users and adds the peers as contacts, and tapContact starts a
 * call from the contact list. screen starts the activities the app requested, so the
 * IncomingPhoneCallActivity exists. until pumps the main looper, the AppHost services and screen
 * together while polling a condition. Assertions read the CPhone state, the fragment in the call
 * screen and what each peer recorded. After each test any call left open is hung up before the
 * peers and the host stop.
 */
package com.bratabex.cphone

import android.app.Activity
import android.app.AlertDialog
import android.app.KeyguardManager
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bratabex.cphone.AppHost.Peer
import com.bratabex.cphone.AppHost.User
import com.bratabex.cphone.AppHost.idleUntil
import com.bratabex.cphone.model.CPhone
import com.bratabex.cphone.model.PhoneState
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.conversation.GroupCallFragment
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallActivity
import com.bratabex.cphone.ui.conversation.IncomingPhoneCallFragment
import com.bratabex.cphone.ui.conversation.PhoneCallFragment
import com.bratabex.cphone.ui.conversation.VideoCallFragment
import com.bratabex.cphone.utils.convertInfo
import com.bratabex.cphone.utils.preferences
import com.bratabex.cphone.utils.unConvertInfo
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.SensorEventBuilder
import ru.teltanex.cphone.app.messages.Message
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** J56-J65: calls between the app and a peer, through the stand-in and its meeting broker. */
@RunWith(RobolectricTestRunner::class)
class CallJobsTest {
    companion object {
        @JvmStatic @BeforeClass fun host() = AppHost.host()
    }

    /**
     * The other side of a call: records the call's messages and the frame types it gets, and sends
     * back every media frame while [echo] holds.
     */
    class CallPeer(user: User, app: User) : Peer(user) {
        /**
         * Counts only frames with a nonzero timestamp; control frames never reach the increment.
         */
        val frames = AtomicInteger()
        /**
         * Filled from the peer client's callbacks while the test thread reads it, hence a
         * concurrent set and Volatile fields next to it.
         */
        val types: MutableSet<Int> = ConcurrentHashMap.newKeySet()
        /**
         * Switching it off stops the echo; the last test uses this to make the app's incoming
         * frames stop.
         */
        @Volatile var echo = true
        /**
         * The count packed into the last type-10 frame; a value that keeps rising shows new audio
         * frames are arriving.
         */
        @Volatile var lastCount = 0
        /**
         * Set by whichever event first names the chat: creation, invitation or an incoming
         * handshake; call creates a chat only while it is still null.
         */
        @Volatile var chatId: String? = null
        /**
         * Stores the app user's public key under its login in the peer's key map.
         */
        init { keys[app.login] = AppHost.publicKey(app.publicKey) }
        override fun chatCreated(message: Message) { chatId = message.chatId; super.chatCreated(message) }
        override fun chatInvited(message: Message) { chatId = message.chatId; super.chatInvited(message) }
        /**
         * Records the invitation without calling super, unlike chatInvited; j63 awaits this event
         * before accepting.
         */
        override fun onChatInvited2(originator: String, chatId: String, message: Message) {
            this.chatId = chatId
            events.add(arrayOf("chatInvited", message))
        }
        /**
         * The start event keeps the audio and video parameters at indices 2 and 3; answer passes
         * them back in its accept.
         */
        override fun onSessionHandshakeStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
            this.chatId = chatId
            events.add(arrayOf("start", chatId, audioParameters, videoParameters))
        }
        override fun onSessionHandshakeAccept(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
            events.add(arrayOf("accept", chatId, message.originator))
        }
        override fun onSessionHandshakeDecline(chatId: String, reason: String, message: Message) { events.add(arrayOf("decline", reason)) }
        override fun onSessionStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
            events.add(arrayOf("sessionStart", message.originator, videoParameters))
        }
        override fun onSessionFrame(chatId: String, frame: ByteArray, message: Message) {
            // Header layout: the first int packs the type and count, split by unConvertInfo, and
            // the next 8 bytes are the timestamp.
            val header = ByteBuffer.wrap(frame)
            val (type, count) = header.int.unConvertInfo()
            types += type
            // The type is recorded first, so control frames with timestamp 0 still show up in
            // types, but they are neither counted nor echoed.
            if (header.long == 0L) return
            if (type == 10) lastCount = count
            frames.incrementAndGet()
            // The frame goes back unchanged; j56 relies on the app sending only while frames come
            // back.
            if (echo) client.sessionFrame(chatId, frame)
        }
        override fun onSessionStop(chatId: String, message: Message) { events.add(arrayOf("stop", message.originator)) }

        /** Answers the app's call as [video] or audio, once it rings here. */
        fun answer(video: Boolean = false) {
            // Blocks until the app's start event arrives; an empty video parameter in sessionStart
            // keeps the session audio only.
            val start = await("start", 30)
            client.sessionHandshakeAccept(chatId, start[2] as String?, start[3] as String?)
            client.sessionStart(chatId, "DEFAULT_API_V2", if (video) "DEFAULT_API_V2" else "")
        }

        /** Calls the app in a private chat of the two. */
        fun call(app: User, video: Boolean = false) {
            // Reuses the chat of an earlier call, so repeated calls from one peer go to the same
            // chat.
            if (chatId == null) {
                client.createChat("${app.login}, ${user.login}", listOf(app.login, user.login), true)
                // The chatCreated event sets chatId before the handshake needs it.
                await("chatCreated")
            }
            client.sessionHandshakeStart(chatId, "DEFAULT_API_V2", if (video) "DEFAULT_API_V2" else "")
        }

        /** A control frame (timestamp 0) with [code], as MediaProcessor sends them. */
        fun control(code: Int) = client.sessionFrame(chatId, ByteBuffer.allocate(20).putInt(convertInfo(code, 0)).array())
    }

    private val app get() = RuntimeEnvironment.getApplication() as CPhoneApp
    /**
     * Cast to CPhone to reach its state, members, flags and call history.
     */
    private val phone get() = app.phone as CPhone
    /**
     * Every peer made by start, stopped after the test.
     */
    private val peers = mutableListOf<Peer>()
    /**
     * Set by start; peers call this user, and j63 types its login as the app's own number.
     */
    private lateinit var me: User
    /**
     * Call screens built by screen, kept so that later intents reach the open one and finished
     * ones are skipped.
     */
    private val screens = mutableListOf<ActivityController<IncomingPhoneCallActivity>>()

    @After
    fun stop() {
        // A call left running by a failed assertion is ended before its peers disconnect.
        if (phone.state != PhoneState.IDLE) phone.hangUp()
        peers.forEach { it.stop() }
        AppHost.stop()
    }

    /** The app signed in as a new user with [n] peers as its contacts, on its main screen. */
    private fun start(n: Int = 1): Pair<MainActivity, List<CallPeer>> {
        me = AppHost.register()
        AppHost.signIn(me)
        // Each peer is registered with a name ending in its index and knows the app user's key
        // from its init.
        val list = (1..n).map { CallPeer(AppHost.register("Собеседник$it"), me).also { p -> peers += p } }
        // a locked phone: the call screen shows over the lock screen and asks to dismiss it
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val activity = AppHost.launch().get()
        assertTrue(idleUntil(30) { app.model.netObserver.value?.state == 3 })
        assertTrue(idleUntil(30) { app.preferences().getLong("lastSyncTime", 0) > 0 }) // the first chat sync is done
        // the peers found and added as contacts, with their keys
        list.forEach { p ->
            app.model.addContact(UserDto().apply {
                userName = p.user.login; firstName = "Собеседник"; lastName = p.user.login; publicKey = p.user.publicKey
            }, true)
        }
        return activity to list
    }

    /** Starts the activities the app asked for, as Android does; the call screen on top. */
    private fun screen(): Activity? {
        while (true) {
            // Robolectric only queues the activities the app asks for; each queued intent is taken
            // in order until none are left.
            val intent: Intent = shadowOf(app).nextStartedActivity ?: break
            // Only the call screen is started; any other intent is dropped.
            intent.component?.className?.takeIf { it.endsWith("IncomingPhoneCallActivity") } ?: continue
            // At most one open call screen: a new intent goes to the unfinished one through
            // newIntent, and a new controller is built only when none is open.
            val open = screens.firstOrNull { !it.get().isFinishing }
            if (open != null) open.newIntent(intent)
            else screens += Robolectric.buildActivity(IncomingPhoneCallActivity::class.java, intent).setup()
        }
        // Null once every call screen is finishing; tests use this as the sign that the call UI
        // has closed.
        return screens.lastOrNull { !it.get().isFinishing }?.get()
    }

    /** Runs the main looper often (as a device would) until [cond] holds within [seconds]. */
    private fun until(seconds: Long = 20, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Runs the posted main-thread work; the services and screen then catch up, so
            // conditions about the call screen can become true.
            ShadowLooper.idleMainLooper()
            AppHost.runServices()
            screen()
            if (cond()) return
            // A 1 ms pause lets the network threads move between passes.
            Thread.sleep(1)
        }
        // After the deadline the condition is checked once more, so a late success still passes
        // and anything else fails the assertion.
        assertTrue(cond())
    }

    /**
     * Null when no call screen is open or it has no call_state view.
     */
    private fun stateText(): String? = screen()?.findViewById<TextView>(R.id.call_state)?.text?.toString()

    /** Taps the contact's row, then [button] of its call panel. */
    private fun tapContact(activity: MainActivity, login: String, button: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.contacts_list)
        lateinit var row: View
        // Only rows that have a view holder are searched; the first whose texts contain login is
        // kept in row.
        assertTrue(idleUntil {
            (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { it != null && AppHost.texts(it).any { t -> t.contains(login) } }?.also { row = it } != null
        })
        row.performClick()
        idleUntil { row.findViewById<View>(button).visibility == View.VISIBLE }
        // The panel's button is clicked after the row click has opened the panel.
        row.findViewById<View>(button).performClick()
    }

    /**
     * Null when the top screen is not an IncomingPhoneCallActivity; its container holds the
     * ringing, audio, video or group fragment in turn.
     */
    private fun fragment(): Fragment? = (screen() as? IncomingPhoneCallActivity)?.supportFragmentManager
            ?.findFragmentById(R.id.incoming_call_fragment_container)

    private fun tap(id: Int) = fragment()!!.requireView().findViewById<View>(id).performClick()

    /**
     * Text of the latest toast only; earlier toasts are not seen.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Answers with [button]; the call goes ACTIVE before the main looper runs the switch to the call
     * screen (a main thread behind the network), then the looper runs until that screen replaces the ringing one.
     */
    private fun answer(button: Int) {
        tap(button)
        val end = System.currentTimeMillis() + 10_000
        // Polls the phone state with short sleeps and no looper runs, so ACTIVE can only come from
        // the network side; the wait ends after 10 s either way.
        while (phone.state != PhoneState.ACTIVE && System.currentTimeMillis() < end) Thread.sleep(5)
        until { fragment() !is IncomingPhoneCallFragment }
    }

    /** An outgoing call from the contacts list, answered by the peer as [video] or audio. */
    private fun activeCall(video: Boolean = false): Pair<MainActivity, CallPeer> {
        val (activity, peers) = start()
        tapContact(activity, peers[0].user.login, if (video) R.id.contact_video_call else R.id.contact_audio_call)
        peers[0].answer(video)
        // More than 3 frames at the peer shows that media flows from the app before the test goes
        // on.
        until { phone.state == PhoneState.ACTIVE && peers[0].frames.get() > 3 }
        return activity to peers[0]
    }

    private fun hangUpOnBothSides(peer: CallPeer) {
        tap(R.id.hang_up)
        peer.await("stop")
        // Waits for both the phone back at IDLE and no unfinished call screen.
        until { phone.state == PhoneState.IDLE && screen() == null }
    }

    @Test
    fun j56VoiceCallRingsGoesActiveCarriesFramesAndHangsUpOnBothSides() {
        val (activity, peers) = start(2)
        val peer = peers[0]
        tapContact(activity, peer.user.login, R.id.contact_audio_call)
        // Index 2 of the start event is the audio parameter the app offered.
        val start = peer.await("start", 30)
        assertEquals("DEFAULT_API_V2", start[2])
        // The caller's screen shows the wait text until the peer accepts.
        until { stateText() == app.getString(R.string.wait) }
        peer.client.sessionHandshakeAccept(peer.chatId, "DEFAULT_API_V2", "")
        // The accept alone moves the phone to ACCEPTED; sessionStart below makes the call active.
        until { phone.state == PhoneState.ACCEPTED }
        peer.client.sessionStart(peer.chatId, "DEFAULT_API_V2", "")
        until { stateText() == app.getString(R.string.is_active) }
        // frames both ways: the peer gets counted audio frames (type 10) and the app keeps sending
        // only while the peer's come back
        val count = peer.lastCount
        // count is taken after the call went active, so a larger lastCount later shows the app
        // kept sending new frames.
        until { peer.frames.get() > 10 && peer.lastCount > count }
        // Only type 10 arrived, so a plain audio call sent no control frames.
        assertEquals(setOf(10), peer.types)
        // calling another contact while the call runs does nothing; the same one reopens the call
        tapContact(activity, peers[1].user.login, R.id.contact_audio_call)
        tapContact(activity, peer.user.login, R.id.contact_audio_call)
        // A condition that never holds just idles for the whole 2 s, giving the two taps time to
        // act.
        idleUntil(2) { false }
        assertEquals(PhoneState.ACTIVE, phone.state)
        assertEquals(peer.user.login, phone.number)
        assertTrue(fragment() is PhoneCallFragment)
        // hanging up doesn't wait 2 s for the playback thread that blocks on its next frame
        val hangUp = System.nanoTime()
        tap(R.id.hang_up)
        until { phone.state == PhoneState.IDLE }
        // Asserts that hang-up took under 1.5 s, measured from the tap to IDLE.
        assertTrue(System.nanoTime() - hangUp < 1_500_000_000)
        peer.await("stop")
        until { screen() == null }
        // The history keeps an outgoing, successful entry for the peer.
        assertTrue(phone.lastCalls.any { it.number == peer.user.login && it.isOutgoing && it.callOk })
    }

    @Test
    fun j57VideoCallOpensTheVideoScreenWithAudioFlowing() {
        val (_, peer) = activeCall(video = true)
        // Index 2 of the peer's sessionStart event is the video parameter, so the app started the
        // session with video.
        assertEquals("DEFAULT_API_V2", peer.await("sessionStart")[2])
        until { fragment() is VideoCallFragment }
        assertEquals(CPhone.CALL_TYPE_VIDEO, phone.abonentCallType)
        assertTrue(phone.video)
        val frames = peer.frames.get()
        // The frame count keeps rising after the video screen opens.
        until { peer.frames.get() > frames + 5 }
        hangUpOnBothSides(peer)
    }

    @Test
    fun j58GroupCallFromTheDrawerRingsTheMembersAndDropsOneWhoNeverJoins() {
        val (activity, peers) = start(2)
        val nav = activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view)
        // The drawer item is passed to onOptionsItemSelected directly, so the drawer never has to
        // open.
        activity.onOptionsItemSelected(nav.menu.findItem(R.id.call_group))
        lateinit var list: RecyclerView
        // Waits for the two-contact list, the two peers, and keeps it in list.
        until { activity.findViewById<RecyclerView?>(R.id.contacts_list)?.takeIf { it.adapter?.itemCount == 2 }?.also { list = it } != null }
        // nobody picked yet: the button only asks for members
        activity.findViewById<View>(R.id.contacts_selected_create).performClick()
        assertEquals(app.getString(R.string.chats_create_select_contacts), toast())
        for (i in 0..1) list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.contact_select).performClick()
        activity.findViewById<View>(R.id.contacts_selected_create).performClick()
        // The latest dialog is the members dialog; its audio button starts the group call.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.dialog_call_members_audio_btn).performClick()
        val starts = peers.map { it.await("start", 30) }
        // Every member gets the same chat id at index 1 and DEFAULT_GROUP as the audio parameter.
        assertTrue(starts.all { it[2] == "DEFAULT_GROUP" && it[1] == starts[0][1] })
        peers[0].client.sessionHandshakeAccept(peers[0].chatId, "DEFAULT_GROUP", "")
        peers[0].client.sessionStart(peers[0].chatId, "DEFAULT_API_V2", "")
        until { fragment() is GroupCallFragment && phone.activeMembers?.contains(peers[0].user.login) == true }
        until { peers[0].frames.get() > 3 }
        // the second never answers: after the accept timeout it leaves the call's chat
        assertTrue(phone.groupChat!!.actualMembers!!.contains(peers[1].user.login))
        // The wait is 45 s, long enough for the accept timeout to pass.
        until(45) { phone.groupChat?.actualMembers?.contains(peers[1].user.login) == false }
        // Dropping the silent member does not end the call for the other one.
        assertEquals(PhoneState.ACTIVE, phone.state)
        tap(R.id.hang_up)
        until { phone.state == PhoneState.IDLE }
    }

    @Test
    fun j59IncomingCallRingsAndIsAnsweredDeclinedOrBusy() {
        val (_, peers) = start(2)
        val (peer, other) = peers
        // rings with its incoming text; answered as audio with the first button, the call screen
        // stays through the switches to video and back
        peer.call(me)
        // ACCEPTED on the ringing side is the state in which the peer has received the app's
        // accept, awaited just below.
        until { fragment() is IncomingPhoneCallFragment && phone.state == PhoneState.ACCEPTED }
        until { stateText() == app.getString(R.string.incoming_audio) }
        peer.await("accept")
        answer(R.id.primary_call)
        until { fragment() is PhoneCallFragment && peer.frames.get() > 3 }
        tap(R.id.video_call)
        until { fragment() is VideoCallFragment && phone.video }
        tap(R.id.to_audio_format)
        until { fragment() is PhoneCallFragment && !phone.video }
        assertEquals(PhoneState.ACTIVE, phone.state)
        // the 12 s ringing timeout does not end the answered call
        idleUntil(13) { phone.state != PhoneState.ACTIVE }
        assertEquals(PhoneState.ACTIVE, phone.state)
        // a second caller meanwhile gets busy, and a missed call is kept
        other.call(me)
        // Index 1 of the decline event is its reason.
        assertEquals("BUSY", other.await("decline")[1])
        assertTrue(phone.lastCalls.any { it.number == other.user.login && !it.isOutgoing && it.missCount!! > 0 })
        hangUpOnBothSides(peer)
        // declined while ringing
        other.call(me)
        until { fragment() is IncomingPhoneCallFragment && phone.state == PhoneState.ACCEPTED }
        // Hanging up while ringing declines the call with DROP_CALL instead of sending a stop.
        tap(R.id.hang_up)
        assertEquals("DROP_CALL", other.await("decline")[1])
        until { phone.state == PhoneState.IDLE && screen() == null }
        // answered as video with the second button of an audio call
        other.call(me)
        until { fragment() is IncomingPhoneCallFragment && phone.state == PhoneState.ACCEPTED }
        answer(R.id.secondary_call)
        assertEquals("DEFAULT_API_V2", other.await("sessionStart")[2])
        until { phone.state == PhoneState.ACTIVE && fragment() is VideoCallFragment && other.frames.get() > 3 }
        hangUpOnBothSides(other)
    }

    @Test
    fun j60AudioCallControlsMuteSpeakerRecordVolumeProximityHangUp() {
        val sensors = app.getSystemService(SensorManager::class.java)
        // The proximity sensor is added before the call starts, so it is present when the call
        // screen looks for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY))
        shadowOf(app).grantPermissions(android.Manifest.permission.WAKE_LOCK) // granted at install
        val (_, peer) = activeCall()
        val audio = app.getSystemService(AudioManager::class.java)
        tap(R.id.mute)
        // Both the phone flag and the system AudioManager must change; the noise button turns on
        // the speakerphone.
        until { phone.mute && audio.isMicrophoneMute }
        tap(R.id.noise)
        until { phone.noise && audio.isSpeakerphoneOn }
        tap(R.id.record)
        until { phone.record }
        // Records for about 2 s, so the file holds audio past its 44-byte header.
        idleUntil(2) { false }
        tap(R.id.record)
        // Records are kept under the peer's login without @xxx. For example, a 1044-byte file must
        // hold 1036, little-endian, in bytes 4 to 7.
        val records = File(app.filesDir, BuildConfig.ROOT_EXTERNAL_FILE + "/records/" + peer.user.login.removeSuffix("@xxx"))
        // the WAV header's RIFF size counts all the bytes after its first 8
        until { records.listFiles()?.any { it.name.endsWith(".record.wav") && it.readBytes().let { b ->
            b.size > 44 && ByteBuffer.wrap(b, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int == b.size - 8 } } == true }
        // one press of the key, down and up, raises the volume one step
        val volume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        screen()!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        screen()!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))
        // The call screen handles the key itself and raises the voice-call stream by exactly one
        // step.
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
        // near the ear the screen goes off, away from it on again
        val proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(floatArrayOf(0f)).build())
        // Read after the near event, as the most recent wake lock, so it is the one the proximity
        // handling took.
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(floatArrayOf(5f)).build())
        assertFalse(lock.isHeld)
        hangUpOnBothSides(peer)
        // Ending the call takes the microphone out of mute again.
        assertFalse(audio.isMicrophoneMute)
    }

    @Test
    fun j61AudioCallSwitchesToVideo() {
        val (_, peer) = activeCall()
        assertFalse(phone.video)
        tap(R.id.video_call)
        until { fragment() is VideoCallFragment && phone.video }
        // Type 97 reaches the peer as a control frame, the same code j62 sends for the peer's
        // camera coming back on.
        until { 97 in peer.types }
        hangUpOnBothSides(peer)
    }

    @Test
    fun j62VideoCallControlsCameraOffSwitchCameraPeerVideoToAudio() {
        val (_, peer) = activeCall(video = true)
        until { fragment() is VideoCallFragment }
        tap(R.id.mute_video)
        // Turning the camera off clears phone.video and sends a type-98 frame to the peer.
        until { !phone.video && 98 in peer.types }
        tap(R.id.switch_camera)
        until { phone.backCamera }
        // the peer's camera goes off and on: its picture gives way to the no-video card and back
        peer.control(98)
        until { fragment()!!.requireView().findViewById<View>(R.id.no_video).visibility == View.VISIBLE }
        peer.control(97)
        until { fragment()!!.requireView().findViewById<View>(R.id.no_video).visibility == View.GONE }
        tap(R.id.to_audio_format)
        // Going back to audio sends a type-99 frame and sets the call type to audio.
        until { fragment() is PhoneCallFragment && 99 in peer.types }
        assertEquals(CPhone.CALL_TYPE_AUDIO, phone.abonentCallType)
        hangUpOnBothSides(peer)
    }

    @Test
    fun j63GroupCallShowsItsMembersAndInvitesOneMore() {
        val (activity, peers) = start(2)
        val (peer, third) = peers
        val nav = activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.nav_view)
        activity.onOptionsItemSelected(nav.menu.findItem(R.id.call_group))
        lateinit var list: RecyclerView
        until { activity.findViewById<RecyclerView?>(R.id.contacts_list)?.takeIf { it.adapter?.itemCount == 2 }?.also { list = it } != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.contact_select).performClick()
        // Row order is not fixed, so the first row's text decides which peer was picked and which
        // is left to invite.
        val first = if (peer.user.login in AppHost.texts(list.findViewHolderForAdapterPosition(0)!!.itemView).joinToString()) peer else third
        val next = if (first === peer) third else peer
        activity.findViewById<View>(R.id.contacts_selected_create).performClick()
        // The video button starts the call, yet the member answers audio only.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.dialog_call_members_video_btn).performClick()
        first.answer()
        until { fragment() is GroupCallFragment && phone.activeMembers?.contains(first.user.login) == true }
        val root = fragment()!!.requireView()
        // The member shows in the call view under its login without @xxx.
        until { AppHost.texts(root).any { first.user.login.removeSuffix("@xxx") in it } }
        // inviting: one's own number is refused, a contact from the list is invited into the call
        root.findViewById<View>(R.id.fourth_subscriber).findViewById<View>(R.id.invite_to_chat).performClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The first EditText of the invite dialog takes a typed number.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(me.login)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { toast() == "Это ваш собственный номер" }
        root.findViewById<View>(R.id.fourth_subscriber).findViewById<View>(R.id.invite_to_chat).performClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        val contacts = views(dialog.window!!.decorView).filterIsInstance<ListView>().first()
        // Each list row's tag holds a login; the row for the peer not yet in the call is found by
        // it and clicked like a user tap.
        val item = (0 until contacts.adapter.count).map { contacts.adapter.getView(it, null, contacts) }.indexOfFirst { it.tag == next.user.login }
        contacts.performItemClick(contacts.adapter.getView(item, null, contacts), item, 0)
        next.await("chatInvited")
        // The invited peer accepts the chat invitation before it answers the call.
        next.client.acceptInvitation(next.chatId)
        next.answer()
        until { phone.activeMembers?.contains(next.user.login) == true }
        until { AppHost.texts(root).any { next.user.login.removeSuffix("@xxx") in it } }
        tap(R.id.hang_up)
        until { phone.state == PhoneState.IDLE }
    }

    /**
     * Depth-first list of a view and all its descendants, with the view itself first.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun j65GsmCallRingingDuringAnAppCallCannotBeEndedHereAndMakesTheAppBusyOtherwise() {
        val (_, peers) = start(1)
        val peer = peers[0]
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // a GSM call ringing while the app is idle: an app call is answered busy
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "+70000000000")
        peer.call(me)
        // With the GSM call ringing and the app idle, the peer's call is declined as BUSY.
        assertEquals("BUSY", peer.await("decline")[1])
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null)
        // during an app call the app tries to end it; API 35's ITelephony has no endCall, so the GSM
        // call keeps ringing and the app call goes on
        peer.call(me)
        until { fragment() is IncomingPhoneCallFragment && phone.state == PhoneState.ACCEPTED }
        answer(R.id.primary_call)
        until { phone.state == PhoneState.ACTIVE && peer.frames.get() > 3 }
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "+70000000000")
        assertEquals(TelephonyManager.CALL_STATE_RINGING, app.getSystemService(TelephonyManager::class.java).callState)
        assertEquals(PhoneState.ACTIVE, phone.state)
        // Hangs up through CPhone rather than the screen; the peer's stop event shows the other
        // side ended too.
        phone.hangUp()
        peer.await("stop")
    }

    // Rules and error paths the calls rest on

    @Test
    fun unansweredCallIsNotAvailableAfter12sThenEnds() {
        val (activity, peers) = start()
        tapContact(activity, peers[0].user.login, R.id.contact_audio_call)
        peers[0].await("start", 30)
        until { phone.state == PhoneState.WAIT_ANSWER }
        // The state stays WAIT_ANSWER for 10 s; the not-available text then shows within 5 s more,
        // around the 12 s mark.
        assertFalse(idleUntil(10) { phone.state != PhoneState.WAIT_ANSWER })
        until(5) { stateText() == app.getString(R.string.not_available) }
        until(10) { phone.state == PhoneState.IDLE }
        // The peer receives a stop once the unanswered call ends.
        peers[0].await("stop")
    }

    @Test
    fun busyAnswerShowsBusyAndEnds() {
        val (activity, peers) = start()
        tapContact(activity, peers[0].user.login, R.id.contact_audio_call)
        peers[0].await("start", 30)
        peers[0].client.sessionHandshakeDecline(peers[0].chatId, "BUSY")
        // A BUSY decline sets the BUSY state and shows the busy text.
        until { phone.state == PhoneState.BUSY && stateText() == app.getString(R.string.busy) }
        // BUSY is shown only briefly: within 6 s the call ends and the screen closes.
        until(6) { phone.state == PhoneState.IDLE && screen() == null }
    }

    @Test
    fun ringingUnansweredEndsAfter12sDeclined() {
        val (_, peers) = start()
        peers[0].call(me)
        peers[0].await("accept")
        until { phone.state == PhoneState.ACCEPTED }
        // ACCEPTED holds for 9 s, and the DROP_CALL decline then comes within 8 s more, which
        // brackets the 12 s limit.
        assertFalse(idleUntil(9) { phone.state != PhoneState.ACCEPTED })
        assertEquals("DROP_CALL", peers[0].await("decline", 8)[1])
        until { phone.state == PhoneState.IDLE }
    }

    @Test
    fun callEndsInErrorWhenThePeersFramesStopFor3s() {
        val (_, peer) = activeCall()
        // The app keeps sending but nothing comes back from now on.
        peer.echo = false
        // Within 8 s, which covers the 3 s gap, the phone reaches CALL_ERROR with link_error
        // shown, then goes back to IDLE.
        until(8) { phone.state == PhoneState.CALL_ERROR && stateText() == app.getString(R.string.link_error) }
        until(8) { phone.state == PhoneState.IDLE }
    }
}
