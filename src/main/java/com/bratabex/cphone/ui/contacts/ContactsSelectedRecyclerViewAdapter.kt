/*
 * Shows the user's contacts, taken from the fragment's model and narrowed by `filter`, in one of
 * two modes fixed at construction. When `single` is set, tapping a row checks its number with
 * isNumberValid and then opens a chat or places a call, depending on fragment.isSingleChat().
 * Otherwise each row's checkbox adds the contact to, or removes it from,
 * fragment.contactsAddedAdapter, and the number of members is capped by fragment.canAddMore().
 * Setting `filter` has no effect on its own; refresh() must be called to rebuild `contacts` and
 * redraw the list.
 */
package com.bratabex.cphone.ui.contacts

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.utils.getRandomMatColor
import com.bratabex.cphone.utils.isNumberValid

class ContactsSelectedRecyclerViewAdapter(
        val activity: AppCompatActivity,
        val fragment: ContactsSelectFragment,
        val single: Boolean
) : RecyclerView.Adapter<ContactsSelectedRecyclerViewAdapter.ContactViewHolder>() {

    var filter: String? = null

    /**
     * Built during construction, while `filter` is still null, so the first list is unfiltered
     * until refresh() runs.
     */
    var contacts = orderContacts()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_contacts_item, parent, false)
        return ContactViewHolder(view)
    }

    /**
     * Matches rows by number rather than by object, so every row that shares the number is
     * redrawn.
     */
    fun notifyChanged(cpContact: CPContact) {
        contacts.forEachIndexed { index, it ->
            if (cpContact.number == it.number)
                notifyItemChanged(index)
        }
    }

    fun refresh() {
        contacts = orderContacts()
        notifyDataSetChanged()
    }

    private fun orderContacts() : MutableList<CPContact> {
        return fragment.model.getUserContacts(filter).toMutableList()
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contacts[position]
        holder.name.text = contact.fullName()
        holder.fio.text = contact.fio()
        // The tint is computed from the full name, so the same name gets the same call here on
        // every bind.
        holder.fio.backgroundTintList = ColorStateList.valueOf(holder.fio.context.getRandomMatColor(contact.fullName(), "random"))
        holder.fio.tag = contact
        // Hides the divider only on the last row; with 5 contacts, position 4 gives 5 == 4 + 1, so
        // the divider is GONE.
        holder.divider.visibility = if (contacts.size == position + 1) View.GONE else View.VISIBLE

        holder.checkBox.visibility = View.VISIBLE
        if (single) {

            holder.checkBox.visibility = View.GONE
        } else{
            // The check state is read from the added list on every bind, so a recycled holder
            // never keeps a previous row's check.
            holder.checkBox.isChecked = fragment.contactsAddedAdapter.findContact(contact) >= 0
        }
    }

    fun getContact(position: Int) : CPContact? {
        // -1 is RecyclerView's value for "no position" and yields null; any other out-of-range
        // position throws.
        if (position == -1)
            return null
        return contacts[position]
    }
    inner class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val fio: Button = view.findViewById<Button>(R.id.contact_fio)!!
        val name: TextView = view.findViewById<TextView>(R.id.contact_name)!!
        val checkBox: CheckBox = view.findViewById<CheckBox>(R.id.contact_select)!!
        val divider: View = view.findViewById<View>(R.id.contact_divider)!!

        /**
         * In single mode the whole row is clickable. Because fio and the checkbox also always
         * route here, tapping fio in that mode chats or calls rather than opening settings.
         */
        init {
            if (single)
                view.setOnClickListener(this)
            fio.setOnClickListener(this)
            checkBox.setOnClickListener(this);
        }

        override fun onClick(v: View?) {
            if (single) {
                val contact = contacts[adapterPosition]
                if (fragment.isSingleChat()) {
                    isNumberValid(fragment.model, contact.number, activity) { toNumber ->
                        Navigator.toChatScreen(fragment.model, activity, toNumber, contact.fullName())
                    }
                } else {
                    isNumberValid(fragment.model, contact.number, activity) { toNumber ->
                        fragment.phone.call(toNumber, 0)
                    }
                }
            } else {
                if (v == checkBox) {
                    // The CheckBox has already toggled itself before onClick runs, so an unchecked
                    // state means the user has just cleared it.
                    if (!checkBox.isChecked) {
                        fragment.contactsAddedAdapter.removeContact(contacts[adapterPosition])
                    } else {
                        if (fragment.canAddMore())
                            fragment.contactsAddedAdapter.addContact(contacts[adapterPosition])
                        else {
                            // Reverts the user's toggle when the member limit is reached, so the
                            // box stays in step with the added list.
                            checkBox.isChecked = false
                            Toast.makeText(fragment.requireActivity(), R.string.call_max_members, Toast.LENGTH_SHORT)
                                    .show()
                        }
                    }
                } else if (v == fio) {
                    // The tag is the CPContact stored by onBindViewHolder.
                    if (v!!.tag != null) {
                        // Returns without action if the fragment is no longer attached to an
                        // activity.
                        val activity: FragmentActivity = fragment.activity ?: return
                        Navigator.toContactSettingsScreen(activity as AppCompatActivity, fio.tag as CPContact)
                    }
                }
            }
        }
    }
}
