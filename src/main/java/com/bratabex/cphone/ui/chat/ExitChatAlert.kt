/*
 * Asks the user to confirm leaving the given chat. On yes, it leaves the chat through the chat
 * model, lets the fragment process its exit, then navigates back.
 */
package com.bratabex.cphone.ui.chat

import android.content.DialogInterface
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPChat
import org.jetbrains.anko.AlertBuilder

class ExitChatAlert(
    private val chat: CPChat,
    private val fragment: ChatFragment
) : (AlertBuilder<DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<DialogInterface>) {
        builder.apply {
            setTitleResource(R.string.chat_sure_to_leave_chat)
            positiveButton(R.string.yes) { actionDialog ->
                fragment.chatModel.exitFromChat(chat)

                fragment.processViewExit()
                // If the fragment has no activity, no back navigation happens, but the dialog
                // still closes.
                fragment.activity?.onBackPressed()

                actionDialog.dismiss()
            }
            negativeButton(R.string.no) { alert ->
                alert.dismiss()
            }
        }
    }
}
