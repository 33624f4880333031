/*
 * Keeps an ordered list of the contacts picked in ContactsSelectFragment and shows each one as a
 * row with a name, a tinted fio button and a delete icon. Contacts are added through addContact
 * and removed through removeContact or by tapping a row. After each change the adapter tells the
 * RecyclerView the exact position that changed, then asks the fragment to refresh its title.
 * Removing by tap also passes the removed contact to the fragment's contactsAdapter so that the
 * other list stays in step.
 */
package com.bratabex.cphone.ui.contacts

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.utils.getRandomMatColor

import java.util.LinkedList

class ContactAddedRecyclerViewAdapter(
    val activity: AppCompatActivity,
    val fragment: ContactsSelectFragment
) :
    RecyclerView.Adapter<ContactAddedRecyclerViewAdapter.ContactViewHolder>() {

    /**
     * Row positions are indexes into this list, so each change to it is paired with a notify call
     * on the same index.
     */
    val contacts = LinkedList<CPContact>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_contacts_added_item, parent, false)
        return ContactViewHolder(view)
    }

    override fun getItemCount(): Int = contacts.size


    fun addContact(cpContact: CPContact) {
        contacts.add(cpContact)
        // The new item is always last, so its position is size - 1; adding to a list of four gives
        // position 4.
        notifyItemInserted(contacts.size - 1)
        fragment.updateContactsTitle()
    }

    // Index of the last contact with the same number, or -1
    fun findContact(cpContact: CPContact): Int {
        var res = -1
        // The loop never stops early, so each later match overwrites res and the last match wins.
        contacts.forEachIndexed { i, v -> if (v.number == cpContact.number) res = i }
        return res
    }

    fun removeContact(cpContact: CPContact) {
        val idx = findContact(cpContact)
        contacts.removeAt(idx)
        notifyItemRemoved(idx)
        fragment.updateContactsTitle()
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contacts.get(position)
        holder.name.text = contact.name
        holder.fio.text = contact.fio()
        // The tint is computed again from the contact's full name each time the row is bound.
        holder.fio.backgroundTintList =
            ColorStateList.valueOf(getRandomMatColor(holder.fio.context, contact.fullName(), "random"))
        // The delete icon and the whole row both use the holder as their listener, so either tap
        // removes the contact.
        holder.delete.setOnClickListener(holder)
    }


    inner class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val fio: Button = view.findViewById(R.id.contact_fio)
        val name: TextView = view.findViewById(R.id.contact_name)
        val delete: ImageView = view.findViewById<ImageView>(R.id.contact_delete_added)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // NO_POSITION means the holder is no longer tied to an item, for example during a
            // pending removal, so there is no index to read from contacts.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val removingContact = contacts.get(adapterPosition)
            contacts.removeAt(adapterPosition)
            notifyItemRemoved(adapterPosition)
            // Hands the removed contact to the fragment's contactsAdapter so that list can update
            // its row for that contact.
            fragment.contactsAdapter.notifyChanged(removingContact)
            fragment.updateContactsTitle()
        }
    }
}
