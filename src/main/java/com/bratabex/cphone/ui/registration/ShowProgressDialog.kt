/*
 * Makes the progress dialog non-cancelable, then shows it.
 */
package com.bratabex.cphone.ui.registration

import android.app.ProgressDialog

val ShowProgressDialog: ((ProgressDialog) -> Unit) = { it.setCancelable(false); it.show() }
