/*
 * Builds the Anko confirmation dialog shown before several files are sent at once. The files are
 * listed in a padded list view, and only the Yes button passes multiple to the fragment's
 * sendMessages for the given chat.
 */
package com.bratabex.cphone.ui.chat

import android.content.Context
import android.widget.ArrayAdapter
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPChat
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.listView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding

internal class SendMultipleAlert(
    private val context: Context,
    private val files: List<*>,
    private val multiple: ArrayList<*>,
    private val chat: CPChat,
    private val fragment: ChatFragment,
    private val containers: List<*>) : (AlertBuilder<*>) -> Unit {
    override fun invoke(it: AlertBuilder<*>) {
        val title = context.getString(R.string.file_sure_send_files)
        it.title = title
        it.customView {
            verticalLayout {
                verticalPadding = dip(12)
                horizontalPadding = dip(12)
                listView {
                    // Each item's toString fills one row of the built-in simple list layout.
                    adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, files)
                }
            }
        }
        it.positiveButton(R.string.yes) {
            // The items sent are those in multiple, not the displayed files list, which serves
            // only for review.
            fragment.sendMessages(chat, multiple)
            it.dismiss()
        }
        it.negativeButton(R.string.no) {
            it.dismiss()
        }

    }

}
