package com.bratabex.cphone.ui.conversation

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import androidx.lifecycle.MutableLiveData
import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.R
import com.bratabex.cphone.model.OnPhoneStateData
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.model.PhoneState
import com.bratabex.cphone.ui.NavigatorTarget
import com.bratabex.cphone.utils.getResourceString
import com.bratabex.cphone.utils.launch
import com.bratabex.cphone.utils.ui
import javax.inject.Inject

class GroupCallVM @Inject constructor(
    model: PhoneModel,
    phone: Phone) : CallVM(model, phone) {

    private val TAG = javaClass.simpleName
    internal var onPersonAdded: ((String, Boolean) -> Unit)? = null
    internal var onPersonRemoved: ((String) -> Unit)? = null
    internal var showMessageR = MutableLiveData<Int>()
    internal val playSignal = MutableLiveData<PhoneState>()
    internal val senderVideo = MutableLiveData<Pair<String?, Int>>()


    val listener = { stateData: OnPhoneStateData ->
        setState(stateData.state)
    }

    /**
     * Group membership changes arrive from the phone layer; they are posted to the UI thread so
     * the add and remove callbacks always run on the main thread.
     */
    val groupListener: (String, Boolean) -> Unit = { number: String, isAdd: Boolean ->
        launch(ui) {
            // A new person is reported together with whether the phone already lists them as an
            // active member; a null member list counts as not active.
            if (isAdd) onPersonAdded?.invoke(number, phone.getActiveMembers()?.contains(number) ?: false)
            else onPersonRemoved?.invoke(number)
        }
    }


    init {
        phone.addOnPhoneListener(listener)
        phone.setOnGroupChangeListener(groupListener)
    }


    fun initPersons() {
        phone.groupChat?.actualMembers?.forEach {
            // The signed-in account is skipped so the local user never appears in the member list;
            // if the group or its member list is null, nothing is added.
            if (it != model.activeAccount?.login) onPersonAdded?.invoke(it, phone.getActiveMembers()?.contains(it) ?: false)
        }
    }


    override fun onPhoneClick(v: View?) {
        val id = v?.id ?: 0
        Log.d(TAG, "onPhoneClick(${CPhoneApp.context.resources.getResourceName(id)})")
        launch {
            when(id) {
                R.id.to_audio_format -> {
                    video.set(false)
                    phone.toAudioMode()
                    phone.stopVideo()
                    pushTarget(NavigatorTarget.CallAudioScreen)
                    Log.d(TAG, "to_audio_format")
                }
                R.id.hang_up -> {
                    Log.d(TAG, "hang_up")
                    // Navigation is pushed before hangUp, so the screen leaves even if hangUp
                    // takes time.
                    pushTarget(NavigatorTarget.Back)
                    phone.hangUp()
                }

            }
        }
    }

    override fun mediaCallback(number: String, action: Int) {
        launch(ui) {
            senderVideo.value = number to action
        }
    }


    fun videoStop() {
        // Sender number is null here to mark the local video; 96 is the action code this class
        // posts when the local video stops.
        launch(ui) { senderVideo.value = null to 96 }
        phone.stopVideo()
    }

    fun videoStart() {
        // Same convention as videoStop: a null sender with 95 is posted when the local video
        // starts.
        launch(ui) { senderVideo.value = null to 95 }
        phone.startVideo()
    }

    fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val id = buttonView.id
        launch {
            when(id) {
                R.id.noise -> {
                    phone.noise(isChecked)
                    Log.d(TAG, "noise")
                }
                R.id.mute -> {
                    phone.mute(isChecked)
                    Log.d(TAG, "mute")
                }
                com.messenger.strim.R.id.mute_video -> {
                    // A checked mute_video means video is off, so video is set to the inverse of
                    // isChecked.
                    if (isChecked) videoStop() else videoStart()
                    video.set(!isChecked)
                    Log.d(TAG, "mute_video:$isChecked")
                }
                com.messenger.strim.R.id.switch_camera -> {
                    phone.switchCamera(isChecked)
                    Log.d(TAG, "switchCamera")
                }
            }
        }
    }


    override fun setState(state: PhoneState) {
        Log.d(TAG, "setState:$state")
        launch(ui) {
            // Any state other than ACTIVE clears the active-call flag, so errors and hang up also
            // reset it.
            if (state == PhoneState.ACTIVE) { isActiveCall.set(true) } else { isActiveCall.set(false)}
            when (state) {
                PhoneState.CALL_AUDIO ->  { callState.set(getResourceString(R.string.do_connect)) }
                PhoneState.CALL_VIDEO ->  { callState.set(getResourceString(R.string.do_connect)) }
                PhoneState.WAIT_ANSWER -> { callState.set(getResourceString(R.string.do_connect)) }
                // On hang up the screen goes back after the completed text is shown; IDLE goes
                // back without changing the text.
                PhoneState.HANG_UP ->     { callState.set(getResourceString(R.string.completed)); navigateTo.value = NavigatorTarget.Back }
                PhoneState.IDLE ->        { navigateTo.value = NavigatorTarget.Back }
                PhoneState.ACTIVE ->      { callState.set(getResourceString(R.string.is_active)) }
                PhoneState.BUSY ->        { callState.set(getResourceString(R.string.busy)) }
                // Only NOT_AVAILABLE posts to playSignal, which lets the screen play a signal for
                // that case alone.
                PhoneState.NOT_AVAILABLE -> { playSignal.value = state; callState.set(getResourceString(R.string.not_available))}
                PhoneState.DROP_CALL ->   { callState.set(getResourceString(R.string.drop_call)) }
                PhoneState.CALL_ERROR ->  { callState.set(getResourceString(R.string.link_error)); showMessageR.value = R.string.link_error }
                PhoneState.KEY_ERROR ->   { callState.set(getResourceString(R.string.key_error)); showMessageR.value = R.string.key_error }
                PhoneState.NET_ERROR ->   { callState.set(getResourceString(R.string.net_error)); showMessageR.value = R.string.net_error }
                else -> {}
            }
        }
    }

    var onFrameListener: ((Bitmap, String) -> Unit)? = null
        set(onFrame) { field = onFrame; phone.setOnFrameListener(onFrame) }

    var onPreviewFrameListener: ((Bitmap) -> Unit)? = null
        set(onFrame) { field = onFrame; phone.setOnPreviewFrameListener(onFrame) }

    /**
     * The listeners are detached so the phone no longer calls back into this cleared model. The
     * group change listener is left set.
     */
    override fun onCleared() {
        phone.removeOnPhoneListener(listener)
        phone.setOnFrameListener(null)
        phone.setOnPreviewFrameListener(null)
        super.onCleared()
    }


    fun inviteNumber(number: String?) {
        phone.inviteToGroup(number)
    }

    fun mode() = phone.getMode()

    fun abonentMode() = phone.getAbonentCallType()

    /**
     * The user is master when the group originator matches the active login; if both are null this
     * is also true.
     */
    val isMaster get() = phone.groupChat?.originator == model.activeAccount?.login

}
