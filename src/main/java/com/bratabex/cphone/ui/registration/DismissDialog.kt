/*
 * Function value that dismisses any dialog interface passed to it.
 */
package com.bratabex.cphone.ui.registration

import android.content.DialogInterface

val DismissDialog: ((DialogInterface) -> Unit) = { it.dismiss() }
