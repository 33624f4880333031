/*
 * Builds a yes/no confirmation that, on yes, removes the fragment's current chat by its id through
 * the chat model.
 */
package com.bratabex.cphone.ui.chat

import android.content.DialogInterface
import com.bratabex.cphone.R
import org.jetbrains.anko.AlertBuilder

class DeleteChatAlert(private val fragment: ChatFragment) : (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.apply {
            setMessageResource(R.string.chat_sure_delete_chat)
            positiveButton(R.string.yes) {
                // If there is no chat or its id is null, nothing is removed, but the dialog is
                // still dismissed.
                fragment.chat?.chatId?.let { it1 -> fragment.chatModel.removeChat(it1) }

                it.dismiss()
            }
            negativeButton(R.string.no) { alert ->
                alert.dismiss()
            }
        }
    }
}
