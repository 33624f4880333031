/*
 * Plays back a recorded audio file in a non-cancelable dialog and lets the user either send it to
 * a chat as an audio file message or discard it. The caller sets recordedFile before the view is
 * created. onViewCreated then prepares a MediaPlayer asynchronously, and once it is prepared a
 * Timer advances the SeekBar one step per hundredth of the duration while playback runs, posting
 * view changes back to the main thread. The play, pause, seek, send and cancel handlers all act on
 * the shared mp field. onDetach releases the player, stops the timer and deletes the file unless a
 * successful send set isSended.
 */
package com.bratabex.cphone.ui.conversation

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.bratabex.cphone.R
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.utils.UI
import com.bratabex.cphone.utils.formatTimeMin
import com.bratabex.cphone.utils.launch
import dagger.android.support.DaggerAppCompatDialogFragment
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import javax.inject.Inject
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error

class RecordDialog : DaggerAppCompatDialogFragment(), AnkoLogger {

    companion object {
        const val RECORD_FOLDER = "folder"
        const val RECORD_ID_SUFFIX = "@audio"
        /**
         * Argument key for the Long chat id that the send handler looks up through chatModel.
         */
        const val RECORD_CHAT = "chatId"
    }

    @Inject
    lateinit var chatModel: IChatModel

    /**
     * Audio to play and send; it must be set before onViewCreated, otherwise no player is built,
     * mp stays null and play and pause do nothing.
     */
    var recordedFile: File? = null
    var mp: MediaPlayer? = null
    /**
     * Set only after sendFile returns without throwing; onDetach keeps the file when this is true
     * and deletes it otherwise.
     */
    var isSended = false
    /**
     * Runs on its own background thread, so its ticks reach views only through post or launch(UI).
     */
    var progressTimer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and outside touches do not dismiss the dialog, which leaves send and cancel
        // as its exits.
        this.setCancelable(false)
        return inflater.inflate(R.layout.dialog_fragment_record, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // mp is cleared before release so that timer ticks, which go through mp?.let, skip their
        // work instead of calling into a released player.
        val player = mp
        mp = null
        player?.release()
        progressTimer?.cancel()
        if (!isSended) {
            recordedFile?.delete()
        }
        progressTimer = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only when a file was supplied; prepareAsync returns at once, and the controls are
        // set up later in the prepared listener.
        recordedFile?.apply {
            val player = MediaPlayer()
            try {
                player.setDataSource(this.absolutePath)
                // Prepared callback, which switches to the UI thread before touching views; the
                // loader stays visible until it runs.
                player.setOnPreparedListener { preparedPlayer ->
                    requireActivity().runOnUiThread {
                        requireView().findViewById<ImageButton>(R.id.record_action_pause).isEnabled = true
                        requireView().findViewById<SeekBar>(R.id.record_play_progress).progress = 0
                        requireView().findViewById<ImageButton>(R.id.record_action_play).visibility = View.VISIBLE
                        requireView().findViewById<ProgressBar>(R.id.record_load_player).visibility = View.GONE
                        if (player.duration > 0) {
                            requireView().findViewById<SeekBar>(R.id.record_play_progress)?.let { seekBar ->
                                // milliseconds covered by one progress step
                                val amountToUpdate = preparedPlayer.duration / 100
                                // The label starts at the full length: a 12,345 ms file gives 123
                                // ms per step, so with a max of 100 it shows 12,300 ms, and
                                // integer division drops the remainder.
                                requireView().findViewById<TextView>(R.id.record_action_time_passed).text =
                                    formatTimeMin(seekBar.max.toLong() * amountToUpdate.toLong())
                                progressTimer?.cancel()
                                // Files shorter than 100 ms give a step of zero, and
                                // scheduleAtFixedRate rejects a period that is not positive, so no
                                // timer is started for them.
                                if (amountToUpdate > 0) {
                                    progressTimer = Timer()
                                    progressTimer?.scheduleAtFixedRate(object : TimerTask() {
                                        override fun run() {
                                            try {
                                                mp?.let {
                                                    if (isAdded) {
                                                        // Position the bar stands for at this tick; once it
                                                        // reaches the duration, ticks stop advancing the bar
                                                        // so it cannot run past the end.
                                                        val posAfterUpdate = amountToUpdate * seekBar.progress
                                                        if (posAfterUpdate < preparedPlayer.duration) {
                                                            if (preparedPlayer.isPlaying) {
                                                                // The timer thread cannot change views, so the step
                                                                // and the remaining time, (max - progress) × step,
                                                                // are applied on the UI thread.
                                                                seekBar.post {
                                                                    seekBar.progress += 1
                                                                    view?.findViewById<TextView>(R.id.record_action_time_passed)?.text =
                                                                        formatTimeMin((seekBar.max - seekBar.progress).toLong() * amountToUpdate.toLong())
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // playback reached the end: rewind and reset the controls
                                                mp?.let {
                                                    if (preparedPlayer.duration == preparedPlayer.currentPosition) {
                                                        if (isAdded) {
                                                            // Acts only once playback has stopped at the end and
                                                            // the bar has moved; after seekTo(0) the current
                                                            // position no longer equals the duration, so later
                                                            // ticks skip this block.
                                                            if (!preparedPlayer.isPlaying && seekBar.progress != 0) {
                                                                preparedPlayer.pause()
                                                                preparedPlayer.seekTo(0)
                                                                launch(UI) {
                                                                    if (isAdded) {
                                                                        seekBar.progress = 0
                                                                        requireView().findViewById<TextView>(R.id.record_action_time_passed).text =
                                                                            formatTimeMin(seekBar.max.toLong() * amountToUpdate.toLong())
                                                                        requireView().findViewById<ImageButton>(R.id.record_action_pause).visibility = View.GONE
                                                                        requireView().findViewById<ImageButton>(R.id.record_action_play).visibility = View.VISIBLE
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (e: Throwable) {
                                                // A TimerTask that throws cancels its Timer, so
                                                // errors are logged here to keep the progress
                                                // updates running.
                                                error(e.message)
                                            }
                                        }
                                    }, amountToUpdate.toLong(), amountToUpdate.toLong())
                                } else {
                                    // Without a timer the bar cannot follow playback, but play
                                    // stays available.
                                    requireView().findViewById<ImageButton>(R.id.record_action_pause).visibility = View.GONE
                                    requireView().findViewById<ImageButton>(R.id.record_action_play).visibility = View.VISIBLE
                                }
                            }
                        } else {
                            requireView().findViewById<ImageButton>(R.id.record_action_pause).visibility = View.GONE
                            requireView().findViewById<ImageButton>(R.id.record_action_play).visibility = View.VISIBLE
                            // A duration that is not positive means playback cannot be timed, so
                            // play is disabled and an error is shown.
                            requireView().findViewById<ImageButton>(R.id.record_action_play).isEnabled = false
                            Toast.makeText(requireActivity(), R.string.record_play_error, Toast.LENGTH_LONG).show()
                        }
                    }
                }
                player.prepareAsync()
            } catch (e: Throwable) {
                // Catches failures from setDataSource or prepareAsync, such as an unreadable path,
                // and reports them with a toast.
                error(e.message, e)
                Toast.makeText(requireActivity(), R.string.record_play_error, Toast.LENGTH_LONG).show()
            }
            mp = player

        }
        // Pause is shown but disabled until start() is called, so with no player the pause button
        // stays visible and does nothing.
        requireView().findViewById<ImageButton>(R.id.record_action_play).setOnClickListener {
            requireView().findViewById<ImageButton>(R.id.record_action_play).visibility = View.GONE
            requireView().findViewById<ImageButton>(R.id.record_action_pause).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.record_layout_progress).visibility = View.VISIBLE
            requireView().findViewById<ImageButton>(R.id.record_action_pause).isEnabled = false
            mp?.let {
                it.start()
                requireView().findViewById<ImageButton>(R.id.record_action_pause).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.record_action_play).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.record_action_pause).isEnabled = true
            }
        }
        // Pausing keeps the position, and the timer stops advancing because isPlaying is false.
        requireView().findViewById<ImageButton>(R.id.record_action_pause).setOnClickListener {
            mp?.let {
                it.pause()
                requireView().findViewById<ImageButton>(R.id.record_action_pause).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.record_action_play).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<SeekBar>(R.id.record_play_progress).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                mp?.let {
                    if (it.duration > 0 && fromUser) {
                        // Maps the bar position to milliseconds: progress 25 of max 100 on an
                        // 8,000 ms file seeks to 2,000 ms. Timer increments have fromUser false,
                        // so they never trigger a seek.
                        it.seekTo(((progress / seekBar.max.toFloat()) * it.duration).toInt())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        // When there are no arguments or getChat returns null, only an error toast shows and the
        // dialog stays open.
        requireView().findViewById<ImageButton>(R.id.record_action_send).setOnClickListener {
            val chat = arguments?.let {
                chatModel.getChat(it.getLong(RECORD_CHAT))
            }
            chat?.let { theChat ->
                try {
                    // Any failure here, including a null recordedFile at the !!, is caught and
                    // shown as an error, and it leaves isSended false so the file is deleted on
                    // detach.
                    val msg =
                        chatModel.createFileMessage(theChat, Uri.fromFile(recordedFile!!), 104857600L, true)
                    // Each send gets a fresh random message id.
                    msg.messageId = UUID.randomUUID().toString()
                    msg.isAudio = true
                    chatModel.sendFile(theChat, msg)
                    isSended = true
                } catch (e: Throwable) {
                    Toast.makeText(requireActivity(), R.string.record_send_error, Toast.LENGTH_SHORT).show()
                    error(e.message, e)
                }
                // Once a chat was found, the dialog closes after both success and failure.
                dismiss()
            } ?: Toast.makeText(requireActivity(), R.string.record_send_error, Toast.LENGTH_SHORT).show()
        }

        requireView().findViewById<ImageButton>(R.id.record_action_cancel).setOnClickListener {
            // Leaves isSended false, so onDetach deletes the recording.
            dismiss()
        }
    }

}
