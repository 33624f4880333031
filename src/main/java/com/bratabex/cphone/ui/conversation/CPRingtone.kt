/*
 * Plays call and notification alerts according to the device ringer mode: silent gives nothing,
 * vibrate gives vibration only, normal gives vibration and sound. playRingtone(true) releases any
 * previous player and vibration, then starts a repeating vibration and a looping player on the
 * default ringtone, kept in mp until playRingtone(false) releases it. playNotify plays the default
 * notification sound once, with a short vibration, on a separate player that releases itself on
 * completion. initPlayer returns players unprepared, and they are started through start(), which
 * prepares them asynchronously.
 */
package com.bratabex.cphone.ui.conversation

import android.annotation.TargetApi
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Vibrator

import java.io.IOException

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import org.jetbrains.anko.warn

class CPRingtone(val context: Context) : AnkoLogger {
    /**
     * The looping ringtone player owned by playRingtone; players built by playNotify are never
     * stored here.
     */
    private var mp: MediaPlayer? = null
    private var defaultRingtoneUri = RingtoneManager
            .getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
    private val notificationSound = RingtoneManager
            .getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION)
    private val vib =  context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    private var am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @TargetApi(28)
    @Throws(IOException::class)
    fun initPlayer(loop: Boolean, uri: Uri): MediaPlayer {
        val mp = MediaPlayer()
        mp.setDataSource(context, uri)
        mp.setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setLegacyStreamType(AudioManager.STREAM_RING)
                .build())
        mp.isLooping = loop
        // Speakerphone is switched off each time a player is built.
        am.isSpeakerphoneOn = false
        return mp
    }

    /**
     * Synchronized so ringtone start and stop requests run one at a time against mp.
     */
    @Synchronized
    @Suppress("DEPRECATION")
    fun playRingtone(play: Boolean) {
        if (play) {
            release(mp)

            var vibe = false
            var sound = false
            when (am.ringerMode) {
                AudioManager.RINGER_MODE_SILENT -> {
                }
                AudioManager.RINGER_MODE_VIBRATE -> vibe = true
                AudioManager.RINGER_MODE_NORMAL -> {
                    vibe = true
                    sound = true
                }
            }
            try {
                // The pattern alternates off and on times: wait 750 ms, vibrate 1000 ms, and
                // repeat index 0 loops it until vib.cancel() in release.
                if (vibe) vib.vibrate(longArrayOf(750L, 1000L), 0)
                if (sound) {
                    info("play ringtone with uri: $defaultRingtoneUri")
                    val player = initPlayer(true, defaultRingtoneUri)
                    start(player)
                    mp = player
                }
            } catch (e: Throwable) {
                // Any failure, such as a bad URI in setDataSource, is only logged.
                error(e.message, e)
            }
        } else {
            release(mp)
            mp = null
        }
    }

    private fun start(mp: MediaPlayer?) {
        var tryPlay = false
        try {
            if (mp != null) {
                // If prepareAsync throws, for example because the player is already prepared, the
                // catch starts playback directly instead.
                mp.prepareAsync()
                tryPlay = true
            } else tryPlay = true
        } catch (e: Throwable) {
            mp?.start()
            tryPlay = false
        }

        // tryPlay is true when prepareAsync was issued or there is no player; it only drives this
        // log line.
        if (tryPlay) info("MediaPlayer.create return in not prepared state")

        // Playback starts here once asynchronous preparation finishes; the isPlaying check avoids
        // starting a second time.
        mp?.setOnPreparedListener {
            if (!it.isPlaying) {
                try { it.start() } catch (e: Throwable) { warn(e.message, e) }
            }
        }
    }

    private fun release(mp: MediaPlayer?) {
        try {
            mp?.stop()
            mp?.release()
        } catch (e: Throwable) {
            error(e.message, e)
        }

        try {
            // Cancelled in its own try so a failing stop or release of the player still stops
            // vibration.
            vib.cancel()
        } catch (e: Throwable) {
            error(e.message, e)
        }
    }

    @Suppress("DEPRECATION")
    fun playNotify() {
        var vibe = false
        var sound = false
        when (am.ringerMode) {
            AudioManager.RINGER_MODE_SILENT -> {
            }
            AudioManager.RINGER_MODE_VIBRATE -> vibe = true
            AudioManager.RINGER_MODE_NORMAL -> {
                vibe = true
                sound = true
            }
        }
        try {
            // Off and on pairs of 250 ms each, played once because the repeat index is -1.
            if (vibe) {
                @Suppress("DEPRECATION")
                vib.vibrate(longArrayOf(250L, 250L, 250L, 250L), -1)
            }
            if (sound) {
                info("play notify with uri: $notificationSound")
                // This player is local, so playRingtone(false) does not stop it; only its
                // completion listener releases it.
                val mp = initPlayer(false, notificationSound)
                start(mp)
                // The current STREAM_RING volume is saved, raised to the maximum while the sound
                // plays, and restored on completion.
                val savedVolume = am.getStreamVolume(AudioManager.STREAM_RING)
                am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING), 0)
                mp.setOnCompletionListener {
                    release(mp)
                    am.setStreamVolume(AudioManager.STREAM_RING, savedVolume, 0)
                }
            }
        } catch (e: Throwable) {
            error(e.message, e)
        }
    }
}
