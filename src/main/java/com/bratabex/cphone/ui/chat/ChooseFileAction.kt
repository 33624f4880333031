/*
 * Save-button callback: it records the file path on the fragment, launches a chooser for the given
 * intent under request code SAVE_FILE, and then closes the dialog.
 */
package com.bratabex.cphone.ui.chat

import android.content.DialogInterface
import android.content.Intent
import com.bratabex.cphone.R

class ChooseFileAction (private val builder: FileDialogBuilder, private val intent: Intent): (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {

        // The path is stored before launching, so it is already set when the SAVE_FILE result
        // comes back.
        builder.fragment.filePath = builder.path
        builder.fragment.startActivityForResult(
            Intent.createChooser(
                intent, builder.fragment.getString(R.string.select_file)
            ), SAVE_FILE
        )

        dialog.dismiss()
    }
}
