/*
 * Extension on MainActivity that measures the directory returned by getInternalKodDir and, when it
 * passes the limit, shows an OK-only warning through showDialog.
 */
package com.bratabex.cphone.ui

import com.bratabex.cphone.R
import com.bratabex.cphone.utils.getInternalKodDir
import com.bratabex.cphone.utils.getSize
import org.jetbrains.anko.alert

internal fun MainActivity.checkInternalStorage() {
    // Warn once the internal directory grows beyond 3800 MiB
    if (getSize(getInternalKodDir(this)) > 3_984_588_800L) {
        // The alert is posted with runOnUiThread, so the size check itself may be called from any
        // thread.
        runOnUiThread {
            alert {
                message = getString(R.string.disc_is_full, "3.8 Gb")
                positiveButton(android.R.string.ok) { it.dismiss() }
                showDialog(this)
            }
        }
    }
}
