package com.bratabex.cphone.ui.chat

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.bratabex.cphone.utils.viewContent

class OpenFileAction (private val builder: FileDialogBuilder): (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {

        viewContent(
            builder.path,
            builder.mimeType,
            builder.fragment.view,
            builder.fragment.activity as? AppCompatActivity)

        dialog.dismiss()
    }
}
