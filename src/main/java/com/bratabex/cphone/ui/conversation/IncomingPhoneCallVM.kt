/*
 * View model for the incoming-call screen: it turns phone state changes into status text and
 * navigation, and turns button clicks into hang-up or answer calls. At construction it runs load()
 * and then registers a listener that forwards every reported state to setState. setState writes
 * callState and navigateTo inside launch(UI), and posts Back for IDLE, ACTIVE and HANG_UP. Clicks
 * call hangUp or pickUp with a media code and request the matching call screen. onCleared removes
 * the listener so that a cleared view model gets no more states.
 */
package com.bratabex.cphone.ui.conversation

import android.util.Log
import android.view.View
import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.R
import com.bratabex.cphone.model.OnPhoneStateData
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.model.PhoneState
import com.bratabex.cphone.ui.NavigatorTarget
import com.bratabex.cphone.utils.UI
import com.bratabex.cphone.utils.getResourceString
import com.bratabex.cphone.utils.launch
import javax.inject.Inject
import kotlinx.coroutines.launch

class IncomingPhoneCallVM @Inject constructor(
    model: PhoneModel,
    phone: Phone
) : CallVM(model, phone) {
    val TAG = javaClass.simpleName

    /**
     * Kept in a field so that the very same lambda instance given to addOnPhoneListener can be
     * passed to removeOnPhoneListener in onCleared.
     */
    private val listener: (OnPhoneStateData) -> Unit
            = { data -> setState(data.state) }
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so listener must be
     * declared above this block or a null would be registered.
     */
    init {
        load()
        phone.addOnPhoneListener(listener)
    }

    override fun setState(state: PhoneState) {
        Log.d(TAG, "setState:$state")
        // Every write to callState and navigateTo in setState happens inside this UI launch,
        // whatever thread reported the state.
        launch(UI) {
            when(state) {
                PhoneState.IDLE -> {
                    callState.set(getResourceString(R.string.waiting))
                    // Only IDLE, ACTIVE and HANG_UP close the screen; every other handled state
                    // just changes the status text.
                    navigateTo.value = NavigatorTarget.Back
                }

                // Both outgoing call states show the same do_connect text, so audio and video
                // cannot be told apart here.
                PhoneState.CALL_AUDIO -> {
                    callState.set(getResourceString(R.string.do_connect))
                }
                PhoneState.CALL_VIDEO -> {
                    callState.set(getResourceString(R.string.do_connect))
                }

                PhoneState.INCOMING_AUDIO -> {
                    callState.set(getResourceString(R.string.incoming_audio))
                }
                PhoneState.INCOMING_VIDEO -> {
                    callState.set(getResourceString(R.string.incoming_video))
                }
                // An incoming call rings on in ACCEPTED once its own accept has come back
                PhoneState.ACCEPTED -> {
                    // phone.video is read when the state arrives; for example, video true shows
                    // incoming_video.
                    callState.set(getResourceString(if (phone.video) R.string.incoming_video else R.string.incoming_audio))
                }

                PhoneState.ACTIVE -> {
                    callState.set(getResourceString(R.string.is_active))
                    navigateTo.value = NavigatorTarget.Back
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
                    callState.set(getResourceString(R.string.not_available))
                }

                PhoneState.NET_ERROR -> {
                    callState.set(getResourceString(R.string.net_error))
                }

                PhoneState.KEY_ERROR -> {
                    callState.set(getResourceString(R.string.key_error))
                }

                PhoneState.CALL_ERROR -> {
                    callState.set(getResourceString(R.string.link_error))
                }

                else -> {}
            }
        }
    }

    override fun onPhoneClick(view: View?) {
        val id = view?.getId() ?: 0
        // Phone calls run in this outer launch, while each navigation change is posted separately
        // through launch(UI).
        launch {
            Log.d(TAG, "onPhoneClick(${CPhoneApp.context.resources.getResourceName(id)})")
            when(id) {
                R.id.hang_up -> {
                    // Back is posted right after hangUp without waiting for HANG_UP; if that state
                    // arrives, setState posts Back a second time.
                    phone.hangUp()
                    launch(UI) {
                        navigateTo.value = NavigatorTarget.Back
                    }
                }
                com.messenger.strim.R.id.primary_call -> {
                    // pickUp(0) answers with audio and pickUp(1) with video; the primary button
                    // keeps the media type of the incoming call. Each branch asks for the call
                    // screen before answering, so the Back that ACTIVE posts always comes after it.
                    if(!phone.video) {
                        launch(UI) {
                            // A null groupChat picks the one-to-one audio or video screen, and any
                            // group call goes to CallGroupScreen whatever its media type.
                            navigateTo.value = if(phone.groupChat== null) NavigatorTarget.CallAudioScreen else NavigatorTarget.CallGroupScreen
                        }
                        phone.pickUp(0)
                    } else {
                        launch(UI) {
                            navigateTo.value = if(phone.groupChat== null) NavigatorTarget.CallVideoScreen else NavigatorTarget.CallGroupScreen
                        }
                        phone.pickUp(1)
                    }
                }
                com.messenger.strim.R.id.secondary_call -> {
                    // answers with the media type opposite to the incoming call
                    if(phone.video) {
                        // Example: an incoming video call with phone.video true opens the audio
                        // screen and answers with pickUp(0).
                        launch(UI) {
                            navigateTo.value = if(phone.groupChat== null) NavigatorTarget.CallAudioScreen else NavigatorTarget.CallGroupScreen
                        }
                        phone.pickUp(0)
                    } else {
                        launch(UI) {
                            navigateTo.value = if(phone.groupChat== null) NavigatorTarget.CallVideoScreen else NavigatorTarget.CallGroupScreen
                        }
                        phone.pickUp(1)
                    }
                }
                else -> {
                    // Any other clicked id answers with audio, the same as the primary button on
                    // an audio call.
                    launch(UI) {
                        navigateTo.value = if(phone.groupChat== null) NavigatorTarget.CallAudioScreen else NavigatorTarget.CallGroupScreen
                    }
                    phone.pickUp(0)
                }
            }
        }
    }

    override fun onCleared() {
        // Removing the listener first ensures setState is not called through it after this view
        // model is cleared.
        phone.removeOnPhoneListener(listener)
        super.onCleared()
    }

}
