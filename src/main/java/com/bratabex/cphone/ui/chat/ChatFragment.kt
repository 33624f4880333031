/*
 * Shows one chat's messages and lets the user send text, files, photos, voice recordings and
 * content shared from elsewhere. onCreate resolves the chat from the arguments, onViewCreated
 * builds the list through convertMessages, and model observers keep the list current by calling
 * updateMessageList. The chat field is shared with listeners, dialogs and a loader; the loader
 * replaces it once a chat without a server id has been fetched or created. Activity results arrive
 * by request code. processViewExit writes the draft text and scroll position back to the chat when
 * the view is destroyed.
 */
package com.bratabex.cphone.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.bratabex.cphone.BuildConfig
import com.bratabex.cphone.R
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.model.IChatModel
import com.bratabex.cphone.model.MAX_FILE_SIZE
import com.bratabex.cphone.model.MediaProcessor
import com.bratabex.cphone.model.Phone
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.ui.MainActivity
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.ui.base.NoBottomBarFragment
import com.bratabex.cphone.utils.ShareContainer
import com.bratabex.cphone.utils.UI
import com.bratabex.cphone.utils.formatDate
import com.bratabex.cphone.utils.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import java.io.File
import java.util.Calendar
import java.util.LinkedList
import java.util.Timer
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject

private const val FILE_TIMEOUT = 1000L * 60L * 60L * 24L * 3L
/**
 * These are the request codes that onActivityResult routes on. SAVE_FILE, unlike the other two, is
 * public and can be reached outside this file; its result goes to saveFile.
 */
const val SAVE_FILE = 201
private const val SELECT_FILE = 200
private const val TAKE_PHOTO = 202

/**
 * These are argument keys. CHAT_ID opens a stored chat, while TO_CHAT_NUMBER, with an optional
 * CHAT_NAME, opens or creates a chat with that number.
 */
private const val CHAT_ID = "chatId"
private const val CHAT_NAME = "chatName"
private const val TO_CHAT_NUMBER = "toChatNumber"

/**
 * The argument key under which onResume looks for a File holding a stopped recording.
 */
private const val SAVED_RECORD = "saved_record"

/** A chat's name as the chat list shows it: a one-to-one chat by its contact's full name, else the peer's number. */
fun CPChat.listName(model: PhoneModel): String? =
    if (isGroupChat) evaluateChatName() else toNumber?.let { model.getContactByNumber(it) }?.fullName() ?: toChatNumber

/**
 * Turns the messages, in the order given, into list items. A date header goes before the first
 * message and wherever the day of year changes. One unread marker goes just before the message
 * whose id equals lastUnreadMessage. The badge counts that message and every later one: with five
 * messages where the third is lastUnreadMessage it shows 3. With no match the badge is hidden.
 */
fun convertMessages(messages : List<CPChatMessage>, lastUnreadMessage : Long?, unread: TextView): LinkedList<ListHelperItem> {

    val allMessagesHelper = LinkedList<ListHelperItem>()

    val c = Calendar.getInstance()
    // Number of messages from the last unread one to the end
    var unreadCount = 0
    var lastDay = 0
    messages.forEach {
        c.timeInMillis = it.time

        // DAY_OF_YEAR starts at 1, so lastDay is 0 only before the first message, and the first
        // message therefore always gets a header.
        if (lastDay > 0) {
            if (lastDay != c.get(Calendar.DAY_OF_YEAR)) {
                val sDate = it.time.formatDate()
                allMessagesHelper.add(ListHelperItem(null, sDate.toString()))
            }
        } else {
            val sDate = it.time.formatDate()
            allMessagesHelper.add(ListHelperItem(null, sDate.toString()))
        }

        // Once the marker is placed, every later message adds to the count. Before that, only an
        // id match starts the count, and a null id never matches.
        if (unreadCount > 0)
            unreadCount++
        else if ((it.id != null) && (it.id == lastUnreadMessage)) {
            allMessagesHelper.add(ListHelperItem(null, hasUnread = true))

            unreadCount++
        }

        allMessagesHelper.add(ListHelperItem(it))

        lastDay = c.get(Calendar.DAY_OF_YEAR)
    }

    if (unreadCount > 0) {
        unread.text = unreadCount.toString()
        unread.visibility = View.VISIBLE
    } else {
        unread.visibility = View.GONE
    }

    return allMessagesHelper
}

class ChatFragment : NoBottomBarFragment() {

    @Inject
    lateinit var chatModel: IChatModel

    @Inject
    lateinit var model: PhoneModel

    @Inject
    lateinit var phone: Phone

    /**
     * Null when the arguments name no chat, and most methods then do nothing. The loader started
     * in onViewCreated may replace it with the chat it returns.
     */
    var chat: CPChat? = null

    // Sum of the user's scrolling, read by ChatLayoutChangeListener
    val verticalScrollOffset = AtomicInteger(0)

    var processorIsStarting = false

    /**
     * onPause calls recordOff whenever this is non-null.
     */
    var mediaProcessor: MediaProcessor? = null

    /**
     * buttonRecordOff unregisters this listener from the TelephonyManager and then clears the
     * field.
     */
    var pscl: PhoneStateListener? = null

    /**
     * buttonRecordOff cancels this timer and clears the field.
     */
    var recordTimer: Timer? = null

    var recordedDuration = 0L

    // The file a pending camera or save request is about
    var filePath: String? = null

    /**
     * A phone call arriving during a voice recording ends the recording.
     */
    inner class PhoneStateChangeListener : PhoneStateListener() {
        /**
         * Any state other than idle, meaning ringing or off-hook, calls recordOff, which runs on
         * the UI dispatcher.
         */
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            if (state != TelephonyManager.CALL_STATE_IDLE) recordOff()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // CHAT_ID wins when both kinds of arguments are present. For a number, an existing local
        // chat is reused. The also block belongs to createPrivateLocalChat, so CHAT_NAME is saved
        // as the preferred name only on a newly created chat.
        arguments?.let { args ->
            if (args.containsKey(CHAT_ID)) {
                chat = chatModel.getChat(args.getLong(CHAT_ID))
            } else args.getString(TO_CHAT_NUMBER)?.let { number ->
                chat = chatModel.getLocalChat(number) ?: chatModel.createPrivateLocalChat(number).also { c ->
                    args.getString(CHAT_NAME)?.let {
                        c.preferredChatName = it
                        chatModel.saveChat(c)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // invoked.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a chat the view stays empty and no listeners are attached.
        val chat = chat ?: return
        val recyclerView = view.findViewById<RecyclerView>(R.id.message_list)
        val unread = view.findViewById<TextView>(R.id.unread_messages)
        // stackFromEnd keeps a short list against the bottom of the screen, next to the input
        // field.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context).apply { stackFromEnd = true }
        val adapter = ChatAdapter(convertMessages(chatModel.getMessages(chat), chat.lastUnreadMessage, unread), this, chat)
        recyclerView.adapter = adapter
        // Opens at the first unread message, else where the user left the chat
        val marker = adapter.messages.indexOfFirst { it.newMessages }
        // The whole elvis sits inside the else branch. With no marker and no saved position, a
        // list of 20 items scrolls to position 19, the last one.
        recyclerView.scrollToPosition(if (marker >= 0) marker else chat.lastPosition ?: adapter.itemCount - 1)
        // lastUnreadMessage is cleared and saved, so only this opening shows the unread marker.
        chat.lastUnreadMessage = null
        chatModel.saveChat(chat)
        chat.id?.let { chatModel.setRead(it) }

        recyclerView.addOnLayoutChangeListener(ChatLayoutChangeListener(recyclerView, this))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy is summed over every scroll so ChatLayoutChangeListener can read the total.
                // Reaching the bottom hides the unread badge.
                verticalScrollOffset.getAndAdd(dy)
                if (isBottomReached()) unread.visibility = View.GONE
            }
        })
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are attached again for a new view.
        chatModel.onChatMessage.observe(viewLifecycleOwner, ChatMessageScrollObserver(recyclerView, this))
        chatModel.onMessageState.observe(viewLifecycleOwner, ChatMessageUpdateObserver(recyclerView, this))
        chatModel.onMessageDelete.observe(viewLifecycleOwner, ChatMessageReplaceObserver(recyclerView, this))

        view.findViewById<EditText>(R.id.message).setText(chat.lastUnsentMessage)
        view.findViewById<View>(R.id.send_message).setOnClickListener { sendText() }
        view.findViewById<View>(R.id.attach_files).setOnClickListener {
            // Accepts any MIME type, limited to openable content. The result comes back with
            // request code SELECT_FILE.
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), SELECT_FILE)
        }
        view.findViewById<View>(R.id.take_photo).setOnClickListener { takePhoto() }
        view.findViewById<View>(R.id.record_audio).setOnTouchListener(RecordTouchListener(this))
        view.findViewById<View>(R.id.edit_delete).setOnClickListener { deleteSelected() }
        view.findViewById<View>(R.id.edit_share).setOnClickListener { shareSelected() }
        view.findViewById<View>(R.id.edit_share_file).setOnClickListener { shareFile() }
        updateVisibility(chat)

        // A private chat with no id yet is fetched or created on the server first
        if (chat.chatId == null) {
            activity?.findViewById<View>(R.id.loadChatProgress)?.visibility = View.VISIBLE
            // forceLoad starts loading at once. onLoadFinished always hides the progress, but
            // replaces the chat only when data is non-null.
            LoaderManager.getInstance(this).initLoader(0, null, object : LoaderManager.LoaderCallbacks<CPChat> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<CPChat> = ChatLoader(this@ChatFragment, chat)

                override fun onLoadFinished(loader: Loader<CPChat>, data: CPChat?) {
                    activity?.findViewById<View>(R.id.loadChatProgress)?.visibility = View.GONE
                    data?.let {
                        this@ChatFragment.chat = it
                        updateVisibility(it)
                    }
                }

                override fun onLoaderReset(loader: Loader<CPChat>) {}
            }).forceLoad()
        }

        // Content shared from another screen or app waits in the activity for the chosen chat
        (activity as? MainActivity)?.let { main ->
            main.pendingExtFiles?.let { shared ->
                main.pendingExtFiles = null
                // The pending list is cleared before sending, so a recreated view does not send it
                // a second time.
                sendShared(chat, shared)
            }
        }
    }

    override fun onStart() {
        // Resize mode lets the input field rise above the keyboard while the chat is visible.
        // onStop sets it back to adjust-nothing.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onStart()
        (activity as? MainActivity)?.setupChatToolbar()
        // The toolbar title comes from listName: the group name, or the contact's full name, or
        // else the number.
        activity?.findViewById<TextView>(R.id.contact_number)?.text = chat?.listName(model)
    }

    override fun onStop() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // A recording stopped while the screen was away is offered now
        (arguments?.getSerializable(SAVED_RECORD) as? File)?.let { file ->
            arguments?.remove(SAVED_RECORD)
            chat?.id?.let { Navigator.toRecordFragment(activity as? AppCompatActivity, file, it) }
        }
    }

    override fun onPause() {
        // A non-null mediaProcessor triggers recordOff with the arguments bundle, which is the
        // same bundle onResume checks for SAVED_RECORD. The call runs through launch on the UI
        // dispatcher.
        if (mediaProcessor != null) {
            val saved = arguments ?: Bundle()
            launch(UI) { recordOff(saved) }
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // This runs before super, while the view and its list still exist, so the draft and
        // position can still be read.
        processViewExit()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes items that others put into the menu, so only the chat items show.
        menu.clear()
        inflater.inflate(R.menu.chat, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val login = model.activeAccount?.login
        // member means a group chat the active login can write to. Leave is offered to members
        // other than the originator; delete is offered only to the originator.
        val member = chat?.isGroupChat == true && chat?.canWriteToChat(login) == true
        menu.findItem(R.id.chat_members)?.isVisible = chat?.isGroupChat == true
        menu.findItem(R.id.chat_leave)?.isVisible = member && chat?.originator != login
        menu.findItem(R.id.chat_delete)?.isVisible = member && chat?.originator == login
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val chat = chat ?: return super.onOptionsItemSelected(item)
        val activity = requireActivity()
        when (item.itemId) {
            R.id.chat_members -> activity.alert(MembersDialogBuilder(chat, chat.actualMembers, this))
            R.id.chat_auto_delete -> {
                // Pairs each name with its minutes converted to milliseconds, so 60 becomes
                // 3,600,000. zip stops at the shorter array. A chat without a delay is shown as 0.
                val names = resources.getStringArray(R.array.auto_delete_names)
                val times = resources.getIntArray(R.array.auto_delete_minutes).map { TimeUnit.MINUTES.toMillis(it.toLong()) }
                activity.alert(AutoDeleteSettingsAlert(this, names.zip(times).toTypedArray(), chat.autoDeleteMessageDelay ?: 0L))
            }
            R.id.chat_mute -> activity.alert(NotificationMuteAlert(activity, this))
            R.id.chat_leave -> activity.alert(ExitChatAlert(chat, this)).show()
            R.id.chat_delete -> activity.alert(DeleteChatAlert(this)).show()
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items return true; any other item falls through to super.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val chat = chat
        // Cancelled results, and results that arrive while there is no chat, are dropped.
        if (resultCode != Activity.RESULT_OK || chat == null) return
        when (requestCode) {
            SELECT_FILE -> data?.data?.let { prepareFile(chat, it, false) }
            // The camera writes into the file given as EXTRA_OUTPUT, so the path comes from
            // filePath rather than from data. deleteOriginal is true for this cache file.
            TAKE_PHOTO -> filePath?.let { prepareFile(chat, Uri.fromFile(File(it)), true) }
            SAVE_FILE -> data?.data?.let { saveFile(it) }
        }
    }

    /**
     * canScrollVertically(1) is false at the bottom. With no view, comparing null with false gives
     * false.
     */
    fun isBottomReached(): Boolean =
        view?.findViewById<RecyclerView>(R.id.message_list)?.canScrollVertically(1) == false

    /**
     * Puts a new or changed message into the list; with replace the list is built again from the
     * stored messages, as after a deletion.
     */
    fun updateMessageList(message: CPChatMessage?, adapter: ChatAdapter, replace: Boolean = false) {
        val chat = chat ?: return
        // Null messages and messages from other chats leave the list unchanged.
        if (message == null || message.chatId != chat.id) return
        if (replace) {
            // Rebuilding with a null lastUnreadMessage drops the unread marker and hides the
            // badge.
            adapter.messages = convertMessages(chatModel.getMessages(chat), null, requireView().findViewById(R.id.unread_messages))
            adapter.notifyDataSetChanged()
            return
        }
        // Header items carry no message and never match. A message whose id is found is updated in
        // place.
        val index = adapter.messages.indexOfFirst { item -> item.message?.let { it.id == message.id } == true }
        if (index >= 0) {
            adapter.messages[index].message = message
            adapter.notifyItemChanged(index)
        } else {
            val c = Calendar.getInstance()
            // The day key is year*1000 plus day of year. Days 45 and 46 of one year differ by 1,
            // while day 45 of two consecutive years differs by 1000, so a new year always starts a
            // header.
            val day = { time: Long -> c.timeInMillis = time; c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR) }
            val last = adapter.messages.lastOrNull { it.message != null }?.message
            if (last == null || day(last.time) != day(message.time)) {
                adapter.messages.add(ListHelperItem(null, message.time.formatDate().toString()))
            }
            adapter.messages.add(ListHelperItem(message))
            adapter.notifyDataSetChanged()
        }
        // Info messages tell of joins, removals and a removed chat, which change who may write
        if (message.type > 4) updateVisibility(chat)
    }

    fun updateVisibility(chat: CPChat?) {
        // A null chat, or a chat the active login cannot write to, hides the input row.
        // Invalidating the menu reruns onPrepareOptionsMenu, which applies the same rules.
        val canWrite = chat?.canWriteToChat(model.activeAccount?.login) == true
        view?.findViewById<View>(R.id.input_layout)?.visibility = if (canWrite) View.VISIBLE else View.GONE
        activity?.invalidateOptionsMenu()
    }

    fun refreshVisibility() {
        updateVisibility(chat)
    }

    /**
     * Leaves the chat screen's state behind: playback stops, the draft and position are kept and
     * the chat stops being the one read.
     */
    fun processViewExit() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.message_list)
        (recyclerView?.adapter as? ChatAdapter)?.stopPlay()
        // The last visible position is saved; onViewCreated scrolls back to it when there is no
        // unread marker.
        chat?.let { c ->
            view?.findViewById<EditText>(R.id.message)?.let { c.lastUnsentMessage = it.text.toString() }
            (recyclerView?.layoutManager as? LinearLayoutManager)?.let { c.lastPosition = it.findLastVisibleItemPosition() }
            chatModel.saveChat(c)
        }
        // detachRead runs even when there is no chat.
        chatModel.detachRead()
    }

    fun removeUser(login: String) {
        // The dialog gets the login without the suffix given here. A login without that suffix
        // passes through unchanged.
        requireActivity().alert(RemoveUserDialog(this, login.removeSuffix("@xxx"))).show()
    }

    /**
     * The share-file button shows only when a single file is selected. It also hides whenever
     * collectSelected hides the edit bar.
     */
    fun showEdit(visible: Boolean, singleFileSelected: Boolean) {
        view?.findViewById<View>(R.id.edit_layout)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.edit_share_file)?.visibility = if (singleFileSelected) View.VISIBLE else View.GONE
    }

    fun showFileDialog(path: String, mimeType: String?) {
        requireActivity().alert(FileDialogBuilder(this, path, mimeType ?: "*/*"))
    }

    /**
     * Undoes the recording's screen state. The timer stops, the screen may sleep again, the phone
     * listener is removed, and the input views come back with the record button at its normal
     * square size.
     */
    fun buttonRecordOff() {
        recordTimer?.cancel()
        recordTimer = null
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        pscl?.let { (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.listen(it, PhoneStateListener.LISTEN_NONE) }
        pscl = null
        view?.run {
            findViewById<View>(R.id.record_timer).visibility = View.GONE
            findViewById<View>(R.id.take_photo).visibility = View.VISIBLE
            findViewById<View>(R.id.attach_files).visibility = View.VISIBLE
            findViewById<View>(R.id.message).visibility = View.VISIBLE
            findViewById<View>(R.id.record_audio).apply {
                val size = resources.getDimensionPixelSize(R.dimen.chat_button_size)
                layoutParams = layoutParams.apply { width = size; height = size }
                // isPressed is reset so the button no longer looks held down.
                isPressed = false
            }
        }
    }

    fun recordOff() {
        // Calls recordOff on the UI dispatcher with a null bundle, unlike onPause, which passes
        // the arguments.
        launch(UI) { recordOff(null) }
    }

    fun sendFile(chat: CPChat, message: CPChatMessage) {
        // The send runs on a background thread through doAsync.
        doAsync { chatModel.sendFile(chat, message) }
    }

    /**
     * Sends shared items: files by their Uri, contacts and texts as messages.
     */
    fun sendMessages(chat: CPChat, items: ArrayList<*>) {
        doAsync {
            // Items are sent one after another on a single background thread. A Uri takes
            // precedence over a contact, and a contact over text. Items that are not a
            // ShareContainer are skipped, and a failing item is logged without stopping the rest.
            items.forEach { item ->
                if (item is ShareContainer) try {
                    val uri = item.uri
                    val contact = item.toContact()
                    when {
                        uri != null -> chatModel.sendFile(chat, chatModel.createFileMessage(chat, uri, MAX_FILE_SIZE))
                        contact != null -> chatModel.sendContact(chat, contact)
                        item.string != null -> chatModel.sendMessage(chat, item.string)
                    }
                } catch (e: Throwable) {
                    Log.e(ChatFragment::class.java.simpleName, e.message, e)
                }
            }
        }
    }

    private fun ShareContainer.toContact() =
        if (isContact()) CPContact(Gson().fromJson(string, UserDto::class.java)) else null

    private fun sendShared(chat: CPChat, shared: List<ShareContainer>) {
        // Exactly one item with a Uri goes through the same confirmation as an attached file.
        // Several items, or a single item without a Uri, are listed in a dialog by file name,
        // contact name or text. An empty list opens that dialog with no lines.
        val single = shared.singleOrNull()?.uri
        if (single != null) {
            prepareFile(chat, single, false)
        } else {
            val files = shared.map { it.uri?.lastPathSegment ?: it.toContact()?.fullName() ?: it.string }
            requireActivity().alert(SendMultipleAlert(requireContext(), files, ArrayList(shared), chat, this, shared)).show()
        }
    }

    private fun sendText() {
        val chat = chat ?: return
        val edit = requireView().findViewById<EditText>(R.id.message)
        val text = edit.text.toString()
        // Text of only whitespace is not sent, and it stays in the box.
        if (text.isBlank()) return
        // The text was read before the box is cleared. The new-messages label is removed as the
        // message goes out.
        edit.setText("")
        (requireView().findViewById<RecyclerView>(R.id.message_list).adapter as? ChatAdapter)?.removeNewMessagesLabel()
        doAsync { chatModel.sendMessage(chat, text) }
    }

    private fun takePhoto() {
        val context = requireContext()
        // Each shot gets a new cache file named by the current milliseconds, and filePath
        // remembers it for onActivityResult. The camera receives a FileProvider content Uri with
        // write permission, under the authority made of the application id plus .provider.
        val file = File(context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        filePath = file.absolutePath
        val uri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".provider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, TAKE_PHOTO)
    }

    /**
     * Copies the file into the chat's storage off the main thread, then asks before sending it.
     */
    private fun prepareFile(chat: CPChat, uri: Uri, deleteOriginal: Boolean) {
        doAsync {
            // Any Throwable becomes the result, so the UI thread chooses between the confirmation
            // dialog and a toast.
            val result = try {
                chatModel.createFileMessage(chat, uri, MAX_FILE_SIZE, deleteOriginal)
            } catch (e: Throwable) {
                e
            }
            uiThread {
                // Here it is this fragment. Once the fragment has no context, nothing is shown.
                val context = it.context ?: return@uiThread
                if (result is CPChatMessage) {
                    context.alert(SendFileDialog(context, result, chat, it, uri, deleteOriginal)).show()
                } else {
                    // A throwable without a message shows file_not_exist instead.
                    Toast.makeText(context, (result as Throwable).message ?: getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Saves the file chosen in the open/save dialog into the folder the user picked
    private fun saveFile(treeUri: Uri) {
        // Without a remembered file nothing happens.
        val file = File(filePath ?: return)
        val context = requireContext()
        doAsync {
            val saved = try {
                // saved is true only when the document, its output stream and the copy all
                // succeed. A null anywhere in the chain, or any exception, makes it false.
                DocumentFile.fromTreeUri(context, treeUri)?.createFile("application/octet-stream", file.name)?.let { target ->
                    context.contentResolver.openOutputStream(target.uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                } != null
            } catch (e: Throwable) {
                false
            }
            uiThread {
                Toast.makeText(context, if (saved) R.string.file_saved else R.string.file_save_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun chatAdapter() = view?.findViewById<RecyclerView>(R.id.message_list)?.adapter as? ChatAdapter

    // Hands every selected message to the collector, then ends the selection
    private fun collectSelected(collector: (CPChatMessage, Int) -> Unit) {
        val adapter = chatAdapter() ?: return
        // selectedForEdit holds list positions, and a header at a position contributes nothing.
        // Afterwards the selection is empty and the edit bar hidden, so each action uses a
        // selection only once.
        adapter.selectedForEdit.forEach { index -> adapter.messages[index].message?.let { collector(it, index) } }
        adapter.selectedForEdit.clear()
        adapter.notifyDataSetChanged()
        showEdit(false, false)
    }

    private fun deleteSelected() {
        val chat = chat ?: return
        requireActivity().alert {
            message = getString(R.string.chat_delete_messages)
            // The selection is collected only on confirm, so cancelling keeps it. Each message is
            // passed to deleteMessage on the main thread.
            positiveButton(R.string.chat_delete_selected) {
                val toDelete = ArrayList<CPChatMessage>()
                collectSelected(DeleteMessageCollector(toDelete))
                toDelete.forEach { chatModel.deleteMessage(chat, it) }
                it.dismiss()
            }
            negativeButton(android.R.string.cancel) { it.dismiss() }
        }.show()
    }

    // Forwards the selected messages to a chat picked on the share screen
    private fun shareSelected() {
        val toShare = ArrayList<CPChatMessage>()
        collectSelected(ShareMessageCollector(toShare))
        // File messages whose path cannot be resolved are dropped, and text messages go as plain
        // strings. The same list is left in the activity's pendingExtFiles, which the next
        // ChatFragment view sends and clears in onViewCreated.
        val containers = ArrayList(toShare.mapNotNull { m ->
            if (m.isFileMessage) m.resolvePath(requireContext(), chat?.evaluateChatName())?.let { ShareContainer(Uri.fromFile(File(it))) }
            else ShareContainer(string = m.message)
        })
        (activity as MainActivity).pendingExtFiles = containers
        Navigator.toShareScreen(activity as AppCompatActivity, containers)
    }

    // Hands the one selected file to another app
    private fun shareFile() {
        val toShare = ArrayList<CPChatMessage>()
        collectSelected(ShareFileCollector(toShare))
        // Only the first collected message is shared. Nothing happens when there is no message or
        // its path cannot be resolved.
        val message = toShare.firstOrNull() ?: return
        val path = message.resolvePath(requireContext(), chat?.evaluateChatName()) ?: return
        // The receiving app gets a content Uri with read permission, not the raw file path.
        val uri = FileProvider.getUriForFile(requireContext(), BuildConfig.APPLICATION_ID + ".provider", File(path))
        val intent = Intent(Intent.ACTION_SEND).setType(message.mimeType ?: "*/*").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.chat_share_file)))
    }

    companion object {
        @JvmStatic
        fun newInstance(chatId: Long) = ChatFragment().apply {
            arguments = Bundle().apply { putLong(CHAT_ID, chatId) }
        }

        /**
         * A null preferredChatName is stored as null. onCreate then reads null for CHAT_NAME and
         * sets no preferred name.
         */
        @JvmStatic
        fun newInstance(toChatNumber: String, preferredChatName: String?) = ChatFragment().apply {
            arguments = Bundle().apply {
                putString(TO_CHAT_NUMBER, toChatNumber)
                putString(CHAT_NAME, preferredChatName)
            }
        }
    }
}
