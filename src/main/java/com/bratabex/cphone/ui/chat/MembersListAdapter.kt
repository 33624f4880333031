/*
 * Renders each member login as a row with a full name and a remove button. The active account's
 * row shows the account's own name. Other rows look up a contact by login, and the name stays
 * blank when no contact is found. Only the chat originator sees remove buttons, and never on their
 * own row.
 */
package com.bratabex.cphone.ui.chat

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.bratabex.cphone.R

class MembersListAdapter(
    val listView: ListView,
    context: Context,
    resource: Int,
    textViewResourceId: Int,
    objects: List<String>,
    val owner: MembersCustomViewBuilder
) : ArrayAdapter<String>(context, resource, textViewResourceId, objects) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The base ArrayAdapter inflates or reuses the row from the given layout and text view id.
        val rowView = super.getView(position, convertView, parent)

        val removeButton = rowView.findViewById<ImageView>(R.id.item_remove_member)

        val activeLogin = owner.builder.fragment.model.activeAccount?.login
        val login = getItem(position)

        if (login == activeLogin) {
            rowView.findViewById<TextView>(R.id.item_fio_member).text =
                owner.builder.fragment.model.activeAccount?.fullName()
        } else {
            val contact = owner.builder.fragment.model.getContactByNumber(login)
            rowView.findViewById<TextView>(R.id.item_fio_member).text =
                contact?.fullName()
        }

        if ((owner.builder.chat.originator == activeLogin)
                    && (getItem(position) != activeLogin)) {

            removeButton.visibility = View.VISIBLE
            // The login travels in the tag. A click closes the members dialog through the shared
            // reference and asks the fragment to remove that user.
            removeButton.tag = login
            removeButton.setOnClickListener {
                it.tag
                    ?.let {
                        owner.dialog.element?.dismiss()
                        owner.builder.fragment.removeUser(it as String)
                    }
            }
        } else {
            // Rows are recycled, so the tag and visibility must be reset here, or a stale button
            // could show.
            removeButton.tag = null
            removeButton.visibility = View.GONE
        }

        return rowView
    }
}
