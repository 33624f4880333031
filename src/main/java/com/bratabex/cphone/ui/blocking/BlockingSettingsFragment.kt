/*
 * Loads the lock PIN, reset code, auto-lock switch and timeout from preferences into the screen's
 * fields. On save it checks them, writes them back in one editor and leaves the screen. While the
 * fragment is started, the host MainActivity shows a back toolbar and this screen's title; onStop
 * restores the toolbar and clears the title.
 */
package com.bratabex.cphone.ui.blocking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import androidx.fragment.app.Fragment
import com.bratabex.cphone.R
import com.bratabex.cphone.common.AUTO_BLOCK_SCREEN
import com.bratabex.cphone.common.AUTO_BLOCK_SCREEN_TIMEOUT
import com.bratabex.cphone.common.BLOCKING_SHOWED_ONCE
import com.bratabex.cphone.common.PIN_CODE
import com.bratabex.cphone.common.PIN_IS_PASSED
import com.bratabex.cphone.common.RESET_PIN_CODE
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.ResetPinDialog
import com.bratabex.cphone.utils.preferences
import org.jetbrains.anko.alert

private const val IS_FIRST_TIME_BLOCK = "isFirstTimeBlock"

/**
 * Lock settings: the 4-digit PIN of the lock screen, the reset code that wipes the app's data when
 * typed there, and auto-lock once the app has been left for the chosen time.
 */
class BlockingSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_blocking_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val prefs = requireContext().preferences()
        val pin = view.findViewById<EditText>(R.id.blocking_pin)
        val resetPin = view.findViewById<EditText>(R.id.blocking_reset_pin)
        val autoBlock = view.findViewById<Switch>(R.id.blocking_auto)
        val timeout = view.findViewById<Spinner>(R.id.blocking_timeout)
        val timeouts = resources.getIntArray(R.array.blocking_timeout_values)
        pin.setText(prefs.getString(PIN_CODE, ""))
        resetPin.setText(prefs.getString(RESET_PIN_CODE, ""))
        autoBlock.isChecked = prefs.getBoolean(AUTO_BLOCK_SCREEN, false)
        // The stored timeout is looked up in the resource array by value; a value missing from the
        // array yields -1, which maxOf clamps so the first entry is selected.
        timeout.setSelection(maxOf(0, timeouts.indexOf(prefs.getLong(AUTO_BLOCK_SCREEN_TIMEOUT, 0L).toInt())))
        // Once seen, the screen is no longer forced on the user (MainActivity.isNeedShowBlockingScreen)
        prefs.edit().putBoolean(BLOCKING_SHOWED_ONCE, true).apply()

        view.findViewById<Button>(R.id.blocking_save).setOnClickListener {
            val pinText = pin.text.toString()
            val resetText = resetPin.text.toString()
            // Only length is checked: the PIN must be exactly four characters, while the reset
            // code may be empty or four characters. On failure the error is shown on that field
            // and nothing is saved.
            if (pinText.length != 4) {
                pin.error = getString(R.string.blocking_pin_error)
            } else if (resetText.isNotEmpty() && resetText.length != 4) {
                resetPin.error = getString(R.string.blocking_pin_error)
            } else {
                val editor = prefs.edit().putString(PIN_CODE, pinText)
                // An empty reset code removes the key rather than storing an empty string.
                if (resetText.isEmpty()) editor.remove(RESET_PIN_CODE) else editor.putString(RESET_PIN_CODE, resetText)
                // The saved timeout is the array value at the spinner's position, not the position
                // itself, which matches how it is read back above.
                editor.putBoolean(AUTO_BLOCK_SCREEN, autoBlock.isChecked)
                    .putLong(AUTO_BLOCK_SCREEN_TIMEOUT, timeouts[timeout.selectedItemPosition].toLong())
                    .putBoolean(PIN_IS_PASSED, true)
                    .apply()
                // apply writes to disk in the background, so leaving right away does not wait for
                // the write.
                activity?.onBackPressed()
            }
        }
        // Shows ResetPinDialog as an alert only when the host is MainActivity; otherwise the
        // button does nothing.
        view.findViewById<Button>(R.id.blocking_drop_pin).setOnClickListener {
            (activity as? MainActivity)?.let { it.alert(ResetPinDialog(it)) }
        }
    }

    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)?.setupBackToolbar()
        activity?.setTitle(R.string.blocking_title)
    }

    override fun onStop() {
        super.onStop()
        (activity as? MainActivity)?.restoreToolbar()
        activity?.title = ""
    }
}
