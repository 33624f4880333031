package com.bratabex.cphone.ui.conversation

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
import com.bratabex.cphone.utils.VoicePlayer

import javax.inject.Inject

class PhoneCallVM @Inject constructor(model: PhoneModel, phone: Phone) :
    CallVM(model, phone) {

  private val TAG = this.javaClass.simpleName
  var callType = 0
  internal var showMessageR = MutableLiveData<Int>()
  internal val playSignal = MutableLiveData<PhoneState>()

  val listener: (OnPhoneStateData) -> Unit = {
    val state = it.state
    setState(state)
  }

  init {
    load()
    phone.addOnPhoneListener(listener)
  }

  override fun setState(state: PhoneState) {
    Log.d(TAG, "setState:" + state)
    // Phone listeners may fire off the main thread; the observable fields and setValue calls below
    // must run on the UI context.
    launch(getUI()) {
      if (state == PhoneState.ACTIVE)
        // Only ACTIVE sets the active flag; every other state clears it, so leaving ACTIVE for any
        // state resets it.
        isActiveCall.set(true)
      else
        isActiveCall.set(false)
      when (state) {
        PhoneState.IDLE -> {
          CPToneGenerator.stopPlay()

          // IDLE ends the call, so the ringback tone stops before the screen is popped.
          navigateTo.value = NavigatorTarget.Back
        }
        PhoneState.CALL_AUDIO -> {
          callState.set(getResourceString(R.string.do_connect))
        }
        PhoneState.CALL_VIDEO -> {
          this@PhoneCallVM.callState.set(getResourceString(R.string.do_connect))
        }
        PhoneState.WAIT_ANSWER -> {
          this@PhoneCallVM.callState.set(getResourceString(R.string.wait))

        }
        PhoneState.ACTIVE -> {

          CPToneGenerator.stopPlay()

          // A group chat takes precedence over the call type; only a non-group call with type 0
          // stays on this screen as audio.
          if (phone.groupChat != null) {
            // postValue is used here although on UI, so the switch is delivered after this update
            // completes.
            navigateTo.postValue(NavigatorTarget.CallGroupScreen)
          } else if (phone.getAbonentCallType() == 0) {
            callState.set(getResourceString(R.string.is_active))
          } else {
            navigateTo.postValue(NavigatorTarget.CallVideoScreen)
          }
        }
        PhoneState.BUSY -> {
          this@PhoneCallVM.callState.set(getResourceString(R.string.busy))
        }
        PhoneState.DROP_CALL -> {
          this@PhoneCallVM.callState.set(getResourceString(R.string.drop_call))
        }
        PhoneState.HANG_UP -> {
          this@PhoneCallVM.callState.set(getResourceString(R.string.completed))
        }
        PhoneState.NOT_AVAILABLE -> {
          playSignal.value = PhoneState.NOT_AVAILABLE
          this@PhoneCallVM.callState.set(getResourceString(R.string.not_available))
        }
        PhoneState.NET_ERROR -> {
          this@PhoneCallVM.callState.set(getResourceString(R.string.net_error))
          showMessageR.value = R.string.net_error
        }
        PhoneState.KEY_ERROR -> {
          this@PhoneCallVM.callState.set(getResourceString(R.string.key_error))
          showMessageR.value = R.string.key_error
        }
        PhoneState.CALL_ERROR -> {
          this@PhoneCallVM.callState.set(getResourceString(R.string.link_error))
          showMessageR.value = R.string.link_error
        }
        else -> {
        }
      }
    }
  }


  override fun onPhoneClick(view: View?) {
    // A null view maps to id 0, which matches no branch, so the click is ignored.
    val id = view?.id ?: 0
    Log.d(TAG, "onPhoneClick(${CPhoneApp.context.resources.getResourceName(id)})")
    launch {
      when (id) {
        R.id.hang_up -> {
          Log.d(TAG, "hang_up")
          // Navigation is pushed before hangUp so the screen leaves even if hangUp blocks or
          // fails.
          pushTarget(NavigatorTarget.Back)
          phone.hangUp()
        }
        R.id.video_call -> {
          Log.d(TAG, "video_call")
          // Video is started before navigating so the video screen opens with a running stream.
          phone.startVideo()
          pushTarget(NavigatorTarget.CallVideoScreen)
        }
        else -> {
        }
      }
    }
  }

  fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    val id = buttonView.id
    launch {
      when (id) {
        R.id.mute -> {
          phone.mute(isChecked)
          Log.d(TAG, "mute")

        }
        R.id.noise -> {
          phone.noise(isChecked)
          Log.d(TAG, "noise")
        }
        R.id.record -> {
          Log.d(TAG, "record:$isChecked")
          if (isChecked)
            phone.recordOn()
          else
            phone.recordOff()
        }
      }
    }
  }

  override fun onCleared() {
    // The listener must be removed here, or the phone keeps a reference to this cleared model and
    // keeps calling setState.
    phone.removeOnPhoneListener(listener)
    VoicePlayer.stop()
    super.onCleared()
  }

}
