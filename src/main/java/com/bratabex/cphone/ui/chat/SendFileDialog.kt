/*
 * Builds a yes/no dialog asking whether to send a file message, with the message text in the
 * prompt; yes sends it through the fragment, and no deletes it through the chat model.
 */
package com.bratabex.cphone.ui.chat

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import org.jetbrains.anko.AlertBuilder

class SendFileDialog(
    private val context: Context,
    private val message: CPChatMessage,
    private val chat: CPChat,
    private val fragment: ChatFragment,
    private val uri: Uri,
    private val deleteOriginal: Boolean

) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        // With cancel disabled, the message is either sent or deleted, never left pending.
        p1.setCancelable(false)
        val text = context.getString(
            R.string.file_sure_send_file,
            message.message
        )
        p1.setMessage(text)
        p1.positiveButton(R.string.yes) { dialog ->
            fragment.sendFile(chat, message)
            dialog.dismiss()
        }
        p1.negativeButton(R.string.no) { dialog ->
            fragment.chatModel.deleteMessage(chat, message)
            dialog.dismiss()
        }
    }
}
