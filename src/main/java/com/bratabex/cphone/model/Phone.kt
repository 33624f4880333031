/*
 * Declares call control: placing, answering and ending calls, ring and call volume, recording,
 * mute, pause, speaker, video and camera. It also covers group calls and the call history with
 * missed-call counts. State changes reach listeners added with addOnPhoneListener as
 * OnPhoneStateData. Several settings appear both as a property and as a same-named setter
 * function.
 */
package com.bratabex.cphone.model

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPLastCall
import java.util.LinkedList

interface Phone {
    fun call(number: String, callType: Int)
    var state: PhoneState
    val isIncomingInProcess: Boolean
    fun pickUp(callType: Int)
    fun hangUp()
    fun switchCamera(backCamera: Boolean)
    fun volumeDown()
    fun volumeUp()
    fun volumeRingUp()
    fun volumeRingDown()
    fun volumeRingMute(en: Boolean)
    fun recordOn()
    fun recordOff()
    fun addOnPhoneListener(listener: (OnPhoneStateData) -> Unit)
    fun removeOnPhoneListener(listener: (OnPhoneStateData) -> Unit)

    /**
     * These listener types match MediaProcessor's setOnFrameListener and
     * setOnPreviewFrameListener: decoded bitmaps with a member number, and local preview bitmaps.
     */
    fun setOnFrameListener(onFrame: ((Bitmap, String) -> Unit)?)
    fun setOnPreviewFrameListener(onFrame: ((Bitmap) -> Unit)?)
    /**
     * Same shape as MediaProcessor.mediaCallback: a number and a control frame type.
     */
    var mediaCallbackUI: ((String, Int) -> Unit)?

    fun toAudioMode()
    fun startVideo()
    fun stopVideo()

    var backCamera: Boolean

    var record: Boolean
    var mode: Int
    var mute: Boolean
    fun mute(mute: Boolean)
    var pause: Boolean
    fun pause(pause: Boolean)
    var video: Boolean
    var noise: Boolean
    fun noise(noise: Boolean)
    val number: String?
    val isInCallProcess: Boolean
    fun joinToCall(chatId: String, number: String)

    //GROUP
    var abonentCallType: Int

    var groupChat: CPChat?
    var activeMembers: LinkedList<String>?
    fun onInvitedToGroup(chatId: String, number: String)
    fun callChat(chatId: String, callType: Int)
    fun addGroupMember(chatId: String, number: String, isActive: Boolean)
    fun removeGroupMember(chatId: String, number: String)
    fun inviteToGroup(number: String?, chat: CPChat? = null)
    fun setOnGroupChangeListener(groupListener: ((String, Boolean) -> Unit)?)

    fun onKeyError(originator: String?, chatId: String?)
    val lastCalls: List<CPLastCall>
    fun setCallsChecked()
    val onMissedCallsChanged: LiveData<Int>
    fun missedCalls(): Int
    fun removeCalls(calls: List<CPLastCall>)
}
