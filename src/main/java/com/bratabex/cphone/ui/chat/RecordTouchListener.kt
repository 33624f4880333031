/*
 * Drives hold-to-record voice capture for a chat screen: a press starts a MediaProcessor and a
 * release stops it through ChatFragment.recordOff. The listener keeps no state of its own. It
 * reads and writes the fragment's mediaProcessor, processorIsStarting, recordTimer and
 * recordedDuration fields, so a new press is ignored until those are cleared. Setup is split
 * across threads: recording is started in a doAsync background task, and the UI switches to
 * recording mode only after the processor reports that capture actually began.
 */
package com.bratabex.cphone.ui.chat

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.bratabex.cphone.R
import com.bratabex.cphone.model.MediaProcessor
import com.bratabex.cphone.utils.UI
import com.bratabex.cphone.utils.formatTimeMin
import com.bratabex.cphone.utils.launch
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Timer
import java.util.TimerTask

internal class RecordTouchListener(private val fragment: ChatFragment) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // While a call is in progress, every event shows a toast and is reported as unhandled, so
        // nothing is recorded.
        if (fragment.phone.isInCallProcess) {
            val toast = Toast.makeText(
                fragment.requireActivity(),
                R.string.chat_end_call_first, Toast.LENGTH_SHORT
            )
            toast.show()
            return false
        }
        // A press starts recording only when no recording is running or being set up.
        // processorIsStarting covers the gap between this press and the moment the UI is ready.
        if (event.action == MotionEvent.ACTION_DOWN && !fragment.processorIsStarting && fragment.mediaProcessor == null) {
            fragment.processorIsStarting = true
            if (fragment.activity != null && fragment.chat != null && fragment.chat!!.id != null) {
                // The call-state listener is registered before recording so the fragment's
                // PhoneStateChangeListener gets call-state changes during capture. If the context
                // or TelephonyManager cast is null, no listener is attached.
                fragment.pscl = fragment.PhoneStateChangeListener()
                val tm =
                    fragment.context?.getSystemService(Context.TELEPHONY_SERVICE)
                            as? TelephonyManager
                tm?.listen(
                    fragment.pscl,
                    PhoneStateListener.LISTEN_CALL_STATE
                )

                val chatName = fragment.chat!!.evaluateChatName()
                val processor = MediaProcessor(v.context, 0, false, null, null)
                // The processor is stored on the fragment at once, so the press guard and
                // recordOff see it before the background start finishes.
                fragment.mediaProcessor = processor
                processor.setMicMuted(false)
                fragment.doAsync {
                    // The error callback moves to the UI dispatcher before showing its toast.
                    processor.recordOn(chatName) {
                        launch(UI) {
                            val toast = Toast.makeText(
                                fragment.requireActivity(),
                                R.string.record_start_error,
                                Toast.LENGTH_SHORT
                            )
                            toast.show()
                        }
                    }
                    // The callback is set before start is called, so it is in place when the
                    // processor reports that capture began.
                    processor.onRecordActuallyStart = {
                        uiThread {
                            // Recording counts as live only if isRecording is true and
                            // recorderState equals 3. Otherwise the microphone is treated as busy
                            // and recordOff undoes the setup.
                            if (!processor.isRecording() || processor.recorderState != 3) {
                                val toast = Toast.makeText(
                                    fragment.requireActivity(),
                                    R.string.chat_mic_busy, Toast.LENGTH_LONG
                                )
                                toast.show()
                                fragment.recordOff()
                            } else {
                                val params = v.layoutParams
                                val window = fragment.activity?.window
                                window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                                // Any timer left from an earlier recording is cancelled and the
                                // count is reset, so the display restarts at 00:00.
                                fragment.recordTimer?.cancel()
                                fragment.recordTimer = Timer()
                                fragment.recordedDuration = 0
                                val recordedDurationText =
                                    fragment.requireView().findViewById<TextView>(R.id.record_timer)
                                recordedDurationText?.text = "00:00"
                                fragment.requireView().findViewById<TextView>(R.id.record_timer)
                                    ?.visibility = View.VISIBLE
                                // The pressed button grows to 60dp and the photo and attach
                                // buttons are hidden. The message field is made INVISIBLE rather
                                // than GONE, so it keeps its space in the layout.
                                params.height = fragment.requireActivity().dip(60)
                                params.width = fragment.requireActivity().dip(60)
                                fragment.requireView().findViewById<ImageButton>(R.id.take_photo)
                                    ?.visibility = View.GONE
                                fragment.requireView().findViewById<ImageButton>(R.id.attach_files)
                                    ?.visibility = View.GONE
                                fragment.requireView().findViewById<EditText>(R.id.message)
                                    ?.visibility = View.INVISIBLE
                                v.isPressed = true
                                // Clearing the flag here lets a later press start again once
                                // mediaProcessor has been cleared.
                                fragment.processorIsStarting = false

                                // Updates the shown record duration once a second while recording
                                fragment.recordTimer?.scheduleAtFixedRate(object : TimerTask() {
                                    override fun run() {
                                        // Ticks run on the Timer thread. The check stops counting
                                        // after the fragment is detached or recording stops, and
                                        // the text change is posted to the view's thread. Each
                                        // tick adds 1000 ms, so after three ticks recordedDuration
                                        // is 3000.
                                        if (fragment.isAdded && processor.isRecording()) {
                                            fragment.recordedDuration += 1000
                                            recordedDurationText.post {
                                                recordedDurationText.text =
                                                    formatTimeMin(fragment.recordedDuration)
                                            }
                                        }
                                    }
                                }, 1000, 1000)

                            }
                        }
                    }
                    processor.start(false, null)
                }
            }
            // The press is consumed even when setup was skipped, so the matching release still
            // reaches this listener.
            return true
        } else if (event.action == MotionEvent.ACTION_UP) {
            // Any release stops recording, including one that arrives while the async start is
            // still pending.
            fragment.recordOff()
            return true
        }
        return false
    }
}
