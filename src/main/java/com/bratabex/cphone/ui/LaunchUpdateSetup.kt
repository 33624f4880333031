/*
 * Setup function for a ProgressDialog that makes it non-cancelable.
 */
package com.bratabex.cphone.ui

import android.app.ProgressDialog

internal object LaunchUpdateSetup : (ProgressDialog) -> Unit {

    override fun invoke(it: ProgressDialog) {
        it.setCancelable(false)
    }
}
