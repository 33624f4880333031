/*
 * Open-button callback that routes the file by extension. Image and video files, checked against
 * IMAGE_FORMATS plus VIDEO_FORMATS, go to the in-app media viewer. Anything else, or any case
 * where the fragment's activity is not an AppCompatActivity, goes to viewContent with the path and
 * MIME type. The dialog closes either way.
 */
package com.bratabex.cphone.ui.chat

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.utils.IMAGE_FORMATS
import com.bratabex.cphone.utils.VIDEO_FORMATS
import com.bratabex.cphone.utils.checkFileExtensions
import com.bratabex.cphone.utils.viewContent
import java.io.File

class OpenFileAction (private val builder: FileDialogBuilder): (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        val activity = builder.fragment.activity as? AppCompatActivity
        if (activity != null && checkFileExtensions(File(builder.path), IMAGE_FORMATS + VIDEO_FORMATS))
            Navigator.toMediaView(activity, File(builder.path))
        else viewContent(
            builder.path,
            builder.mimeType,
            builder.fragment.view,
            builder.fragment.activity as? AppCompatActivity)

        dialog.dismiss()
    }
}
