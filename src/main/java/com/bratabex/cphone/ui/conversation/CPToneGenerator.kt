/*
 * Plays call progress tones on one shared ToneGenerator on the voice call stream at volume 75;
 * each play method starts its tone, then starts waiter, whose callback stopPlay stops both the
 * tone and the waiter.
 */
package com.bratabex.cphone.ui.conversation

import android.media.AudioManager
import android.media.ToneGenerator

object CPToneGenerator {
    private val waiter = Waiter { stopPlay() }
    private var generator = ToneGenerator(AudioManager.STREAM_VOICE_CALL, 75)

    fun playBusy() {
        startTone(ToneGenerator.TONE_SUP_BUSY)
    }

    fun playError() {
        startTone(ToneGenerator.TONE_SUP_ERROR)
    }

    fun playHungUp() {
        startTone(88)
    }

    private fun startTone(toneType: Int) {
        generator.startTone(toneType)
        waiter.start()
    }

    fun playCall() {
        startTone(ToneGenerator.TONE_SUP_RINGTONE)
    }

    fun playWaitConnection() {
        startTone(ToneGenerator.TONE_SUP_CALL_WAITING)
    }

    fun stopPlay() {
        try {
            generator.stopTone()
            waiter.stop()
        } catch (e: RuntimeException) {}
    }
}
