/*
 * Configures the chat members dialog with a title, a custom list view, an OK button and, for the
 * chat's originator only, an Add button that opens group-chat creation for this chat. The dialog
 * reference starts empty, is shared with the list rows, and is filled with the result of show() at
 * the end.
 */
package com.bratabex.cphone.ui.chat

import android.content.DialogInterface
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.Navigator
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView

class MembersDialogBuilder(
    val chat: CPChat,
    val members: List<String>,
    val fragment: ChatFragment
): (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        // Filled in after show() so the list rows can close the dialog
        val dialog = Ref.ObjectRef<DialogInterface?>()
        dialog.element = null

        builder.setTitleResource(R.string.chat_members_list)
        builder.customView(MembersCustomViewBuilder(this, dialog))

        builder.positiveButton(android.R.string.ok, DismissAction)

        // Add appears only when the active account's login equals the chat originator.
        if (chat.originator == fragment.model.activeAccount?.login) {
            builder.neutralPressed(R.string.add) {
                // Navigation is skipped when the chat has no id, but the dialog still closes.
                chat.id?.let { Navigator.toCreateGroupChat(fragment.activity as MainActivity, it) }

                it.dismiss()
            }
        }


        dialog.element = builder.show()
    }
}
