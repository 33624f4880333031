/*
 * Builds an open-or-save dialog for one file. The positive button passes this builder to
 * OpenFileAction, and the negative button passes it to ChooseFileAction together with a
 * document-tree intent.
 */
package com.bratabex.cphone.ui.chat

import android.content.DialogInterface
import android.content.Intent
import com.bratabex.cphone.R
import org.jetbrains.anko.AlertBuilder

class FileDialogBuilder(
    val fragment: ChatFragment,
    val path: String,
    val mimeType: String
) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.setTitleResource(R.string.open_or_save)

        // ACTION_OPEN_DOCUMENT_TREE asks the user to pick a folder rather than a single file.
        val intent = Intent().addCategory(Intent.CATEGORY_DEFAULT)
            .setAction(Intent.ACTION_OPEN_DOCUMENT_TREE)

        builder.positiveButton(R.string.open, OpenFileAction(this))
        builder.negativeButton(R.string.save, ChooseFileAction(this, intent))

        builder.show()
    }
}
