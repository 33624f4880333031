/*
 * Shared, stateless button callback that only dismisses its dialog.
 */
package com.bratabex.cphone.ui.chat

import android.content.DialogInterface

object DismissAction : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        it.dismiss()
    }
}
