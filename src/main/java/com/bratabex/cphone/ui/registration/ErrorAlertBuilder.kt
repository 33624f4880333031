/*
 * Alert setup block that adds an OK button, which dismisses the dialog, and then shows the alert.
 */
package com.bratabex.cphone.ui.registration

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object ErrorAlertBuilder : (AlertBuilder<DialogInterface>) -> Unit {
    override fun invoke(it: AlertBuilder<DialogInterface>){
        it.positiveButton(android.R.string.ok, DismissDialogHandler )
        it.show()
    }

}
