/*
 * One shared player for short voice prompts read from asset descriptors. playVoice stops whatever
 * is playing, then sets up a new MediaPlayer on the descriptor and starts it. Completion or any
 * setup error releases the player through stop. Both methods lock the object, so one call's setup
 * and another's release don't interleave.
 */
package com.bratabex.cphone.utils

import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log

/**
 * Plays one voice prompt at a time (such as "subscriber unavailable") in the call's audio stream.
 */
object VoicePlayer {
    /**
     * The prompt playing now, or null when idle.
     */
    private var player: MediaPlayer? = null

    @Synchronized
    fun playVoice(afd: AssetFileDescriptor) {
        stop()
        try {
            player = MediaPlayer().apply {
                setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                // The descriptor is closed right after setDataSource, whether that call succeeds
                // or throws.
                afd.use { setDataSource(it.fileDescriptor, it.startOffset, it.length) }
                // Releases the player once the prompt ends, so a finished prompt holds no player.
                setOnCompletionListener { stop() }
                // Synchronous prepare, so playVoice returns only after playback has started or
                // failed.
                prepare()
                start()
            }
        } catch (e: Exception) {
            // A prompt that can't be played is only logged: the call goes on without it.
            Log.e("VoicePlayer", e.message, e)
            stop()
        }
    }

    @Synchronized
    fun stop() {
        // release frees the player. Setting the field to null makes a later stop do nothing.
        player?.release()
        player = null
    }
}
