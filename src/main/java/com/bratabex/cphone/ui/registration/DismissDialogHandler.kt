/*
 * Shared button handler that just dismisses the dialog it is given.
 */
package com.bratabex.cphone.ui.registration

import android.content.DialogInterface

internal object DismissDialogHandler : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        it.dismiss()
    }
}
