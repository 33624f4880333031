/*
 * Dialog button handler that closes the dialog, whichever button was pressed.
 */
package com.bratabex.cphone.ui.registration

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
