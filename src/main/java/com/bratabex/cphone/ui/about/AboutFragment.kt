/*
 * Backs the About screen: it shows the app version and wires four actions. One button dumps logcat
 * to a file and another wipes the log buffer together with the logs and Crash_Reports folders. A
 * third starts an update check through MainActivity, and a long press on the version text toggles
 * the window's FLAG_SECURE. The secure-screen state lives in the "secureScreen" preference, which
 * each long press reads and flips. saveLogcat is a top-level function that needs only a
 * PhoneModel, which it uses to build the file name.
 */
package com.bratabex.cphone.ui.about

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bratabex.cphone.R
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.utils.appAgent
import com.bratabex.cphone.utils.externalKodDir
import com.bratabex.cphone.utils.preferences
import java.io.File
import javax.inject.Inject

private const val ABOUT_TAG = "About"

class AboutFragment : NoBottomBarFragment() {
    @Inject
    lateinit var model: PhoneModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.version).text =
            activity?.getString(R.string.version_format, "1.0.0.538")

        requireView().findViewById<LinearLayout>(R.id.save_logs_bt).setOnClickListener {

            try {
                // If the fragment has no context the block is skipped, so nothing is written and
                // no toast appears; inside run, getString resolves on that Context.
                context?.run {
                    saveLogcat(model)
                    Toast.makeText(activity, getString(R.string.about_log_saved), Toast.LENGTH_LONG)
                        .show()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                Toast.makeText(
                    activity,
                    getString(R.string.about_error_saving_logs),
                    Toast.LENGTH_LONG
                ).show()
            }


        }

        requireView().findViewById<LinearLayout>(R.id.clear_logs_bt).setOnClickListener {
            clearLogs()
            // Each folder is emptied by deleting it whole and recreating it; mkdir makes only the
            // last level and its result is ignored.
            File(externalKodDir, "logs").apply {
                deleteRecursively()
                mkdir()
            }
            File(externalKodDir, "Crash_Reports").apply {
                deleteRecursively()
                mkdir()
            }
            Toast.makeText(requireActivity(), R.string.logs_cleared, Toast.LENGTH_SHORT).show()
        }

        // The cast throws if the host activity is not a MainActivity.
        requireView().findViewById<LinearLayout>(R.id.check_updates).setOnClickListener {
            (activity as MainActivity).launchUpdate(false)
        }

        // Long press on the version toggles FLAG_SECURE for the window
        requireView().findViewById<TextView>(R.id.version)?.setOnLongClickListener {

            activity?.let {
                val preferences = it.preferences()
                // An unset preference counts as secure, so the first long press stores false and
                // clears the flag, and the next stores true and sets it again.
                val isSecure = preferences.getBoolean("secureScreen", true)
                preferences.edit().putBoolean("secureScreen", !isSecure).apply()
                if (isSecure) {
                    it.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                    Toast.makeText(requireActivity(), R.string.secure_screen_disaled, Toast.LENGTH_SHORT).show()
                } else {
                    it.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
                    Toast.makeText(requireActivity(), R.string.secure_screen_enabled, Toast.LENGTH_SHORT).show()

                }
            }
            // Returning true consumes the long press so no ordinary click follows it.
            true

        }


        activity?.title = getString(R.string.about)
    }


    private fun clearLogs() {
        // Clears the logcat buffers and blocks until the command exits, so the folders are wiped
        // only after the buffer.
        Runtime.getRuntime().exec("logcat -c").waitFor()
    }


}

fun saveLogcat(model: PhoneModel) {
    // The millisecond timestamp keeps dumps apart: millis 1700000000000 gives
    // logcat_<agent>_1700000000000.txt, where <agent> is whatever appAgent(model) returns.
    val filename = "logcat_${appAgent(model)}_${System.currentTimeMillis()}.txt"
    File(externalKodDir, "logs").apply {
        mkdir()
        File(this, filename).apply {
            Log.d(ABOUT_TAG, "$this\n")
            // -b all -d dumps every buffer once and exits, and -f writes the dump to this file;
            // waitFor holds the caller until the dump is complete.
            Runtime.getRuntime().exec("logcat -b all -d -f ${absolutePath}").waitFor()
            Log.d(ABOUT_TAG, "end\n")
        }
    }


}
