/*
 * Adapter that lists the user's contacts and supports two modes. A plain tap expands one row's
 * call panel (audio, video, message), and that row is tracked by selectedForCall. A long press
 * switches to multi-select mode, which shows checkboxes and records checked positions in
 * selectedForEdit. refresh reloads the list from fragment.model.getUserContacts(filter), and
 * deleteSelected hides the checked contacts and then leaves select mode. Every row is bound from
 * showSelect, selectedForCall and selectedForEdit, so each change to them is followed by a notify
 * call.
 */
package com.bratabex.cphone.ui.contacts

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.main.MainAdaptor
import com.bratabex.cphone.utils.getRandomMatColor
import com.bratabex.cphone.utils.isNumberValid

import java.util.LinkedList

class ContactsRecyclerViewAdapter(
    val activity: AppCompatActivity,
    val fragment: ContactsFragment
) : MainAdaptor<CPContact, ContactsRecyclerViewAdapter.ContactViewHolder>() {
    /**
     * True while checkboxes are shown; while it is set, plain taps do not open the call panel.
     */
    var showSelect: Boolean = false
    val contacts = items
    /**
     * Position of the row whose call panel is open, or -1 when none is open.
     */
    var selectedForCall: Int = -1


    fun deleteSelected() {
        // Positions refer to the list as it is now, so the contacts are collected before refresh
        // reloads the list.
        val c = contacts.filterIndexed { index, _ ->
            selectedForEdit.contains(index)
        }
        // The contacts are hidden through the model, then the list is reloaded before the
        // selection is cleared and all rows are rebound.
        fragment.model.hideContacts(c)
        refresh()
        clearSelected()
    }

    /**
     * Leaves select mode, hides the activity's select_layout, drops the checked positions, undoes
     * fragment.applyBack through clearBack and rebinds every row.
     */
    override fun clearSelected() {
        showSelect = false
        fragment.activity?.findViewById<LinearLayout>(R.id.select_layout)
            ?.apply { visibility = View.GONE }
        selectedForEdit.clear()
        fragment.clearBack()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_contacts_item, parent, false)
        )
    }

    /**
     * For refresh of all list.
     */
    override fun refresh() {
        // The old last item is remembered so its row can be rebound after reloading; if it is no
        // longer last, its hidden divider must reappear.
        val pos = if (items.isNotEmpty()) items.last() else null
        changeTo(orderContacts())
        items.indexOf(pos).let { if (it >= 0) notifyItemChanged(it) }
        // Rebinds the new last row so that its divider is hidden.
        notifyItemChanged(items.size - 1)
    }

    private fun orderContacts(): MutableList<CPContact> =
        fragment.model.getUserContacts(filter).toMutableList()

    override fun getItemCount(): Int = contacts.size

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val item = contacts[position]
        val text = item.fullName()

        with(holder) {
            this.item = item
            name.text = text
            fio.text = item.fio()
            // The tint is picked by getRandomMatColor from the full name text.
            fio.backgroundTintList =
                ColorStateList.valueOf(fio.context.getRandomMatColor(text, "random"))

            checkBox.isChecked = selectedForEdit.contains(position)
            checkBox.visibility = if (showSelect) View.VISIBLE else View.GONE

            // The divider is hidden under the expanded row and on the last row; for example, with
            // 5 contacts, position 4 shows no divider.
            divider.visibility =
                if (position == selectedForCall || contacts.size == position + 1)
                    View.GONE else View.VISIBLE
            callPanel.visibility =
                if (position != selectedForCall)
                    View.GONE else View.VISIBLE
        }
    }

    /**
     * -1 is the "nothing selected" value of selectedForCall and gives null; any other position
     * indexes the list directly.
     */
    fun getContact(position: Int): CPContact? = if (position == -1) null else {
        contacts[position]
    }


    override fun selectAll() {
        // Replaces the selection with every position; for example, 3 items give [0, 1, 2].
        selectedForEdit = LinkedList((0 until itemCount).toList())
        notifyDataSetChanged()
    }

    inner class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnLongClickListener, View.OnClickListener {
        val fio: Button = view.findViewById(R.id.contact_fio)
        val name: TextView = view.findViewById(R.id.contact_name)
        val checkBox: CheckBox = view.findViewById(R.id.contact_select)
        val divider: View = view.findViewById(R.id.contact_divider)
        val callPanel: LinearLayout = view.findViewById(R.id.contact_call_panel)
        val audio: LinearLayout = view.findViewById(R.id.contact_audio_call)
        val video: LinearLayout = view.findViewById(R.id.contact_video_call)
        val message: LinearLayout = view.findViewById(R.id.contact_message)
        var item: CPContact? = null

        /**
         * Every listener is this holder, and onClick tells the sources apart by comparing the
         * view.
         */
        init {
            itemView.setOnClickListener(this)
            fio.setOnClickListener(this)
            name.setOnClickListener(this)
            name.setOnLongClickListener(this)
            itemView.setOnLongClickListener(this)
            checkBox.setOnClickListener(this)
            audio.setOnClickListener(this)
            video.setOnClickListener(this)
            message.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val c = this.item
            when {
                v == checkBox -> {
                    // The checkbox has already toggled when the click arrives, so isChecked is the
                    // new state.
                    if (!(v as CheckBox).isChecked) {
                        selectedForEdit.remove(adapterPosition)
                    } else {
                        selectedForEdit.add(adapterPosition)
                    }
                }
                v == fio -> {
                    Navigator.toContactSettingsScreen(activity, c?.id)
                }
                // Audio uses call mode 0 and video uses 1; the call runs only in the callback from
                // isNumberValid, with the value it supplies.
                v == audio && c != null -> {
                    fragment.model.isNumberValid(c.number, activity) {
                        fragment.phone.call(it, 0)
                    }
                }
                v == video && c != null -> {
                    fragment.model.isNumberValid(c.number, activity) {
                        fragment.phone.call(it, 1)
                    }
                }
                v == message && c != null -> {
                    fragment.model.isNumberValid(c.number, activity) {
                        Navigator.toChatScreen(fragment.model, activity, it, c.fullName())
                    }
                }
                else -> {
                    // A tap on the row or name toggles the call panel; the previously open row is
                    // rebound first so it collapses.
                    if (!showSelect) {
                        if (selectedForCall == adapterPosition) {
                            selectedForCall = -1
                        } else {
                            notifyItemChanged(selectedForCall)
                            selectedForCall = adapterPosition
                        }
                        notifyItemChanged(adapterPosition)
                    }
                }
            }
        }

        override fun onLongClick(v: View?): Boolean {
            // Select mode toggles only while no call panel is open; otherwise false is returned
            // and the long press is not consumed.
            return if (selectedForCall < 0) {
                showSelect = !showSelect
                selectedForEdit.clear()
                notifyDataSetChanged()
                if (showSelect) {
                    // Entering select mode calls fragment.applyBack, and leaving it calls
                    // fragment.clearBack, as clearSelected does.
                    fragment.applyBack()
                } else {
                    fragment.clearBack()
                }
                true
            } else {
                false
            }
        }
    }
}
