/*
 * Builds a yes/no confirmation for removing the member shortNumber from the fragment's chat; yes
 * sends the removal for the chat's chatId and refreshes visibility, and no just closes.
 */
package com.bratabex.cphone.ui.chat

import android.content.DialogInterface
import com.bratabex.cphone.R
import org.jetbrains.anko.AlertBuilder

internal class RemoveUserDialog(
    private val fragment: ChatFragment,
    private val shortNumber: String
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(p1: AlertBuilder<out DialogInterface>) {
        val title = fragment.getString(R.string.chat_sure_delete, shortNumber)
        p1.setTitle(title)
        // If chat or chatId is null, yes only dismisses the dialog.
        p1.positiveButton(R.string.yes) { dialog ->
            fragment.chat?.let { chat ->
                chat.chatId?.let { chatId ->
                    fragment.chatModel.removeUsersFromChat(
                        listOf("$shortNumber@xxx"),
                        chatId
                    )
                    fragment.refreshVisibility()
                }
            }
            dialog.dismiss()
        }
        p1.negativeButton(R.string.no) { dialog ->
            dialog.dismiss()
        }
    }

}
