/*
 * Stops the fragment's recording and routes the result: it opens the record screen on a fresh
 * start, stores the file in the arguments under "saved_record" when restoring from saved state, or
 * deletes it.
 */
package com.bratabex.cphone.ui.chat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.utils.waitForWithTimeout

internal suspend fun ChatFragment.recordOff(
    savedInstanceState: Bundle?
) {
    // The wait on processorIsStarting happens only on a fresh start.
    if (savedInstanceState == null) {
        waitForWithTimeout(100, 3000) {
            processorIsStarting
        }
    }
    buttonRecordOff()
    processorIsStarting = false
    mediaProcessor?.recordOff { file ->
        val id = chat?.id
        // Recordings of 50 bytes or less are treated as empty and discarded
        if (id != null && file != null && mediaProcessor != null && file.length() > 50) {
            if (savedInstanceState == null) {
                Navigator.toRecordFragment(activity as? AppCompatActivity?, file, id)
            } else {
                arguments = arguments ?: Bundle()
                arguments?.putSerializable("saved_record", file)
            }
        } else {
            file?.delete()
        }
        // The processor is stopped and cleared inside the callback, after the file is handled.
        mediaProcessor?.stop(0)
        mediaProcessor = null
    }
}
