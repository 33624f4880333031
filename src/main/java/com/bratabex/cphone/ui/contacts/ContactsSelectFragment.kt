/*
 * Lets the user pick contacts and then invites them to an existing chat or call, creates a named
 * group chat, or starts a group audio or video call. onCreateView reads the fragment arguments and
 * builds two adapters over the two lists, each given this fragment; onClick later routes on the
 * EXISTED_CHAT argument and the GROUP_CALL flag. The fragment borrows views from the MainActivity
 * toolbar: onViewCreated and initFilter change them, and restoreClose and onDestroyView put them
 * back. Text typed into the toolbar filter sets contactsAdapter.filter and refreshes that adapter.
 * The soft input mode is switched to resize in onStart and reset in onStop.
 */
package com.bratabex.cphone.ui.contacts

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.ui.view.SingleWatcherEditText
import com.bratabex.cphone.utils.UI
import com.bratabex.cphone.utils.launch

import javax.inject.Inject

import kotlinx.android.synthetic.main.dialog_call_members.view.*
import kotlinx.android.synthetic.main.fragment_contacts_select.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.sdk23.coroutines.textChangedListener
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalPadding

class ContactsSelectFragment : NoBottomBarFragment(), View.OnClickListener {

    @Inject
    lateinit var chatModel: IChatModel

    @Inject
    lateinit var model: PhoneModel

    @Inject
    lateinit var phone: Phone

    lateinit var contactsAdapter: ContactsSelectedRecyclerViewAdapter

    /**
     * Members of the existing chat, copied in once in onCreateView; if the chat is not found, it
     * holds one empty string.
     */
    val chatMembers: ArrayList<String> = ArrayList()

    lateinit var contactsAddedAdapter: ContactAddedRecyclerViewAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_contacts_select, container, false)

        // Runs whenever any arguments bundle exists, even without EXISTED_CHAT; Bundle.getLong
        // then returns 0, and the chat lookup uses that id.
        arguments?.let {
            val melmemberEmails = chatModel.getChat(it.getLong(EXISTED_CHAT))?.actualMembers ?: listOf("")
            chatMembers.addAll(melmemberEmails)
        }
        root.contacts_list.also {
            // The third argument is true only in the single chat and single call modes.
            it.adapter = ContactsSelectedRecyclerViewAdapter((activity as AppCompatActivity), this,
                isSingleChat() || isSingleCall()).also { adapter -> contactsAdapter = adapter }
        }

        root.contacts_added_list.also {
            it.adapter = ContactAddedRecyclerViewAdapter((activity as AppCompatActivity), this).also { adapter ->
                contactsAddedAdapter = adapter
            }
        }

        root.contacts_selected_create.setOnClickListener(this)
        return root
    }

    fun updateContactsTitle() {
        // Uses view!!, so it throws if called before onCreateView or after the view is destroyed.
        view!!.contacts_title.text = getString(R.string.contacts_added_members, contactsAddedAdapter.itemCount)
    }

    /**
     * In modes other than group call this is always true; in a group call it is true only below
     * four added contacts, e.g. 3 added gives true and 4 gives false.
     */
    fun canAddMore(): Boolean {
        return contactsAddedAdapter.itemCount < 4 || !isGroupCall()
    }

    /**
     * Like the two checks below, this reads a flag that defaults to false when the key or the
     * whole arguments bundle is missing.
     */
    fun isGroupCall(): Boolean {
        return arguments?.getBoolean(GROUP_CALL, false) ?: false
    }

    fun isSingleCall(): Boolean {
        return arguments?.getBoolean(SINGLE_CALL, false) ?: false
    }

    fun isSingleChat(): Boolean {
        return arguments?.getBoolean(SINGLE_CHAT, false) ?: false
    }

    override fun onStart() {
        activity?.run {
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        super.onStart()
    }

    override fun onStop() {
        activity?.run {
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Casts the host to MainActivity and throws if the fragment sits in another activity. The
        // toolbar controls hidden here are shown again in onDestroyView.
        val activity = (activity as MainActivity)
        with(activity.findViewById<LinearLayout>(R.id.toolbar_controls)) {
            visibility = View.GONE
        }

        val filterText = activity.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)
        filterText?.apply {
            // The filter is cleared only when the text becomes empty and a filter is set. This
            // avoids a refresh when the text stays empty.
            textChangedListener {
                onTextChanged { text, start, count, after ->
                    if (!text.isNullOrEmpty()) {
                        contactsAdapter.filter = text?.toString()
                        notifyChange()
                    } else if (contactsAdapter.filter != null) {
                        contactsAdapter.filter = null
                        notifyChange()
                    }
                }
            }
        }

        // Shows the toolbar search button, which opens the filter row.
        val searchBtn = activity.findViewById<FrameLayout>(R.id.toolbar_search_button_click)
        searchBtn?.apply {
            visibility = View.VISIBLE

            setOnClickListener {
                initFilter()
            }

        }

    }

    override fun onResume() {
        super.onResume()
        val mainActivity = (activity as MainActivity)
        // Single selection modes hide the create button and the counter title and open the filter
        // at once. Other modes label the create button for a group call or a new group chat.
        // updateContactsTitle runs in every mode, even when the title is hidden.
        if (isSingleCall() || isSingleChat()) {
            mainActivity.setTitle(getString(R.string.contact_single_select))
            view!!.contacts_selected_create.apply {
                visibility = View.GONE
            }
            view!!.contacts_title.apply {
                visibility = View.GONE
            }
            initFilter()
        } else {
            if (isGroupCall()) {
                mainActivity.setTitle(getString(R.string.call_create_group_call))
                view!!.contacts_selected_create.text =
                    getString(R.string.call_group_call)
            } else {
                mainActivity.setTitle(getString(R.string.chats_create_group))
                view!!.contacts_selected_create.text = getString(R.string.chats_create)
            }
        }
        updateContactsTitle()
    }

    fun notifyChange() {
        contactsAdapter.refresh()
    }

    /**
     * Replaces the toolbar title with the filter row, focuses the input and shows the keyboard. It
     * rebinds the close button so that it leaves the filter instead of going back.
     */
    fun initFilter() {
        val main = (activity as MainActivity)
        main.findViewById<TextView>(R.id.custom_toolbar_title).visibility = View.GONE
        main.findViewById<RelativeLayout>(R.id.toolbar_filter).visibility = View.VISIBLE
        main.apply {
            findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input).requestFocus()
            showSoftKeyboard(findViewById(R.id.toolbar_filter_input))

            val btnClose = findViewById<ImageView>(R.id.toolbar_close)
            btnClose.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    restoreClose(btnClose, main)
                }
            }

        }
    }

    /**
     * Reverses initFilter and points the close button at back navigation again. Setting the input
     * to null fires the text listener from onViewCreated, which clears contactsAdapter.filter if
     * one was set.
     */
    fun restoreClose(close: ImageView, main: MainActivity) {
        close.apply {
            visibility = View.GONE
            setOnClickListener {
                main.onBackPressed()
            }
        }
        main.hideSoftKeyboard()
        main.findViewById<TextView>(R.id.custom_toolbar_title).visibility = View.VISIBLE
        main.findViewById<RelativeLayout>(R.id.toolbar_filter).visibility = View.GONE
        main.findViewById<SingleWatcherEditText>(R.id.toolbar_filter_input)?.setText(null as CharSequence?)
    }

    /**
     * Hides the search button and floating_add, drops their listeners, shows the toolbar controls
     * again and closes the filter row, so the activity toolbar is left as it was before this
     * fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val activity = (activity as MainActivity)
        activity.findViewById<FrameLayout>(R.id.toolbar_search_button_click)?.apply {
            visibility = View.GONE
            setOnClickListener(null)
        }
        activity.findViewById<ImageButton>(R.id.floating_add)?.apply {
            visibility = View.GONE
            setOnClickListener(null)
        }
        with(activity.findViewById<LinearLayout>(R.id.toolbar_controls)) {
            visibility = View.VISIBLE
        }
        val close = activity.findViewById<ImageView>(R.id.toolbar_close)
        restoreClose(close, activity)
        notifyChange()
    }

    /**
     * With nothing selected, only a toast is shown. Otherwise, a chat found through EXISTED_CHAT
     * with a chatId gets an invite to the chat or to a call. Without such a chat, a new group chat
     * or a group call is made, chosen by the group call flag.
     */
    override fun onClick(v: View?) {
        if (contactsAddedAdapter.contacts.isEmpty()) {
            Toast.makeText(requireActivity(), R.string.chats_create_select_contacts, Toast.LENGTH_SHORT).show()
        } else {
            // getLong returns a non-null Long, so the lookup runs whenever arguments exist; a
            // missing key looks up chat 0.
            val chat = arguments?.getLong(EXISTED_CHAT)?.let { chatModel.getChat(it) }
            if (chat?.chatId != null) {
                if (!isGroupCall()) {
                    inviteToChat(chat.chatId!!)
                } else {
                    inviteToCall(chat.chatId!!)
                }
            } else if (!isGroupCall()) {
                createGroupChat()
            } else {
                callGroup()
            }
        }

    }

    /**
     * Sends the chat's current members and the selected numbers together in one list; duplicates
     * are not removed. inviteToChat sends only the selected numbers.
     */
    private fun inviteToCall(chatId: String) {
        val chat = chatModel.getChatById(chatId)
        val users = ArrayList<String>()
        chat?.actualMembers?.let {
            users.addAll(it)
        }
        users.addAll(getSelectedNumbers())
        chatModel.inviteToChat(chatId, users)
        activity?.onBackPressed()
    }

    /**
     * Contacts without a number are skipped; the rest keep the order of the added list.
     */
    internal fun getSelectedNumbers() = contactsAddedAdapter.contacts.filter { it.number != null }.map { it.number!! }

    fun inviteToChat(chatId: String) {
        chatModel.inviteToChat(chatId, getSelectedNumbers())
        Toast.makeText(requireActivity(), R.string.invitations_sent, Toast.LENGTH_SHORT).show()
        activity?.onBackPressed()
    }

    /**
     * Shows a confirmation dialog listing the selected contacts. Its audio and video buttons each
     * start the call and then close the dialog.
     */
    fun callGroup() {
        requireActivity().alert {
            // Set once the dialog is shown, so the call buttons can dismiss it
            var dialog: DialogInterface? = null
            titleResource = R.string.call_sure_to_call
            customView = LayoutInflater.from(context).inflate(R.layout.dialog_call_members, null, false).apply {
                dialog_members.apply {
                    adapter =
                        object : ArrayAdapter<CPContact>(context, R.layout.dialog_call_members_item, 0, contactsAddedAdapter.contacts.toTypedArray()) {
                            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                                val itemView = LayoutInflater.from(parent.context).let {
                                    convertView ?: it.inflate(R.layout.dialog_call_members_item, parent, false)
                                }
                                getItem(position)?.let { contact ->
                                    itemView.findViewById<TextView>(R.id.item_fio_member).text = contact.fullName()
                                    itemView.findViewById<TextView>(R.id.item_number_member).text = contact.sortNumber()
                                }
                                return itemView
                            }
                        }
                }
                dialog_call_members_audio_btn.setOnClickListener {
                    initCall(false)
                    dialog?.dismiss()
                }
                dialog_call_members_video_btn.setOnClickListener {
                    initCall(true)
                    dialog?.dismiss()
                }
            }
            negativeButton(android.R.string.cancel) { it.dismiss() }
            // Stores the shown dialog so the custom buttons can dismiss it; they can only be
            // tapped after this assignment.
            dialog = show()
        }
    }

    /**
     * The result callback is handled inside launch(UI). Success needs both chatId and id: the
     * fragment navigates back and then calls the chat with media flag 1 for video or 0 for audio.
     * On failure a snackbar is shown only while the fragment is still added and has a view.
     */
    fun initCall(video: Boolean) {
        chatModel.createGroupChatForCall(getSelectedNumbers()) {
            launch(UI) {
                if (it.chatId != null && it.id != null) {
                    activity?.onBackPressed()
                    phone.callChat(it.chatId!!, if (video) 1 else 0)
                } else {
                    if (isAdded) {
                        view?.run {
                            Snackbar.make(this, R.string.chats_create_error, Snackbar.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks for a group name in a single-line field. A blank name or one containing "@" sets an
     * error on the field and sends no request.
     */
    fun createGroupChat() {
        val act = requireActivity()
        act.alert {
            titleResource = R.string.chats_create_group_dialog_title
            var edit: EditText? = null
            customView {
                verticalLayout {
                    verticalPadding = dip(5)
                    horizontalPadding = dip(12)
                    edit = editText {
                        maxLines = 1
                        singleLine = true
                    }
                }
            }
            positiveButton(R.string.chats_create) {
                val name = edit?.text?.toString() ?: ""
                if (name.isBlank()) {
                    edit?.error = getString(R.string.chats_create_enter_name)
                } else if (name.contains("@")) {
                    edit?.error = getString(R.string.chats_create_forbidden_char, "@")
                } else {
                    // On success the back stack is cleared before the new chat screen opens by
                    // chat.id. The dialog is dismissed right after the request is sent, without
                    // waiting for the callback.
                    chatModel.createGroupChat(getSelectedNumbers(), name) { chat ->
                        launch(UI) {
                            if (chat.chatId != null && chat.id != null) {
                                activity?.let {
                                    Navigator.clearBackStuck(it.supportFragmentManager)
                                    Navigator.toChatScreen(it as AppCompatActivity, chat.id!!)
                                }
                            } else {
                                if (isAdded) {
                                    view?.run {
                                        Snackbar.make(this, R.string.chats_create_error, Snackbar.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        }
                    }
                    it.dismiss()
                }
            }
            negativeButton(android.R.string.cancel) { it.dismiss() }
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 100 with RESULT_OK reloads the contacts list; any other result is
        // ignored.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                view!!.contacts_list.adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Argument keys read by this fragment; the three flags select the single call, single chat or
     * group call mode.
     */
    companion object {
        const val EXISTED_CHAT = "existed_chat"
        const val GROUP_CALL = "group_call"
        const val SINGLE_CALL = "singleCall"
        const val SINGLE_CHAT = "singleChat"
    }
}
