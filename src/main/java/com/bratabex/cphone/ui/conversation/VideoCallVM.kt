/*
 * Drives a video call screen by turning phone state changes into a status string, a navigation
 * target or a message for the UI, and by passing button clicks and toggle changes to the phone.
 * The constructor registers listener, which sends every state change to setState. setState and
 * mediaCallback set their LiveData and observable values inside launch(getUI()). The frame
 * listeners go straight through to phone. onCleared undoes the registration made in init and
 * clears both frame listeners.
 */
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
import com.bratabex.cphone.utils.getUI
import com.bratabex.cphone.utils.launch

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * View Model VideoCallScreen
 */


class VideoCallVM @Inject constructor(
    model: PhoneModel,
    phone: Phone
) : CallVM(model, phone) {
    val TAG = javaClass.simpleName
    internal var showMessageR = MutableLiveData<Int>()        // показать сообщение (ID строки)
    internal val playSignal = MutableLiveData<PhoneState>()   // проиграть сигнал (не доступно)
    internal val senderVideo = MutableLiveData<Int>()        // состояние видеопотока (код)
    /**
     * Kept as a single stored instance so that onCleared can pass the same object to
     * removeOnPhoneListener.
     */
    val listener: (OnPhoneStateData) -> Unit = {
        setState(it.state)
    }


    init {
        load()
        // Registered at construction, so state updates reach setState for as long as the view
        // model lives.
        phone.addOnPhoneListener(listener)
    }

    /**
     * Клики по элементам
     */
    override fun onPhoneClick(view: View?) {
        // A null view gives id 0, which matches no branch of the when below.
        val id = view?.id ?: 0
        Log.d(TAG, "onPhoneClick(" + CPhoneApp.context.resources.getResourceName(id) + ")")
        launch {
            when (id) {
                R.id.to_audio_format -> {
                    // The video flag is cleared first, then the phone switches to audio mode and
                    // stops video, and only then does the screen navigate to the audio call
                    // screen.
                    video.set(false)
                    phone.toAudioMode()
                    phone.stopVideo()
                    pushTarget(NavigatorTarget.CallAudioScreen)
                    Log.d(TAG, "to_audio_format")
                }
                R.id.hang_up -> {
                    Log.d(TAG, "hang_up")
                    // The Back target is pushed before hangUp runs, inside the same coroutine.
                    pushTarget(NavigatorTarget.Back)
                    phone.hangUp()
                }
            }
        }
    }

    /**
     * установка и сброс состояния переключателей
     */
    fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val viewId = buttonView.id
        launch {
            when (viewId) {
                R.id.mute -> {
                    phone.mute(isChecked)
                    Log.d(TAG, "mute")
                }
                com.messenger.strim.R.id.mute_video -> {
                    // A checked toggle means video is muted. It posts 96 to senderVideo on the UI
                    // dispatcher and stops video, while unchecked posts 95 and starts video; video
                    // always holds the opposite of isChecked.
                    if (isChecked) {   // video off
                        launch(getUI()) { senderVideo.value = 96 }
                        phone.stopVideo()
                    } else {
                        launch(getUI()) { senderVideo.value = 95 }
                        phone.startVideo()
                    }
                    video.set(!isChecked)
                    Log.d(TAG, "mute_video:${isChecked}")
                }
                com.messenger.strim.R.id.switch_camera -> {
                    phone.switchCamera(isChecked)
                    Log.d(TAG, "switchCamera")
                }
            }
        }
    }


    /**
     * Code 99 switches the phone to audio mode and navigates to the audio screen. Any other code
     * is posted unchanged to senderVideo, the same LiveData the mute_video toggle writes to.
     */
    override fun mediaCallback(number: String, code: Int) {
        launch(getUI()) {
            if (code == 99) {
                phone.toAudioMode()
                pushTarget(NavigatorTarget.CallAudioScreen)
            } else {
                senderVideo.value = code
            }
        }
    }

    override fun setState(state: PhoneState) {
        Log.d(TAG, "setState:" + state)
        launch(getUI()) {
            // isActiveCall is true only for ACTIVE and is reset for every other state, including
            // those that fall to else.
            if (state == PhoneState.ACTIVE) isActiveCall.set(true)
            else isActiveCall.set(false)

            // For example, BUSY only sets the busy text, HANG_UP sets the completed text and
            // navigates back, and IDLE navigates back without touching callState.
            when (state) {
                PhoneState.IDLE -> {
                    navigateTo.value = NavigatorTarget.Back
                }
                PhoneState.CALL_AUDIO -> {
                    callState.set(getResourceString(R.string.do_connect))
                }
                PhoneState.CALL_VIDEO -> {
                    callState.set(getResourceString(R.string.do_connect))
                }
                PhoneState.WAIT_ANSWER -> {
                    callState.set(getResourceString(R.string.do_connect))
                }
                PhoneState.ACTIVE -> {
                    callState.set(getResourceString(R.string.is_active))
                }
                PhoneState.BUSY -> {
                    callState.set(getResourceString(R.string.busy))
                }
                PhoneState.DROP_CALL -> {
                    callState.set(getResourceString(R.string.drop_call))
                }
                PhoneState.HANG_UP -> {
                    callState.set(getResourceString(R.string.completed))
                    navigateTo.value = NavigatorTarget.Back
                }
                PhoneState.NOT_AVAILABLE -> {
                    // NOT_AVAILABLE also posts the state to playSignal, so the screen can react
                    // beyond showing the text.
                    playSignal.value = PhoneState.NOT_AVAILABLE
                    callState.set(getResourceString(R.string.not_available))
                } ////////////// ALARMS ///////////////
                PhoneState.NET_ERROR -> {
                    callState.set(getResourceString(R.string.net_error))
                    // The error states both set the status text and post the same string ID to
                    // showMessageR, so that a separate message is shown.
                    showMessageR.value = R.string.net_error
                }
                PhoneState.KEY_ERROR -> {
                    callState.set(getResourceString(R.string.key_error))
                    showMessageR.value = R.string.key_error
                }
                PhoneState.CALL_ERROR -> {
                    callState.set(getResourceString(R.string.link_error))
                    showMessageR.value = R.string.link_error
                }
                else -> {}
            }
        }
    }

    /**
     * A null argument is passed through, which is how onCleared detaches the remote frame
     * callback.
     */
    fun setOnFrameListener(onFrame: ((Bitmap, String) -> Unit)?) {
        phone.setOnFrameListener(onFrame)
    }

    fun setOnPreviewFrameListener(onFrame: ((Bitmap) -> Unit)?){
        phone.setOnPreviewFrameListener(onFrame)
    }


    override fun onCleared() {
        // Detaches everything registered with phone before the base class cleanup runs.
        phone.removeOnPhoneListener(listener)
        phone.setOnFrameListener(null)
        phone.setOnPreviewFrameListener(null)
        super.onCleared()
    }
}
