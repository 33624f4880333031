package com.bratabex.cphone.ui.chat

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.main.MainAdaptor
import com.bratabex.cphone.utils.formatDate
import com.bratabex.cphone.utils.getRandomMatColor

import java.util.LinkedList

/**
 * Adapter for the chat list; row selection is kept as positions in selectedForEdit, so any change
 * to the list order or contents must clear or rebuild that selection.
 */
class ChatListFragmentAdapter(val fragment: ChatListFragment) : MainAdaptor<CPChat, ChatListFragmentAdapter.ChatListHolder>() {

    var showSelect = false

    private val chats: List<CPChat> = items


    override fun getItemCount(): Int {
        return chats.size
    }

    /**
     * Collects the chats whose positions are selected, deletes each with the given mode, then
     * reloads the list and leaves selection mode; with nothing selected only the reload and reset
     * run.
     */
    fun deleteChats(mode: Int) {
        val toDelete = chats
                .mapIndexed { index, item ->
                    return@mapIndexed if (index in selectedForEdit) {
                        item
                    } else {
                        null
                    }
                }
                .filterNotNull()

        toDelete.forEach {
            fragment.chatModel.deleteChatContent(it, mode)
        }

        // Reloading before clearing means the positions in selectedForEdit are discarded only
        // after the deleted rows are gone.
        refresh()
        clearSelected()
        fragment.chatModel.notifyChatReadCountChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatListHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.fragment_chat_list_item, parent, false)
        return ChatListHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ChatListHolder, position: Int) {
        val item = chats[position]

        if (item.isGroupChat) {
            holder.chatName.text = item.evaluateChatName()
            holder.fio.visibility = View.GONE
            holder.groupNumber.visibility = View.VISIBLE
            holder.fio.tag = null
        } else {
            // One-to-one chats are expected to carry a number; a null here throws.
            val number = item.toNumber!!
            val contact = fragment.model.getContactByNumber(number)
            val s = contact?.fullName()
                    ?: item.toChatNumber
            holder.fio.text = contact?.fio()
            holder.fio.visibility = View.VISIBLE
            holder.groupNumber.visibility = View.GONE
            holder.chatName.text = s
            holder.fio.backgroundTintList = ColorStateList.valueOf(getRandomMatColor(holder.fio.context, holder.chatName.text, "random"))
            // The contact stored in the tag is what a tap on the initials opens; group rows set it
            // to null so the tap falls through to opening the chat.
            holder.fio.tag = contact
        }


        val lastEntry = item.getLastMessage(fragment.chatModel)
        // Only incoming or outgoing messages count as the preview; any other kind of last entry
        // falls back to the last real message.
        val aMessage = lastEntry?.let {
            if (it.isInMessage || it.isOutMessage) {
                return@let it
            } else {
                return@let null
            }
        } ?: item.getLastRealMessage(fragment.chatModel)

        holder.lastMessage.text = if (aMessage?.isAudioMessage == true) {
            fragment.getString(R.string.chat_audio_message)
        } else if (aMessage?.isContact == true) {
            aMessage.getSimplifiedContact()
        } else {
            aMessage?.message ?: ""
        }
        holder.lastDate.text = item.lastMessageTime?.formatDate()

        item.lastMessageTime?.let {
            holder.lastDate.text = it.formatDate()
        }

        // Adds a layout listener on every bind, so a recycled view may collect several listeners;
        // each trims at most once.
        fixTextCutting(holder.lastMessage)


        val overall = fragment.chatModel.getUnreadCount(item.id)

        if (overall > 0) {
            holder.unread.isEnabled = true
            holder.unread.text = overall.toString()
            holder.unread.visibility = View.VISIBLE
        } else {
            holder.unread.isEnabled = false
            holder.unread.text = "0"
            holder.unread.visibility = View.GONE
        }

        // Checked state follows the position, so selections survive rebinding but not reordering.
        holder.checkBox.isChecked = selectedForEdit.contains(position)
        holder.checkBox.visibility = if (showSelect) View.VISIBLE else View.GONE

        // The divider is hidden only under the final row.
        holder.divider.visibility = if (chats.size != position + 1) View.VISIBLE else View.GONE

        holder.itemView.tag = item.id
    }

    // Once laid out, cuts the text to the lines that fit the view's height and appends an ellipsis
    private fun fixTextCutting(text: TextView) {
        text.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            private var maxLines: Int = -1

            @Suppress("DEPRECATION")
            override fun onGlobalLayout() {
                // Runs once, on the first layout with a measured height and line height. For
                // example a 60 px view with 20 px lines keeps 3 lines.
                if (maxLines < 0 && text.height > 0 && text.lineHeight > 0) {
                    maxLines = text.height / text.lineHeight
                    if (maxLines < 1) {
                        maxLines = 1
                    }

                    if (text.maxLines > maxLines) {
                        if (text.text.isNotEmpty()) {
                            if (maxLines > 0) {
                                // Cuts just before the end of the last visible line and appends an
                                // ellipsis in place of the dropped character.
                                val ss = text.text.subSequence(0, text.layout.getLineEnd(maxLines - 1) - 1).toString() + '\u2026'
                                text.text = ss
                            }

                        }
                    }
                }
            }
        })
    }

    inner class ChatListHolder(view: View) :
            RecyclerView.ViewHolder(view), View.OnLongClickListener, View.OnClickListener {

        val fio: TextView = view.findViewById(R.id.chat_fio)

        val groupNumber: ImageButton = view.findViewById(R.id.call_group)

        val chatName: TextView = view.findViewById(R.id.chat_name)

        val unread: TextView = view.findViewById(R.id.unread_messages)

        val lastMessage: TextView = view.findViewById(R.id.last_chat_message)

        val lastDate: TextView = view.findViewById(R.id.last_chat_date)

        val checkBox: CheckBox = view.findViewById(R.id.chat_select)

        val divider: View = view.findViewById(R.id.chat_divider)

        init {
            checkBox.setOnClickListener(this)
            itemView.setOnClickListener(this)
            chatName.setOnClickListener(this)
            fio.setOnClickListener(this)
            chatName.setOnLongClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(v: View?) {
            if (v == checkBox) {
                if ((v as CheckBox).isChecked) {
                    // Positions may be added twice if the box is toggled on repeatedly without
                    // refreshing; removal takes one occurrence.
                    selectedForEdit.add(adapterPosition)
                } else {
                    selectedForEdit.remove(adapterPosition)
                }
            } else if (v == fio && v?.tag != null) {
                fragment.activity?.let {
                    Navigator.toContactSettingsScreen(it as AppCompatActivity, fio.tag as CPContact)
                }
            } else {
                // In selection mode a tap on the row does nothing other than through the checkbox.
                if (!showSelect) {
                    fragment.activity?.let { Navigator.toChatScreen(it as AppCompatActivity, itemView.tag as Long) }
                }
            }
        }

        /**
         * A long press toggles selection mode and always starts it with nothing selected.
         */
        override fun onLongClick(v: View?): Boolean {
            showSelect = !showSelect
            selectedForEdit.clear()
            if (showSelect) {
                fragment.applyBack()
            } else {
                fragment.clearBack()
            }
            notifyDataSetChanged()
            return true
        }

    }

    override fun clearSelected() {
        showSelect = false
        fragment.activity?.findViewById<LinearLayout>(R.id.select_layout)?.visibility = View.GONE
        selectedForEdit.clear()
        fragment.clearBack()
        notifyDataSetChanged()
    }

    override fun selectAll() {
        // Replaces the selection with every current position, 0 to itemCount - 1.
        selectedForEdit = LinkedList((0 until itemCount).toList())
        notifyDataSetChanged()
    }

    fun updateChat(chat: CPChat?) {
        // Rebinds the row, then re-sorts so the newest message time comes first; a chat not in the
        // list triggers a full reload.
        val index = items.indexOf(chat)
        if (index >= 0) {
            notifyItemChanged(index)
            val actual = items
                    .toList()
                    .sortedByDescending {
                        it.lastMessageTime
                    }

            changeTo(actual)

        } else {
            refresh()
        }
    }

    override fun refresh() {

        // Remembered so the old final row can be rebound; its divider may need to reappear once
        // other rows follow it.
        val last = if (items.isNotEmpty()) {
            items.last()
        } else {
            null
        }

        val chats = getChats().filter {
            if (!filter.isNullOrEmpty()) {

                // Chats without a number match on their evaluated name; numbered chats match only
                // when a known contact's full name contains the filter, ignoring case.
                if (it.toNumber == null) {
                    it.evaluateChatName().contains(filter ?: "", true)
                } else {
                    val c = fragment.model.getContactByNumber(it.toNumber)
                    val fName = c?.fullName()
                    fName?.contains(filter ?: "", true) ?: false
                }

            } else {
                true
            }
        }

        changeTo(chats)


        val lastPos = items.indexOf(last)
        if (lastPos >= 0) {
            notifyItemChanged(lastPos)
        }

        // Rebinds the new final row so its divider is hidden; with an empty list this passes -1.
        notifyItemChanged(items.size - 1)
    }

    private fun getChats(): List<CPChat> {

        val chats = fragment.chatModel
                .getChatsByOwner(fragment.model.activeAccount?.login)

        // Hides group call chats, and empty chats unless they are group chats or marked to be
        // shown when empty.
        return chats
                .filter { return@filter (!(fragment.chatModel.isChatEmpty(it) && !it.showEmpty && !it.isGroupChat)) && !it.isGroupCallChat }
    }
}
