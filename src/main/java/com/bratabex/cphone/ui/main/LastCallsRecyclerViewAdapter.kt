/*
 * Shows the recent-call list in a RecyclerView, filtered by contact name, with a direction icon,
 * call type, missed-call counter and duration for each row. A tap opens the call panel of one row,
 * tracked by index in selectedPosition, while a long press toggles a multi-select mode
 * (showSelect) whose checked rows are kept as indices in selectedForEdit. deleteSelected passes
 * the checked and opened calls to fragment.phone.removeCalls, reloads through refresh and leaves
 * select mode via clearSelected. Both selection fields hold positions in the current list, not
 * call objects.
 */
package com.bratabex.cphone.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPLastCall
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.utils.formatDateTime
import com.bratabex.cphone.utils.isNumberValid

import java.util.LinkedList

class LastCallsRecyclerViewAdapter(
    val fragment: LastCallsFragment
) : MainAdaptor<CPLastCall, LastCallsRecyclerViewAdapter.LastCalVH>() {
    /**
     * When true, rows show a checkbox in place of the direction icon and a plain tap no longer
     * opens the call panel.
     */
    var showSelect: Boolean = false
    /**
     * Holds the same list as items, so changeTo() in refresh() is seen here and by
     * getItemCount().
     */
    val lastCalls = items

    /**
     * Index of the single row whose call panel is open, or NO_POSITION; rows with a chatIdInternal
     * are never stored here.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    /**
     * A call is removed if its row is checked or is the opened row, e.g. checked {0, 2} with row 1
     * open removes three calls.
     */
    fun deleteSelected() {
        val calls = ArrayList<CPLastCall>()
        for (ind in lastCalls.indices) {
            val call = lastCalls[ind]
            if (selectedForEdit.contains(ind)
                || selectedPosition == ind) {
                calls.add(call)
            }
        }
        fragment.phone.removeCalls(calls)
        // Reset before refresh, because after removal the old index would point at a different
        // call.
        selectedPosition = RecyclerView.NO_POSITION
        refresh()
        clearSelected()
    }

    override fun clearSelected() {
        showSelect = false
        fragment.activity?.findViewById<LinearLayout?>(R.id.select_layout)?.visibility = View.GONE
        selectedForEdit.clear()
        fragment.clearBack()
        notifyDataSetChanged()
    }

    override fun selectAll() {
        // Replaces the selection with every current index, e.g. three rows give [0, 1, 2].
        selectedForEdit = LinkedList(((0 until itemCount).toList()))
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LastCalVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_last_calls_item, parent, false)
        return LastCalVH(view)
    }

    override fun getItemCount(): Int {
        return lastCalls.size
    }

    /**
     * Reloads from fragment.phone.lastCalls; with a filter set, only calls whose contact's full
     * name contains it, ignoring case, are kept, so calls with no known contact drop out.
     */
    override fun refresh() {
        val call = items.lastOrNull()
        val calls = fragment.phone.lastCalls.filter {
            (filter.isNullOrEmpty()
                    || fragment.model.getContactByNumber(it.number)?.fullName()
                ?.contains(filter ?: "", true) == true) }
        changeTo(calls)
        // The old last item is looked up at its new index so its row is redrawn, since its divider
        // was hidden while it was last.
        val pos = call?.let { items.indexOf(call) } ?: -1
        if(pos >= 0) notifyItemChanged(pos)
        // Redraws the new last row so its divider is hidden.
        notifyItemChanged(items.size-1)
    }

    override fun onBindViewHolder(holder: LastCalVH, position: Int) {
        val call = lastCalls[position]
        // Icon depends on direction and success, e.g. incoming with callOk false gives the missed
        // icon.
        val imageRes: Int = when {
            call.isOutgoing && call.callOk -> R.drawable.ic_call_outcoming_success // outcoming
            call.isOutgoing && !call.callOk -> R.drawable.ic_call_outcoming_missed // outcoming
            !call.isOutgoing && call.callOk -> R.drawable.ic_call_incoming_success // incoming
            else -> R.drawable.ic_call_incoming_missed // missed call
        }
        // Panel, checkbox and divider visibility are set first; group rows never show the call
        // panel.
        holder.select(position, call.chatIdInternal != null)
        holder.direct.setImageResource(imageRes)
        // Group rows show the group button instead of the contact button and leave the fio tag
        // null, so tapping fio does nothing.
        if (call.chatIdInternal != null && call.number?.contains("@") != true) {
                holder.direct.isSelected = call.callOk
                holder.fio.visibility = View.GONE
                holder.group.visibility = View.VISIBLE
                holder.name.text = call.number?.replace("@xxx", "")
                holder.time.text = call.time.formatDateTime()
                holder.fio.setTag(null)
            } else {
                // The number is displayed without the suffix, while the untouched number is used
                // for contact lookup and for the call buttons.
                val callNumber = call.number?.removeSuffix("@xxx") ?: ""
                val fio = fragment.model.getContactByNumber(call.number!!)
                holder.number = call.number!!
                holder.direct.isSelected = call.callOk
                holder.fio.visibility = View.VISIBLE
                holder.group.visibility = View.GONE
                // Tag keeps the found contact so onClick can open its settings screen; "--" shows
                // when no contact matches.
                holder.fio.text = fio?.fio() ?: "--"
                holder.name.text = fragment.model.getContactName(call.number!!) ?: callNumber
                holder.time.text = call.time.formatDateTime()
                holder.fio.setTag(fio)
            }

        // callType 0 shows the audio icon, 1 the video icon, any other value neither.
        when (call.callType) {
            // audio call
            0 -> {
                holder.callTypeAudio.visibility = View.VISIBLE
                holder.callTypeVideo.visibility = View.GONE
            }
            // video call
            1 -> {
                holder.callTypeVideo.visibility = View.VISIBLE
                holder.callTypeAudio.visibility = View.GONE
            }
            else -> {
                holder.callTypeAudio.visibility = View.GONE
                holder.callTypeVideo.visibility = View.GONE
            }
        }
        // A missCount above 1 replaces the call-type icon with the count; 1 or null hides the
        // counter.
        call.missCount?.let {
            if (it > 1) {
                holder.callTypeAudio.visibility = View.GONE
                holder.callTypeVideo.visibility = View.GONE
                holder.callCounter.visibility = View.VISIBLE
                holder.callCounter.text = it.toString()
            } else {
                holder.callCounter.visibility = View.GONE
            }
        } ?: let {
            holder.callCounter.visibility = View.GONE
        }
        // Duration is in milliseconds, e.g. 125000 gives sec 125, min 2, remainder 5, shown as
        // "02:05"; failed or zero-length calls show the placeholder.
        call.duration?.let {
            if (call.callOk && it != 0L) {
                val sec = it / 1000
                val min = sec / 60
                val sec_str = sec - 60 * min
                holder.duration.text = String.format("%02d:%02d", min, sec_str)
            } else {
                holder.duration.text = "- - : - -"
            }
        } ?: let {
            holder.duration.text = "- - : - -"
        }
    }

    inner class LastCalVH(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener, View.OnLongClickListener {
        val direct: ImageView = view.findViewById(R.id.call_directions)
        val fio: Button = view.findViewById(R.id.call_fio)
        val group: ImageButton = view.findViewById(R.id.call_group)
        val name: TextView = view.findViewById(R.id.call_name)
        val time: TextView = view.findViewById(R.id.call_time)
        val duration: TextView = view.findViewById(R.id.call_duration)
        val audioCall: LinearLayout = view.findViewById(R.id.contact_audio_call)
        val videoCall: LinearLayout = view.findViewById(R.id.contact_video_call)
        val chat: LinearLayout = view.findViewById(R.id.contact_message)
        val callCounter: TextView = view.findViewById(R.id.missed_calls)
        val callTypeVideo: ImageView = view.findViewById(R.id.call_type_video)
        val callTypeAudio: ImageView = view.findViewById(R.id.call_type_audio)
        val callPanel: LinearLayout = view.findViewById(R.id.contact_call_panel)
        val callSelect: CheckBox = view.findViewById(R.id.call_select)
        val divider: View = view.findViewById(R.id.call_divider)

        /**
         * Set only when a non-group row is bound; the audio, video and chat buttons act only while
         * it is non-null.
         */
        var number: String? = null

        init {
            itemView.setOnClickListener(this)
            fio.setOnClickListener(this)
            name.setOnClickListener(this)
            name.setOnLongClickListener(this)
            fio.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            callSelect.setOnClickListener(this)
            audioCall.setOnClickListener(this)
            videoCall.setOnClickListener(this)
            chat.setOnClickListener(this)
        }

        /**
         * Checks run in order: checkbox, audio, video, chat, contact button, and finally a plain
         * row tap.
         */
        override fun onClick(v: View?) {
            val activity = fragment.activity
            // The checkbox state after the click decides whether this row's index is added to or
            // removed from selectedForEdit.
            if (v == callSelect) {
                if (!(v as CheckBox).isChecked) {
                    selectedForEdit.remove(adapterPosition)
                } else {
                    selectedForEdit.add(adapterPosition)
                }
            } else if (v == audioCall && number != null) {
                // isNumberValid runs the callback with the number to dial; 0 requests audio and 1
                // video.
                isNumberValid(
                    fragment.model,
                    number!!,
                    activity
                ) { n -> fragment.phone.call(n, 0) } // audio call
            } else if (v == videoCall && number != null) {
                isNumberValid(
                    fragment.model,
                    number!!,
                    activity
                ) { n -> fragment.phone.call(n, 1) } // video call
            } else if (v == chat && number != null) {
                isNumberValid(
                    fragment.model,
                    number!!,
                    activity
                ) { n ->
                    fragment.activity?.let {  activity ->
                        Navigator.toChatScreen(fragment.model, activity as AppCompatActivity, n, null)
                    }
                }
            } else if (fio == v && fio.tag != null) {
                fragment.activity?.let {
                    Navigator.toContactSettingsScreen(
                        it as AppCompatActivity, fio.tag as CPContact
                    )
                }
            } else if (!showSelect && adapterPosition != RecyclerView.NO_POSITION) {
                if (selectedPosition == adapterPosition) {
                    selectedPosition = RecyclerView.NO_POSITION
                } else if (items[adapterPosition].chatIdInternal == null) {
                    notifyItemChanged(selectedPosition)
                    selectedPosition = adapterPosition
                }
                notifyItemChanged(adapterPosition)
            }
        }

        /**
         * Toggles select mode only when no row is open and consumes the press; otherwise returns
         * false so the press is not consumed.
         */
        override fun onLongClick(v: View?): Boolean {
            if (selectedPosition < 0) {
                showSelect = !showSelect
                // Entering or leaving select mode always starts from an empty set of checked rows.
                selectedForEdit.clear()
                notifyDataSetChanged()
                // applyBack on entering pairs with the clearBack call also made by clearSelected.
                if (showSelect) fragment.applyBack()
                else fragment.clearBack()
                return true
            }
            return false
        }

        /**
         * Called from onBindViewHolder with the bound position and whether the call belongs to a
         * group.
         */
        fun select(position: Int, isGroup: Boolean) {
            callPanel.visibility = if (selectedPosition == position && !isGroup) View.VISIBLE else View.GONE
            if (showSelect) {
                callSelect.visibility = View.VISIBLE
                direct.visibility = View.GONE
            } else {
                direct.visibility = View.VISIBLE
                callSelect.visibility = View.GONE
            }
            callSelect.isChecked = selectedForEdit.contains(position)
            // The divider is hidden under the opened row and under the last row, e.g. row 4 of 5.
            divider.visibility = if (position == selectedPosition
                || lastCalls.size == position + 1) View.GONE else View.VISIBLE
        }
    }
}
