/*
 * Runs one audio or video call at a time, one-to-one or group, as a state machine over the
 * transport's session messages. Outgoing calls go through callImpl, which sends a handshake start,
 * and incoming ones go through handleIncomingCall. A handshake accept sets ACCEPTED, and a session
 * start message lets sessionStart build the MediaProcessor. Hang-up and stop paths end in
 * clearState, which restores audio settings and resets the per-call fields. chatId marks the busy
 * call, and callId, renewed by initPhone, lets delayed timeout coroutines check that their call is
 * still current.
 */
package com.bratabex.cphone.model

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
import android.media.AudioDeviceInfo.TYPE_BLUETOOTH_SCO
import android.media.AudioDeviceInfo.TYPE_WIRED_HEADPHONES
import android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.GET_DEVICES_OUTPUTS
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.R
import com.bratabex.cphone.data.Repository
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPLastCall
import com.bratabex.cphone.transport.PhoneHandler
import com.bratabex.cphone.transport.Transport
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.conversation.CPRingtone
import com.bratabex.cphone.ui.conversation.CPToneGenerator
import com.bratabex.cphone.utils.VoicePlayer
import com.bratabex.cphone.utils.delay
import com.bratabex.cphone.utils.launch
import com.bratabex.cphone.utils.preferences
import dagger.Lazy
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import ru.teltanex.cphone.app.messages.Message
import ru.teltanex.cphone.appclient.messages.dto.MessageDto

/**
 * Parameter strings sent in session handshakes; the class body sends and compares the same values
 * as string literals, so a change here must be matched there.
 */
const val DEFAULT_GROUP = "DEFAULT_GROUP"
const val DEFAULT_API_V2 = "DEFAULT_API_V2"
const val DEFAULT = DEFAULT_API_V2
/**
 * Preference key holding the call-stream volume: initPhone applies it at call start and
 * volumeUp/volumeDown save it, both using the literal string.
 */
const val VOLUME_DYNAMIC = "VOLUME_DYNAMIC"

class CPhone(
        private val context: CPhoneApp,
        private var transport: Transport,
        private val repository: Repository,
        private val ringtone: CPRingtone
) : PhoneHandler, Phone, AudioManager.OnAudioFocusChangeListener
{
    // Values used for mode, abonentCallType and every callType argument; pickUp treats any other
    // abonentCallType as audio, and launchScreen opens no screen for it.
    companion object {
        const val CALL_TYPE_AUDIO = 0
        const val CALL_TYPE_VIDEO = 1
    }

    // Filled by appComponent.inject in init, so it must not be read before that; Lazy resolves the
    // model on its first get(), and getOwner reads the active account's login through it.
    @Inject
    lateinit var phoneModel: Lazy<PhoneModel>

    // Also injected in init; the removeUnacceptedMember extension reaches it from outside the
    // class to remove users from a chat.
    @Inject
    lateinit var chatModel: Lazy<out IChatModel>

    private val TAG = this::class.java.simpleName

    // Used by the frame callback in sessionStart: if the last received frame is this old or older,
    // outgoing frames stop and an ACTIVE call turns to CALL_ERROR.
    private val FRAME_TIMEOUT = 3 * 1000L //Таймаут 3 сек

    // Also the handshake-start timeout passed to the transport and the ringing limit for an
    // incoming call in handleIncomingCall.
    private val PENDING_TIMEOUT = 12 * 1000L //Таймаут от момента вызова до момента ответа (мс)

    // Internal so the removeUnacceptedMember extension can wait the same 30 s; also the wait in
    // pendStart and the timeout for most transport requests.
    internal val ACCEPT_TIMEOUT = 30 * 1000L

    // Guarded by its own monitor in the add/remove methods and in the state setter; the listener
    // added in init comes first, so its tones and timers run before those of listeners added
    // later.
    private val listeners = ArrayList<(OnPhoneStateData) -> Unit>()

    // A change notifies every listener synchronously on the caller's thread, in order of
    // registration, while the listeners lock is held.
    override var state = PhoneState.IDLE
        set(state) {
            Log.d(TAG, "state:$field -> $state")

            // Re-assigning the current state is ignored, so listeners, tones and timers fire only
            // on a real transition.
            if (field == state) return

            field = state

            // Logs the caller's stack at warning level for each transition; the exception is
            // created only for its trace and is never thrown.
            Log.w(TAG, "Trace state change: ", Exception())

            synchronized(listeners) {
                for (f in listeners)
                    f(OnPhoneStateData(state))
            }
        }

    // Updated with postValue by notifyMissed, so updates may come from background coroutines.
    override val onMissedCallsChanged: MutableLiveData<Int>
            = MutableLiveData()

    // A negative value means the frame-timeout check is off. sessionStart arms it when media
    // starts for a known peer, onSessionFrame refreshes it only while it is armed, and clearState
    // disarms it.
    private var lastFrameTime = -1L //Для обработки таймаута на получение кадров

    // History record of the current call, created by addLastCall or addGroupCall; setLastCallOk
    // marks it answered, and clearState stores its duration.
    private var lastCall: CPLastCall? = null
    // Video parameters of an outgoing call, reused by joinToCall when it re-sends a group
    // handshake.
    private var videoParameters: String? = null
    private var groupCall = false
    // Call type of the remote side; pickUp turns it into CALL_AUDIO or CALL_VIDEO, while mode
    // holds the local type.
    override var abonentCallType = 0
    override var groupChat: CPChat? = null
    // For group calls, the logins that have joined, starting with the owner or the chat's members;
    // null in one-to-one calls. onSessionStop ends a group call when only the owner is left.
    override var activeMembers: LinkedList<String>? = null
    private var audioFocusRequest: AudioFocusRequest? = null

    /**
     * 0 / CPhone.CALL_TYPE_AUDIO - аудиозвонок
     * 1 / CPhone.CALL_TYPE_VIDEO   - видеозвонок
     */
    override var mode = 0
    // Non-null while media runs. sessionStart creates a processor only when this is null, and
    // clearState detaches it before stopping it.
    @Volatile
    private var mediaProcessor: MediaProcessor? = null
    // Id of the chat in the current call; null means the phone is free. handleIncomingCall checks
    // it before taking a call, and most callbacks ignore messages for other chats.
    private var chatId: String? = null
    // A fresh UUID per initPhone, cleared by clearState. Delayed checks read it before waiting and
    // act only if it is unchanged, so a timer from an old call can't end a new one.
    private var callId: String? = null
    override var number: String? = null
    override var mute = false
    // Passed to MediaProcessor.start, forced on for video calls by initPhone, and read by
    // AudioDeviceListener when choosing the loudspeaker.
    override var noise = false
    override var pause = false
    override var record = false
    override var video = false
    override var backCamera = false
    // Set by handleIncomingCall and cleared by clearState. It decides whether pendStart reports
    // NOT_AVAILABLE or clears quietly, and whether stopSession declines or stops.
    private var incomingCall = false
    // Call-stream volume saved by initPhone before it applies the stored preference; -1 means
    // nothing is saved, and clearState restores it only when it is above 0.
    private var restoreVolume = -1
    // Call-stream volume read by stopSession just before it sets the stream to 0; clearState falls
    // back to it when restoreVolume isn't above 0.
    private var endStreamVolume = -1
    private var stopLast = 0L
    // Audio mode found by initPhone; clearState passes it to MediaProcessor.stop, with
    // MODE_IN_COMMUNICATION replaced by MODE_NORMAL.
    private var oldAudioMode = -1

    // UI callbacks kept here so sessionStart can hand them to a MediaProcessor created after they
    // were set; clearState drops them.
    private var onFrame: ((Bitmap, String) -> Unit)? = null
    private var onPreviewFrame: ((Bitmap) -> Unit)? = null
    private var onGroupMembersListener: ((String, Boolean) -> Unit)? = null
    override var mediaCallbackUI: ((String, Int) -> Unit)? = null
    // Registered with the AudioManager while the state isn't IDLE; see handleStateChanged.
    private var audioDeviceListener: AudioDeviceListener? = null

    private val telephonyManager: TelephonyManager

    private val audioManager: AudioManager

    private val phoneStateListener: PhoneStateListener

    // True while a cellular call rings or is off-hook; handleIncomingCall then treats the device
    // as busy.
    private var actualPhoneCall = false

    init {
        // Injection comes first, before anything that could reach phoneModel or chatModel.
        context.appComponent.inject(this)

        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        phoneStateListener = object : PhoneStateListener() {

            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                // A cellular call that rings during an app call is rejected through endCall;
                // otherwise the flag marks the device as busy for incoming app calls.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (isInCallProcess) {
                        endCall(telephonyManager)
                    } else {
                        actualPhoneCall = true
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // IDLE frees the device again, and OFFHOOK counts as busy.
                    actualPhoneCall = false
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    actualPhoneCall = true
                }
                super.onCallStateChanged(state, incomingNumber)
            }
        }

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)

        // Reacts to each state change. It rings or stops ringing, and it plays a tone or voice
        // asset for failure states before scheduling pendingIDLE. It requests voice-call focus
        // once a call is accepted or dialling, and then updates audio-device routing.
        addOnPhoneListener {
            if (this@CPhone.state == state) {
                // Seconds to wait before hanging up a failure state; it stays -1 for states that
                // need no timer. Example: BUSY plays the busy tone, and if the state is still BUSY
                // with the same callId 3 s later, hangUp clears the call.
                var pending: Long = -1
                when (it.state) {
                    PhoneState.IDLE -> playRingtone(false)
                    // Unmutes the ring stream, starts the ringtone and opens the incoming screen;
                    // an IllegalStateException from navigation is only logged, so the call keeps
                    // ringing.
                    PhoneState.INCOMING_AUDIO -> {
                        playRingtone(true)
                        try {
                            Navigator.toIncomingPhoneCallScreen(context)
                        } catch (e: IllegalStateException) {
                            Log.e(TAG, e.message, e)
                        }
                    }
                    PhoneState.INCOMING_VIDEO -> {
                        playRingtone(true)
                        try {
                            Navigator.toIncomingPhoneCallScreen(context)
                        } catch (e: IllegalStateException) {
                            Log.e(TAG, e.message, e)
                        }
                    }
                    PhoneState.ACTIVE -> {
                        playRingtone(false)
                    }
                    PhoneState.BUSY, PhoneState.DROP_CALL -> {
                        CPToneGenerator.playBusy()
                        pending = 3
                    }
                    // Plays a voice asset and ends the call 7 s later, so an outgoing call left
                    // unanswered for PENDING_TIMEOUT reaches IDLE after about 19 s.
                    PhoneState.NOT_AVAILABLE -> {
                        VoicePlayer.playVoice(CPhoneApp.context.assets
                                .openFd("abonent-vremenno-nedostupen.mp3"))
                        pending = 7
                    }
                    PhoneState.NET_ERROR -> {
                        CPToneGenerator.playError()
                        pending = 2
                    }
                    PhoneState.KEY_ERROR -> {
                        CPToneGenerator.playError()
                        pending = 2
                    }
                    PhoneState.CALL_ERROR -> {
                        CPToneGenerator.playError()
                        pending = 3
                    }
                    PhoneState.ACCEPTED -> {
                        audioManager.requestAudioFocus(this@CPhone,
                                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN)
                    }
                    // Outgoing call: takes focus and plays the ringback tone until the answer
                    // arrives or pendAccept's timeout fires.
                    PhoneState.WAIT_ANSWER -> {
                        audioManager.requestAudioFocus(this@CPhone,
                                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN)
                        CPToneGenerator.playCall()
                    }
                    else -> {
                    }
                }

                if (pending > 0) {
                    pendingIDLE(it.state, pending)
                }

                handleStateChanged(it.state)
            }
        }
    }

    //----------------------------------------------------------------------
    //region Ringtone

    private fun handleStateChanged(s: PhoneState) {
        //В IDLE отключаем audioDeviceListener, в остальных состояниях подключаем
        if (s == PhoneState.IDLE) {
            // IDLE unregisters the routing callback only if one exists, so repeated IDLE changes
            // do nothing here.
            audioDeviceListener?.let {
                audioManager.unregisterAudioDeviceCallback(it)
                audioDeviceListener = null
            }
        } else {
            // Registered once per call; with a null handler the AudioManager delivers callbacks on
            // the main looper's thread.
            if (audioDeviceListener == null) {
                val listener = AudioDeviceListener(this, audioManager)
                audioDeviceListener = listener
                audioManager.registerAudioDeviceCallback(listener, null)
            }
        }
    }

    // Only starting unmutes the ring stream, so a muted ring stream still rings; stopping leaves
    // the volume as it is.
    private fun playRingtone(en: Boolean) {
        if (en) volumeRingMute(false)
        ringtone.playRingtone(en)
    }

    // Only logs the change; the call isn't paused or rerouted when focus is lost.
    override fun onAudioFocusChange(focusChange: Int) {
        val focuses = when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> "AUDIOFOCUS_GAIN"
            AudioManager.AUDIOFOCUS_LOSS -> "AUDIOFOCUS_LOSS"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "AUDIOFOCUS_LOSS_TRANSIENT"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
            else -> ""
        }
        Log.d(TAG, "onAudioFocusChange: $focuses")
    }

    //endregion
    //----------------------------------------------------------------------
    //region Internal

    /**
     * Завершить звонок, если переход на следующее состояние не произошел в указанное время
     */
    fun pendingIDLE(state: PhoneState, delaySec: Long) {
        launch {
            // callId is read before the delay so that the check afterwards can tell whether
            // another call started meanwhile. The call is hung up only if the state is still the
            // one that scheduled the timer.
            val cid = callId
            delay(delaySec, TimeUnit.SECONDS)
            if (this@CPhone.state == state && callId == cid) hangUp()
        }
    }

    /**
     * Если не пришел ответ на вызов в течение PENDING_TIMEOUT, то абонент недоступен
     */
    fun pendAccept() {
        launch {
            // Reads the call's id before waiting 12 s; NOT_AVAILABLE then makes the listener play
            // the voice message and schedule the final hang-up.
            val cid = callId
            delay(PENDING_TIMEOUT, TimeUnit.MILLISECONDS)
            if (this@CPhone.state == PhoneState.WAIT_ANSWER && callId == cid) {
                this@CPhone.state = PhoneState.NOT_AVAILABLE
            }
        }
    }

    /**
     * Если не пришел Start/Stop в течение 30 сек. то завершить
     */
    fun pendStart() {
        launch {
            // After ACCEPTED, waits ACCEPT_TIMEOUT for the session start. An outgoing call then
            // becomes NOT_AVAILABLE, while an incoming one is cleared locally through clearState,
            // with no stop message sent to the transport.
            val cid = callId
            delay(ACCEPT_TIMEOUT, TimeUnit.MILLISECONDS)
            if (state == PhoneState.ACCEPTED && callId == cid) {
                if (!this@CPhone.incomingCall) state = PhoneState.NOT_AVAILABLE
                else clearState(chatId)
            }
        }
    }

    //Сбросить обычный телефонный вызов через скрытый ITelephony
    fun endCall(tm: TelephonyManager) {
        // Reaches TelephonyManager's non-public getITelephony by reflection on its runtime class;
        // any failure, including a missing method or denied access, is only logged, and the
        // cellular call goes on.
        try {
            val c = Class.forName(tm.javaClass.name)
            val m = c.getDeclaredMethod("getITelephony")
            m.isAccessible = true
            // silenceRinger and endCall are looked up by name as well: not every Android version
            // has them on ITelephony.
            val telephony = m.invoke(tm)
            // silenceRinger runs first; if it throws, endCall isn't reached.
            telephony.javaClass.getMethod("silenceRinger").invoke(telephony)
            telephony.javaClass.getMethod("endCall").invoke(telephony)
        } catch (e: Throwable) {
            Log.e(TAG, e.message, e)
        }
    }

    //endregion
    //----------------------------------------------------------------------
    //region PhoneListener

    override fun removeOnPhoneListener(listener: (OnPhoneStateData) -> Unit) {
        synchronized(listeners) {
            // Removal matches by equals, which for lambdas means the same instance, so callers
            // must pass the lambda they added.
            listeners.remove(listener)
        }
    }

    override fun addOnPhoneListener(listener: (OnPhoneStateData) -> Unit) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }
    //endregion
    //----------------------------------------------------------------------
    //region Api

    override fun missedCalls(): Int {
        // Passes the active account's login to the repository as it is, null included.
        return repository.getMissedCallsCount(getOwner())
    }

    fun notifyMissed() {
        // postValue lets this run on any thread; observers receive the latest count on the main
        // thread.
        onMissedCallsChanged.postValue(missedCalls())
    }

    override fun call(number: String, callType: Int) {
        // Returns only when there is neither an owner nor an active transport; either one is
        // enough to continue.
        if (getOwner() == null && !transport.isActive()) return

        // A new call is placed in a coroutine. During a call, the same number reopens the call
        // screen, and any other number is ignored.
        if (!isInCallProcess) {
            //Запустить звонок
            launch {
                callNumberAndLaunch(this@CPhone, number, callType)
            }
        } else {
            if (number == this.number && isInCallProcess) {
                //Перейти к текущему звонку
                launchScreen()
            }
        }
    }

    override fun callChat(chatId: String, callType: Int) {
        // Unlike call, this needs an active account whatever the transport's state.
        if (getOwner() == null) return

        if (!isInCallProcess) {
            //Запустить звонок
            launch {
                callChatAndLaunch(this@CPhone, chatId, callType)
            }
        } else {
            if (chatId == this.chatId && isInCallProcess) {
                //Перейти к текущему звонку
                launchScreen()
            }
        }
    }

    fun launchScreen() {
        // Picks the screen from mode; any other value opens nothing.
        when (mode) {
            CALL_TYPE_AUDIO -> Navigator.toPhoneCallScreen(context)
            CALL_TYPE_VIDEO -> Navigator.toCallVideoScreen(context)
        }
    }

    /**
     * Позвонить по Id чата
     */
    internal fun callChatId(chatId: String, callType: Int): Unit {
        Log.d(TAG, "callById(\"$chatId\", $callType")

        // A one-to-one chat is logged by its toNumber, which must be set (!!), and a group chat
        // gets a group record. An unknown chat id sets NET_ERROR without any record.
        val cpChat = chatModel.get().getChatById(chatId)

        if (cpChat != null) {
            if (!cpChat.isGroupChat()) {
                lastCall = addLastCall(cpChat.toNumber!!, true, callType)
            } else {
                lastCall = addGroupCall(cpChat, true, callType)
            }
            return callImpl(cpChat, callType)
        }
        state = PhoneState.NET_ERROR
    }

    internal suspend fun callNumber(number: String, callType: Int): Unit {
        Log.d(TAG, "callByNumber(\"$number\", $callType")

        // lookupChat needs an active account and returns the chat or null; callImpl turns null
        // into NET_ERROR.
        val cpChat = lookupChat(number)

        // The attempt is recorded before the owner check, so dialling one's own login leaves a
        // history entry but starts no session.
        lastCall = addLastCall(number, true, callType)
        val owner = getOwner()
        if (owner == null || number == owner) return

        callImpl(cpChat, callType)
    }

    // Holds the instance lock through the handshake request, so transport callbacks marked
    // @Synchronized wait until the outgoing call is set up. Without a chat or a chat id, the state
    // becomes NET_ERROR.
    @Synchronized
    private fun callImpl(cpChat: CPChat?, callType: Int): Unit {
        val chatId = cpChat?.chatId

        if (cpChat != null && chatId != null) {
            // initPhone runs first: it renews callId and sets the call volume and audio mode
            // before the WAIT_ANSWER listener starts the ringback.
            initPhone(callType)

            if (cpChat.isGroupChat()) {
                number = null

                groupCall = true
                abonentCallType = callType
                groupChat = cpChat
                activeMembers = LinkedList()
                // The owner counts as the first active member; without an account, an empty string
                // is added.
                activeMembers?.add(getOwner() ?: "")
            } else {
                groupCall = false
                groupChat = null
                number = cpChat.toNumber
                activeMembers = null
            }

            this.state = PhoneState.WAIT_ANSWER
            this.mode = callType
            this.chatId = chatId

            Log.d(TAG, "chatId:$chatId")
            // A video call sends DEFAULT_API_V2 as video parameters and an audio call sends an
            // empty string; handleIncomingCall reads an empty value as audio and DEFAULT_GROUP as
            // a group call.
            val videoParameters = when (callType) {
                CALL_TYPE_VIDEO -> "DEFAULT_API_V2"
                else -> ""
            }
            val audioParameters = if (cpChat.isGroupChat()) {
                "DEFAULT_GROUP"
            } else {
                "DEFAULT_API_V2"
            }

            this.videoParameters = videoParameters

            // A NOT_FOUND reply sets CHAT_NOT_FOUND and deletes the local chat; any other reply
            // starts the answer timeout.
            if ("NOT_FOUND" == transport
                    .sessionHandshakeStart(chatId, audioParameters, videoParameters, PENDING_TIMEOUT)) {
                this.state = PhoneState.CHAT_NOT_FOUND
                chatModel.get().deleteChat(cpChat)
            } else {
                pendAccept()
            }
            return
        }

        state = PhoneState.NET_ERROR
    }

    override fun joinToCall(chatId: String, number: String) {
        // Only for the chat of the current call: re-sends a handshake start with group audio
        // parameters and the saved video parameters.
        if (this.chatId == chatId) {
            val videoParameters = this.videoParameters
            transport.sessionHandshakeStart(chatId, "DEFAULT_GROUP",
                    videoParameters ?: "", ACCEPT_TIMEOUT)
        }
    }

    override fun inviteToGroup(number: String?, chat: CPChat?) {
        // Falls back to the current call's chat; with neither chat id, nothing happens.
        val chatId = chat?.chatId ?: this.chatId
        chatId?.let {
            val activeMembers = (chat ?: this.groupChat)?.actualMembers
            if (number != null && activeMembers != null) {
                // The invite lists the new number together with every current actual member.
                chatModel.get().inviteToChat(chatId, listOf(number, *activeMembers.toTypedArray()))
                launch {
                    // The invitee is added as inactive, and after ACCEPT_TIMEOUT
                    // removeUnacceptedMember drops them if they haven't joined. With no group chat
                    // at all, the removal step is skipped.
                    addGroupMember(chatId, number, false)
                    removeUnacceptedMember(chat ?: groupChat ?: return@launch, number, chatId)
                }
            }
        }
    }

    override fun onInvitedToGroup(chatId: String, number: String) {
        if (groupChat != null && chatId == groupChat?.chatId) {
            groupChat?.addMembers(number)
        }
    }

    // Answers only from ACCEPTED. The state follows the caller's type, while mode and the video
    // parameters follow the chosen callType: answering a video call with CALL_TYPE_AUDIO gives
    // state CALL_VIDEO, mode 0 and empty video parameters.
    @Synchronized
    override fun pickUp(callType: Int) {
        val chatId = this.chatId ?: return

        if (state == PhoneState.ACCEPTED) {
            state = when(abonentCallType) {
                CALL_TYPE_AUDIO -> PhoneState.CALL_AUDIO
                CALL_TYPE_VIDEO -> PhoneState.CALL_VIDEO
                else -> PhoneState.CALL_AUDIO
            }

            val audioParameters =  "DEFAULT_API_V2"
            val videoParameters = when (callType) {
                CALL_TYPE_VIDEO -> "DEFAULT_API_V2"
                else  -> ""
            }

            transport.sessionStart(chatId, audioParameters, videoParameters, ACCEPT_TIMEOUT)
            mode = callType
        }
    }

    // Same path as every local hang-up: stopSession tells the peer, then clearState resets the
    // phone.
    @Synchronized
    override fun hangUp() {
        stopSession(chatId)
    }

    override fun onOnlineResponse(onlineUsers: List<String>?) {
        Log.d(TAG, "onOnlineResponse(${onlineUsers?.size})")
    }

    // BUSY, DROP_CALL, NOT_AVAILABLE and the error states count as not in a call, so a new call
    // can be placed while their tones play and before pendingIDLE clears them.
    override val isInCallProcess: Boolean
        get() = state == PhoneState.ACTIVE
                || state == PhoneState.INCOMING_AUDIO
                || state == PhoneState.INCOMING_VIDEO
                || state == PhoneState.CALL_AUDIO
                || state == PhoneState.CALL_VIDEO
                || state == PhoneState.WAIT_ANSWER
                || state == PhoneState.ACCEPTED

    override val isIncomingInProcess: Boolean
        get() = incomingCall && (state == PhoneState.INCOMING_AUDIO
                || state == PhoneState.INCOMING_VIDEO
                || state == PhoneState.ACCEPTED)

    override fun onChatNotFoundMessage(chatId: String?) {
    }

    //endregion
    //----------------------------------------------------------------------
    //region PhoneHandler

    override fun onSessionHandshakeStart(chatId: String, audioParameters: String?, videoParameters: String?, originator: String?, message: Message) {
        //Игнорировать вход. звонок, инициированный самим собой
        if (originator != getOwner())
            // Handling moves to a coroutine; a null originator isn't filtered out here.
            launch {
                handleIncomingCall(chatId, audioParameters, videoParameters, originator, message)
            }
    }

    // Takes a call only when no app call is set, the audio mode is neither MODE_IN_COMMUNICATION
    // nor MODE_IN_CALL, no cellular call is active and no MediaProcessor instance exists.
    // Otherwise, a handshake for another chat is declined as BUSY and logged as missed. One for
    // the current group chat is accepted again if the sender is a member.
    @Synchronized
    private fun handleIncomingCall(chatId: String, audioParameters: String?, videoParameters: String?, originator: String?, message: Message): Unit {
        val cType = if (!videoParameters.isNullOrBlank()) CALL_TYPE_VIDEO else CALL_TYPE_AUDIO
        val nextState = if (videoParameters.isNullOrEmpty()) PhoneState.INCOMING_AUDIO else PhoneState.INCOMING_VIDEO
        val isGroupParameters = audioParameters == "DEFAULT_GROUP"

        Log.w("UM", "Incoming call. Current AudioManager mode = " + audioManager.mode)

        //Свободны?
        if (this.chatId == null && audioManager.mode != AudioManager.MODE_IN_COMMUNICATION && audioManager.mode != AudioManager.MODE_IN_CALL
                && !actualPhoneCall && MediaProcessor.instance == null) {
            initPhone(cType)

            Log.d(TAG, "incomingSessionStart(chatId:$chatId, number:$originator)")

            originator?.let {
                this.chatId = chatId

                groupCall = isGroupParameters

                incomingCall = true

                if (!groupCall) {
                    number = originator
                    groupChat = null
                    activeMembers = null
                    // A one-to-one caller that didn't send DEFAULT_API_V2 switches the transport
                    // to the old API.
                    if (!groupCall
                            && audioParameters != "DEFAULT_API_V2"
                    ) {
                        useOldApi(chatId)
                    }

                    // Logged as incoming; addLastCall raises its miss count until setLastCallOk
                    // zeroes it on answer.
                    lastCall = addLastCall(originator, false, cType)
                } else {
                    abonentCallType = cType
                    number = null
                    activeMembers = LinkedList()

                    // Members come from the stored chat, and if it has no actual members, one
                    // empty string is added. If the chat isn't found, groupChat stays null and no
                    // group record is made.
                    val groupChat = chatModel.get().getChatById(chatId, 6L)?.apply {
                        this@CPhone.lastCall = addGroupCall(this, false, cType)
                        this@CPhone.activeMembers?.addAll(actualMembers ?: listOf(""))
                    }
                    this.groupChat = groupChat
                }

                // Setting the state first makes the listener start the ringtone and the incoming
                // screen; the handshake accept is sent afterwards.
                state = nextState

                transport.sessionHandshakeAccept(chatId, audioParameters, videoParameters, ACCEPT_TIMEOUT)

                //Таймаут запроса
                launch {
                    // callId was renewed by initPhone above, so this timer belongs to this call
                    // only.
                    val cid = callId
                    delay(PENDING_TIMEOUT, TimeUnit.MILLISECONDS)
                    // The session is stopped only if the same call is still ringing, that is the
                    // live state is INCOMING_AUDIO, INCOMING_VIDEO or ACCEPTED (the handshake
                    // accept came back, not yet answered) and the callId matches.
                    if ((this@CPhone.state == PhoneState.INCOMING_AUDIO
                                    || this@CPhone.state == PhoneState.INCOMING_VIDEO
                                    || this@CPhone.state == PhoneState.ACCEPTED)
                            && cid == callId) {
                        stopSession(chatId)
                    }
                }

                return
            }

            //Нет инициатора вызова - ошибка
            state = PhoneState.CALL_ERROR
            return
        }

        //Обрабатываем параллельный вызов
        if (chatId != this.chatId) {
            originator ?: throw NullPointerException()
            addLastCall(originator, false, cType)
            transport.sessionHandshakeDecline(chatId, PhoneState.BUSY.name, ACCEPT_TIMEOUT)
            notifyMissed()
        } else {
            // Same chat with group parameters: a late member's handshake is accepted only if the
            // sender is in the chat's actual members, and anything else is ignored.
            if (chatId == this.chatId && isGroupParameters) {
                groupChat?.actualMembers.let {
                    if (it != null && it.contains(originator))
                        transport.sessionHandshakeAccept(chatId, audioParameters, videoParameters, ACCEPT_TIMEOUT)
                }
            }
        }
    }

    // Synchronized with clearState, so an accept that arrives while a call is cleared can't set
    // ACCEPTED again after IDLE.
    @Synchronized
    override fun onSessionHandshakeAccept(chatId: String, audioParameters: String?, videoParameters: String?, message: Message): Unit {
        // The ACTIVE guard keeps a late accept from pulling a running call back to ACCEPTED. A
        // one-to-one peer whose message lacks the FROM_NEW_API parameter moves the transport to
        // the old API, and pendStart then waits for the session start.
        Log.d(TAG, "onSessionHandshakeAccept(chatId:$chatId, audioParameters:$audioParameters, videoParameters:$videoParameters)")

        if (this.chatId == chatId && state != PhoneState.ACTIVE) {
            val params = (message as? MessageDto)?.otherParameters
            if (!groupCall
                    && params?.containsKey("FROM_NEW_API") != true) {
                useOldApi(chatId)
            }
            state = PhoneState.ACCEPTED

            pendStart()
        }
    }

    // If switching throws, the call is declined as CALL_ERROR with a 10000 ms timeout; the local
    // state is left as it is.
    private fun useOldApi(chatId: String): Unit {
        //Отключить поддержку нового АПИ
        try {
            transport.useOldApi()
        } catch (e: Throwable) {
            transport.sessionHandshakeDecline(chatId, PhoneState.CALL_ERROR.name, 10000)
        }
    }

    private fun isRejectOldGroupCall(audioParameters: String?): Boolean {
        return audioParameters == "DEFAULT_GROUP"
    }

    // Only declines for the current chat count. In a one-to-one call, the reason maps to the state
    // of the same name, whose listener plays the tone and schedules the hang-up; an unknown or
    // null reason goes straight to IDLE. In a group call, a decline is handled like that member's
    // stop.
    override fun onSessionHandshakeDecline(chatId: String, reason: String?, message: Message): Unit {
        Log.d(TAG, "onSessionHandshakeDecline(chatId:$chatId, reason:$reason)")

        if (this.chatId == chatId) {
            if (!groupCall) {
                state = when(reason) {
                    PhoneState.DROP_CALL.name      -> PhoneState.DROP_CALL
                    PhoneState.CALL_ERROR.name     -> PhoneState.CALL_ERROR
                    PhoneState.BUSY.name           -> PhoneState.BUSY
                    PhoneState.NOT_AVAILABLE.name  -> PhoneState.NOT_AVAILABLE
                    PhoneState.KEY_ERROR.name      -> PhoneState.KEY_ERROR
                    else                             -> PhoneState.IDLE
                }
            }
            else onSessionStop(chatId, message)
        }
    }

    override fun onSessionStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message): Unit {
        // Hands the work to a coroutine; sessionStart itself takes the instance lock.
        launch {
            sessionStart(chatId, audioParameters, videoParameters, message)
        }
    }

    // Builds media once per call: always for one-to-one, and in a group only if the owner created
    // the group or sent this start. The state turns ACTIVE before the processor exists, so
    // listeners run first. Later starts from other group members only add them as active members.
    @Synchronized
    private fun sessionStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message): Unit {
        val cType = if (videoParameters.isNullOrEmpty()) CALL_TYPE_AUDIO else CALL_TYPE_VIDEO
        val owner = getOwner()

        if (this.chatId == chatId) {
            if (mediaProcessor == null && (!groupCall || groupChat?.originator == owner
                            || message.originator == owner)) {

                Log.d(TAG, "onSessionStart(chatId:$chatId, audioParameters:$audioParameters, videoParameters:$videoParameters")

                if (!groupCall) {
                    abonentCallType = cType
                    activeMembers?.add(message.originator)
                    // A one-to-one call adopts the peer's type; the owner's own start in a group
                    // uses the type it sent.
                    initPhone(abonentCallType)
                }
                else if (message.originator == owner) {
                    mode = cType
                    initPhone(mode)
                }

                state = PhoneState.ACTIVE

                val mp = MediaProcessor(context, mode, groupCall, { frame, mp ->
                    if (this.chatId == chatId) {
                        if (lastFrameTime > 0) {
                            val delay = System.currentTimeMillis() - lastFrameTime
                            Log.i(TAG, "Session delay: $delay")
                            if (delay < FRAME_TIMEOUT)
                                transport.sessionFrame(chatId, frame)
                            else if (state == PhoneState.ACTIVE)
                                state = PhoneState.CALL_ERROR
                        }
                    } else if (this.chatId == null) {
                        mp.stop()
                    }
                }, { user, code ->
                    //99 - видео недоступно, переход в аудиорежим
                    if (code == 99) {
                        // Dropping to audio changes only the recorded types; the code is still
                        // passed on to the UI callback.
                        mode = CALL_TYPE_AUDIO
                        if (!groupCall)
                            abonentCallType = CALL_TYPE_AUDIO
                    }

                    mediaCallbackUI?.invoke(user, code)
                })
                mediaProcessor = mp

                // Hands over UI callbacks that were set before this processor existed.
                setOnFrameListener(onFrame)
                setOnPreviewFrameListener(onPreviewFrame)

                // The peer is the group's originator or the dialled number. If it is null, the
                // processor is never started and the frame timeout stays off.
                val l = when {
                    groupCall -> groupChat?.originator
                    else -> number
                }

                l?.let { originator ->
                    lastFrameTime = System.currentTimeMillis()

                    val noise = this.noise

                    // A group sends to every member except the owner, or only to the originator
                    // when the member list is missing.
                    val l1 = if (groupCall) {
                        groupChat?.allMembers?.filter { it != owner }
                                ?.toTypedArray() ?: arrayOf(originator)
                    }
                    else arrayOf(originator)
                    mp.start(noise, *l1)
                }

                // When the owner's start asked for audio while the other side's type is video,
                // local video is stopped after 2 s.
                if (message.originator == owner && abonentCallType == CALL_TYPE_VIDEO && cType == CALL_TYPE_AUDIO) {
                    launch {
                        delay(2000, TimeUnit.MILLISECONDS)
                        mp.stopVideo()
                        video = false
                    }
                }

                // Marks the record answered and sets its start time, which clearState uses for the
                // duration.
                setLastCallOk()
            }

            // Runs even when media already exists: a group member's first start message adds them
            // as active and to the media session.
            if (groupCall && owner != message.originator && chatId != null &&
                    activeMembers?.contains(message.originator) == false) {
                addGroupMember(chatId, message.originator, true)
            }
        }
    }

    // Resets the per-call flags and renews callId; noise, once on, stays on until clearState, and
    // video forces it on. The volume is saved only while restoreVolume is -1, so a second
    // initPhone for the same call, as sessionStart makes, keeps the first saved value.
    // oldAudioMode, by contrast, is read again on every run.
    private fun initPhone(mode: Int): Unit {
        record = false
        mute = false
        pause = false
        backCamera = false
        video = mode == CALL_TYPE_VIDEO
        noise = noise || video
        this.mode = mode

        // Paired with transport.simpleMode in clearState.
        transport.sessionMode()

        callId = UUID.randomUUID().toString()

        if (restoreVolume == -1) {
            // Defaults to 5, and a negative stored value leaves the volume alone. Example: with
            // the stream at 3 and the preference at 5, restoreVolume becomes 3 and the stream 5,
            // and clearState later sets 3 back.
            val volumeDynamic = preferences(context).getInt("VOLUME_DYNAMIC", 5)
            if (volumeDynamic >= 0) {
                restoreVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                //На время сеанса задать сохраненную громкость динамика звонка
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volumeDynamic, AudioManager.FLAG_VIBRATE)
            }
        }

        oldAudioMode = audioManager.mode
        // Forces normal mode on the earpiece; AudioDeviceListener may switch to the loudspeaker or
        // Bluetooth afterwards.
        audioManager.mode = AudioManager.MODE_NORMAL
        audioManager.isSpeakerphoneOn = false
    }

    override fun onKeyError(originator: String?, chatId: String?) {
        // Only for the current call. In a one-to-one call, the state turns to KEY_ERROR, which
        // plays the error tone and hangs up 2 s later, and the peer gets a KEY_ERROR decline. In a
        // group, only an active member's error is reported to the UI.
        if (isInCallProcess && this@CPhone.chatId == chatId && chatId != null && originator != null) {
            if (!groupCall) {
                state = PhoneState.KEY_ERROR
                transport.sessionHandshakeDecline(chatId, PhoneState.KEY_ERROR.name, ACCEPT_TIMEOUT)
            } else if (activeMembers?.contains(originator) == true) {
                //94 - ошибка ключа участника
                mediaCallbackUI?.invoke(originator, 94)
            }
        }
    }

    private fun __adjustStreamVolumeEx(streamType: Int, direction: Int, flags: Int): Unit {
        // Any Exception from the AudioManager is logged and swallowed, so a volume key press
        // doesn't propagate it.
        try {
            audioManager.adjustStreamVolume(streamType, direction, flags)
        } catch (e: Exception) {
            Log.e(TAG, "Couldn't set sound volume: " + e.toString())
            e.printStackTrace()
        }
    }

    override fun volumeUp(): Unit {
        // The resulting voice-call volume is saved as VOLUME_DYNAMIC, so the next call starts at
        // it.
        __adjustStreamVolumeEx(AudioManager.STREAM_VOICE_CALL
                , AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
        preferences(context)
                .edit()
                .putInt("VOLUME_DYNAMIC", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
                .apply()
    }

    override fun volumeDown(): Unit {
        __adjustStreamVolumeEx(AudioManager.STREAM_VOICE_CALL
                , AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
        preferences(context)
                .edit()
                .putInt("VOLUME_DYNAMIC", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL))
                .apply()
    }

    override fun volumeRingUp(): Unit {
        __adjustStreamVolumeEx(AudioManager.STREAM_RING
                , AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
    }

    override fun volumeRingDown(): Unit {
        __adjustStreamVolumeEx(AudioManager.STREAM_RING
                , AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
    }

    override fun volumeRingMute(en: Boolean): Unit {
        __adjustStreamVolumeEx(AudioManager.STREAM_RING
                , if (en) AudioManager.ADJUST_MUTE else AudioManager.ADJUST_UNMUTE, 0)
    }

    // Frames for other chats are dropped; the timestamp is refreshed only once sessionStart has
    // armed it.
    override fun onSessionFrame(chatId: String, originator: String, frame: ByteArray) {
        if (this.chatId == chatId) {
            if (lastFrameTime > 0)
                lastFrameTime = System.currentTimeMillis()
            mediaProcessor?.onFrame(originator, frame)
        }
    }

    override fun onSessionStop(chatId: String, message: Message): Unit {
        // The owner's own stops are ignored. A stop that arrives with no current call reaches
        // clearState, which does nothing unless the ids match.
        if (message.originator != getOwner() && (this.chatId == chatId || this.chatId == null)) {
            launch {
                if (groupCall) {
                    if (activeMembers?.contains(message.originator) == true) {
                        removeGroupMember(chatId, message.originator)
                        val activeMembers = activeMembers
                        // Ends the call when no one but the owner is left: with members [owner,
                        // A], A's stop leaves [owner] and clears the call. A stop from a
                        // non-member is ignored.
                        if (activeMembers == null || activeMembers.size == 0
                                || activeMembers.size == 1 && activeMembers.contains(getOwner()))
                            clearState(chatId)
                    }
                } else
                    clearState(chatId)
            }
        }
    }

    override fun addGroupMember(chatId: String, number: String, isActive: Boolean) {
        if (this.chatId == chatId) {
            // Only an active member joins the media session and the active list; an invited one is
            // only reported to the UI and added to the chat.
            if (isActive) {
                mediaProcessor?.addMember(number)
                activeMembers?.add(number)
            }
            onGroupMembersListener?.invoke(number, true)
            groupChat?.addMembers(number)
        }
    }

    override fun removeGroupMember(chatId: String, number: String) {
        if (this.chatId == chatId) {
            mediaProcessor?.removeMember(number)
            activeMembers?.remove(number)
            groupChat?.removeMembers(number)

            onGroupMembersListener?.invoke(number, false)
            // Removing the owner ends the whole session.
            if (number == getOwner())
                stopSession(chatId)
        }
    }

    /**
     * Клиентская обработка сброса
     */
    @Synchronized
    private fun clearState(chatId: String?): Unit {
        // Does nothing unless the id matches the current chat, so a late or duplicate stop for
        // another call is ignored; clearState(null) resets only when no chat is set.
        if (this.chatId == chatId) {
            Log.d(TAG, "onSessionStop(chatId:$chatId")
            // The duration runs from the time set by setLastCallOk, so records of calls never
            // answered aren't updated here.
            lastCall?.let {
                if (it.callOk) {
                    it.duration = (System.currentTimeMillis() - it.time)
                    repository.setLastCall(it)
                }
            }

            //Выйти из групповой конференции
            if (groupCall && chatId != null) {
                // Leaving a group call also leaves the chat and deletes the local group chat.
                transport.exitChat(chatId)
                chatModel.get().deleteChat(groupChat)
            }

            lastCall = null
            // The processor is detached before it is stopped, so onSessionFrame no longer feeds
            // it.
            val mp = mediaProcessor
            mediaProcessor = null

            CPToneGenerator.stopPlay()
            VoicePlayer.stop()
            ringtone.playRingtone(false)
            with(audioManager) {
                // Restores the volume saved by initPhone; if none was saved or it was 0, the value
                // stopSession read before muting is set back. Example: with restoreVolume -1,
                // endStreamVolume 4 and the stream muted to 0 by stopSession, the stream returns
                // to 4.
                if (restoreVolume > 0)
                    setStreamVolume(AudioManager.STREAM_VOICE_CALL, restoreVolume, AudioManager.FLAG_VIBRATE)
                else if (endStreamVolume > 0)
                    setStreamVolume(AudioManager.STREAM_VOICE_CALL, endStreamVolume, AudioManager.FLAG_VIBRATE)
                abandonAudioFocus(this@CPhone)
            }

            mp?.stop(if (oldAudioMode == AudioManager.MODE_IN_COMMUNICATION) AudioManager.MODE_NORMAL else oldAudioMode)
            // IDLE is set while chatId still holds the old chat; the listeners stop the ringtone
            // and remove the audio-device callback.
            state = PhoneState.IDLE
            transport.simpleMode()

            callId = null
            notifyMissed()

            onFrame = null
            onPreviewFrame = null
            onGroupMembersListener = null
            videoParameters = null
            incomingCall = false
            record = false
            mute = false
            pause = false
            noise = false
            video = false
            groupCall = false
            backCamera = false
            groupChat = null
            number = null
            activeMembers = null

            restoreVolume = -1
            endStreamVolume = -1

            lastFrameTime = -1L
            stopLast = 0L

            // chatId is cleared last, and that is what marks the phone free for
            // handleIncomingCall.
            this.chatId = null
        }
    }

    // Stored as well as forwarded, so a processor created later by sessionStart receives it.
    override fun setOnFrameListener(onFrame: ((Bitmap, String) -> Unit)?): Unit {
        this.onFrame = onFrame
        mediaProcessor?.setOnFrameListener(onFrame)
    }

    override fun setOnPreviewFrameListener(onFrame: ((Bitmap) -> Unit)?) {
        onPreviewFrame = onFrame
        mediaProcessor?.setOnPreviewFrameListener(onFrame)
    }

    override fun setOnGroupChangeListener(groupListener: ((String, Boolean) -> Unit)?) {
        onGroupMembersListener = groupListener
    }

    override val lastCalls: List<CPLastCall>
        get() = repository.getLastCalls(getOwner())

    override fun removeCalls(calls: List<CPLastCall>) {
        repository.removeLastCalls(calls)
    }

    override fun recordOn() {
        if (!record) {
            record = true
            // Labelled with the number, or with the group short name in group calls; the callback
            // resets record when the processor ends recording.
            mediaProcessor?.recordOn(number
                    ?: context.getString(R.string.def_group_short_name) ?: "") {
                record = false
            }
        }
    }

    override fun recordOff() {
        if (record) {
            mediaProcessor?.recordOff()
            record = false
        }
    }

    override fun stopVideo() {
        if (video) {
            mediaProcessor?.stopVideo()
            video = false
        }
    }

    override fun toAudioMode() {
        // Only stops receiving video and marks the peer as audio; the local video flag is
        // unchanged.
        abonentCallType = CALL_TYPE_AUDIO
        mediaProcessor?.receiveVideo(false)
    }

    override fun startVideo() {
        if (!video) {
            video = true
            mediaProcessor?.startVideo()
        }
    }

    override fun mute(mute: Boolean) {
        if (mute != this.mute) {
            this.mute = mute
            mediaProcessor?.setMicMuted(mute)
        }
    }

    override fun noise(noise: Boolean) {
        if (noise != this.noise) {
            this.noise = noise
            mediaProcessor?.noise(noise)
        }
    }

    override fun switchCamera(backCamera: Boolean) {
        if (backCamera != this.backCamera) {
            this.backCamera = backCamera
            mediaProcessor?.backCamera(backCamera)
        }
    }

    override fun pause(pause: Boolean) {
        if (pause != this.pause) {
            // Only the flag changes and any recording stops; the media processor isn't told.
            this.pause = pause

            if (record)
                recordOff()
        }
    }

    override fun setCallsChecked() {
        repository.setCallsChecked()
        notifyMissed()
    }

    private fun setLastCallOk() {
        // Zeroing missCount makes an answered incoming call no longer count as missed.
        lastCall?.let {
            it.callOk = true
            it.time = System.currentTimeMillis()
            it.missCount = 0
            repository.setLastCall(it)
        }
    }
    //endregion
    //----------------------------------------------------------------------
    //region Internal

    private fun stopSession(chatId: String?): Unit {
        //Прекратить сеанс связи
        with(audioManager) {
            // The current volume is kept for clearState, and the stream is set to 0, silencing the
            // call at once.
            endStreamVolume = getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, AudioManager.FLAG_VIBRATE)
        }

        chatId?.let {
            // An incoming call that is still ACCEPTED is declined as DROP_CALL; otherwise a stop
            // is sent. With a null chatId, no message is sent and only clearState runs.
            if (incomingCall && state == PhoneState.ACCEPTED)
                transport.sessionHandshakeDecline(chatId, PhoneState.DROP_CALL.name, ACCEPT_TIMEOUT)
            else
                transport.sessionStop(chatId, ACCEPT_TIMEOUT)
        }
        clearState(chatId)
    }

    // Login of the active account, or null without one.
    private fun getOwner() = phoneModel.get().activeAccount?.login

    // The history entry takes the chat's contact names as its number and is saved at once, and a
    // missing account throws. Outgoing entries start checked and incoming ones unchecked.
    private fun addGroupCall(cpChat: CPChat, outgoing: Boolean, callType: Int): CPLastCall {
        val call = CPLastCall()

        call.owner = getOwner() ?: throw Exception("Не установлен активный аккаунт")
        call.isChecked = outgoing
        call.number = cpChat.getContactNames( phoneModel.get(), false)
        call.chatId = cpChat.chatId
        call.chatIdInternal = cpChat.id
        call.missCount = 0
        call.callType = callType
        call.isOutgoing = outgoing
        repository.setLastCall(call)
        return call
    }

    private fun addLastCall(number: String, outgoing: Boolean, callType: Int): CPLastCall {
        //Входящий вызов - если номер содержит '@', обновить запись без суффикса
        if (!outgoing && number.contains("@")) {
            //Перенести старый номер в новый
            repository.getLastCall(getOwner()!!, number.removeSuffix("@xxx"), outgoing)?.let {
                // Example: an incoming 123@xxx renames an existing incoming record 123 to 123@xxx,
                // so the lookup below updates that record instead of creating a new one.
                it.number = number
                repository.setLastCall(it)
            }
        }

        //обновить или создать новый
        val call = repository.getLastCall(getOwner()!!, number, outgoing)?.apply {
            // For an existing record, callOk is reset, the time updated and the call count raised;
            // an incoming call adds one to missCount, and an outgoing one zeroes it.
            callOk = false
            updateTime()
            isChecked = outgoing
            missCount = if (!outgoing) (missCount ?: 0) + 1 else 0
            count++
            this.callType = callType
            isOutgoing = outgoing
            repository.setLastCall(this)

        } ?: CPLastCall().apply {
            // A new incoming record gets missCount + 1, which is 1 when it starts null, and it
            // counts as missed until answered.
            owner = getOwner() ?: throw Exception("Не установлен активный аккаунт")
            isChecked = outgoing
            this.number = number
            missCount = if (!outgoing) (missCount ?: 0) + 1 else 0
            this.callType = callType
            isOutgoing = outgoing
            repository.setLastCall(this)
        }

        //Исходящий вызов - обнулить пропущенные входящие от этого номера
        if (outgoing) {
            // Calling a number back clears the miss count of its incoming record.
            repository.getLastCall(getOwner()!!, number, !outgoing)?.let {
                it.missCount = 0
                repository.setLastCall(it)
            }
        }

        return call
    }

    internal suspend fun lookupChat(number: String): CPChat? {
        // Requires an active account; without one, the !! throws.
        return chatModel.get().getChat(number, getOwner()!!)
    }


    // Reroutes audio whenever outputs change. Any Bluetooth SCO or A2DP output turns SCO on and
    // the loudspeaker off. Otherwise, SCO goes off, and the loudspeaker turns on only when no
    // wired headphones or headset are present and phone.noise is true. Example: with no Bluetooth
    // and no wired device in a video call, the loudspeaker is used.
    private class AudioDeviceListener(
            val phone: CPhone
            ,val amgr: AudioManager
    ) : AudioDeviceCallback() {

        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
            updateMainAudioDevice()
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
            updateMainAudioDevice()
        }

        private fun updateMainAudioDevice() {
            val amHasExternalSpeaker = amgr.getDevices(GET_DEVICES_OUTPUTS).any {
                it.type == TYPE_BLUETOOTH_SCO ||
                        it.type == TYPE_BLUETOOTH_A2DP
            }

            if (amHasExternalSpeaker) {
                amgr.setBluetoothScoOn(true)
                amgr.setSpeakerphoneOn(false)
                Log.i("CPhone", "Switch to bluetooth speaker")
            } else {
                amgr.setBluetoothScoOn(false)
                val hasPrivateSpeaker = amgr.getDevices(GET_DEVICES_OUTPUTS).any {
                    it.type == TYPE_WIRED_HEADPHONES || it.type == TYPE_WIRED_HEADSET
                }
                amgr.setSpeakerphoneOn(!hasPrivateSpeaker && phone.noise)
                Log.i("CPhone", "Switch to internal speaker (noise: ${amgr.isSpeakerphoneOn}")
            }
        }
    }
}
