/*
 * Shows remote user search results as contact rows on a search screen. refresh() checks the filter
 * length, asks fragment.chatModel.searchUsers for matches, drops users already saved as user
 * contacts or equal to the active account login, and passes the rest to changeTo on the UI thread.
 * The bloked and pendingRefresh flags allow one search at a time and replay a request that arrives
 * while a search runs. Rows are bound from the inherited items list, each row view is tagged with
 * its contact, and a tap anywhere on the row opens that contact's settings screen.
 */
package com.bratabex.cphone.ui.contacts

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.adapter.ExtendedRecyclerAdapter
import com.bratabex.cphone.utils.getRandomMatColor

class SearchContactsRecyclerViewAdapter(
        val activity: AppCompatActivity,
        val fragment: SearchContactsFragment
) : ExtendedRecyclerAdapter<CPContact, SearchContactsRecyclerViewAdapter.ContactViewHolder>() {

    /**
     * Refers to the base adapter's items list; item count, binding and getContact all read from
     * it.
     */
    val contacts: MutableList<CPContact> = items
    /**
     * The fragment model's contacts as read at construction; search results are checked against it
     * to skip known user contacts and to reuse unsaved ones.
     */
    val currentContacts: List<CPContact> = fragment.model.contacts

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchContactsRecyclerViewAdapter.ContactViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_contacts_item, parent, false)
        return ContactViewHolder(view)
    }

    /**
     * True while a search is in flight; a refresh() call during that time only sets
     * pendingRefresh, so many filter changes collapse into one follow-up search.
     */
    var bloked = false
    var pendingRefresh = false
    var filter: String? = null

    fun refresh() {
        if (bloked) {
            pendingRefresh = true
            return
        }

        // e-mail style queries may be shorter than phone number queries
        val minLengthAccepted = if (filter?.contains("@") == true) 5 else 10
        if ((filter?.length ?: 0) < minLengthAccepted) {
            fragment.requireActivity().runOnUiThread {
                changeTo(emptyList<CPContact>())
            }
            return
        }

        bloked = true

        fragment.chatModel
                .searchUsers(filter, 15000L, emptyArray(), searchResult = {
                    val users = it
                    ?.filter {user ->
                        currentContacts.firstOrNull { it.isUserContact && it.number == user.userName } == null
                                && user.userName != fragment.model.activeAccount?.login
                    }

                    val contacts = ArrayList<CPContact>()
                    if (users != null && users.isNotEmpty()) {
                        // Prefer an existing non-user contact with the same number so its saved
                        // data is shown; otherwise wrap the user in a new CPContact.
                        users.forEach {user ->
                            val contact = currentContacts.firstOrNull { !it.isUserContact && it.number == user.userName }
                                    ?: CPContact(user)

                            contacts.add(contact)
                        }
                    }

                    fragment.requireActivity().runOnUiThread {
                        if (contacts.isEmpty()) {
                            Toast.makeText(fragment.requireActivity(), R.string.contacts_find_not_found, Toast.LENGTH_SHORT).show()
                        }
                        changeTo(contacts)

                        // Reset on the UI thread only after results are shown, then a queued
                        // request reruns using the filter value current at that moment.
                        bloked = false
                        if (pendingRefresh) {
                            pendingRefresh = false
                            refresh()
                        }
                    }
                })
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: SearchContactsRecyclerViewAdapter.ContactViewHolder, position: Int) {
        val contact = contacts[position]
        val fio = contact.fullName()
        holder.item = contact
        holder.name.text = fio
        holder.fio.text = contact.fio()
        holder.fio.backgroundTintList = ColorStateList.valueOf(getRandomMatColor(holder.fio.context, fio, "random"))
        // Hides the divider under the last row only.
        holder.divider.visibility = if (contacts.size == position + 1) View.GONE else View.VISIBLE

        with(holder.itemView) {
            // onClick reads the contact back from this tag.
            tag = contact
        }
    }

    fun getContact(position: Int): CPContact? {
        // -1 is RecyclerView.NO_POSITION, the value reported for a view that has no adapter
        // position.
        return if (position == -1) null else contacts[position]
    }

    inner class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var item: CPContact? = null
        val fio: Button = view.findViewById(R.id.contact_fio)
        val name: TextView = view.findViewById(R.id.contact_name)
        val divider: View = view.findViewById(R.id.contact_divider)

        init {
            itemView.setOnClickListener(this)
            fio.setOnClickListener(this)
            name.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            Navigator.toContactSettingsScreen(activity, itemView.tag as CPContact)
        }
    }
}
