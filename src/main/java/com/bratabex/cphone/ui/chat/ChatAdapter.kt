/*
 * Renders a chat's list items as a RecyclerView adapter: incoming and outgoing text and attachment
 * messages, day separators, a "new messages" marker, an invitation row, and one-line system
 * events. onBindViewHolder branches on the view type. Message rows get their text, sender, send
 * state and selection highlight. File rows then go through handleDownloadComplite, which builds a
 * Glide image or video preview or the audio controls. A single MediaPlayer is shared by all rows,
 * with playingMessage, focusedPlayView, playPosition and isPlaying tracking it. startPlay starts a
 * Timer that moves the seek bar, and stopPlay tears playback down and rebinds the affected row.
 * selectedForEdit holds the positions picked by long press, and handleSelect toggles them and
 * tells the fragment whether to show edit controls.
 */
package com.bratabex.cphone.ui.chat

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.R
import com.bratabex.cphone.utils.UI
import com.bratabex.cphone.utils.launch
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.ui.Navigator
import com.bratabex.cphone.utils.IMAGE_FORMATS
import com.bratabex.cphone.utils.VIDEO_FORMATS
import com.bratabex.cphone.utils.checkFileExtensions
import com.bratabex.cphone.utils.formatTime
import com.bratabex.cphone.utils.formatTimeMin
import com.bratabex.cphone.utils.getColorRes
import com.bratabex.cphone.utils.getFileSize
import java.io.File
import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

/**
 * Adapter positions index straight into messages. fr supplies the models, context, navigation and
 * dialogs. toChat may be null, which hides group-sender labels and leaves contacts null. The class
 * is its own audio-focus listener so that a permanent focus loss can stop playback.
 */
class ChatAdapter(
        var messages: LinkedList<ListHelperItem>,
        private val fr: ChatFragment,
        private val toChat: CPChat?
): RecyclerView.Adapter<ChatAdapter.ChatHolder>(), AudioManager.OnAudioFocusChangeListener {

    /**
     * Every view is looked up as nullable because the layouts chosen in onCreateViewHolder contain
     * different subsets. The info layout has info but no message views, and the text layouts have
     * no attachment or audio views.
     */
    inner class ChatHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val info: TextView? = itemView.findViewById(R.id.info)
        val inviteButton: TextView? = itemView.findViewById(R.id.invite_accept)
        val progress: ProgressBar? = itemView.findViewById(R.id.loadProgress)
        val progressIndeterminate: ProgressBar? = itemView.findViewById(R.id.loadProgressIndeterminate)
        val time: TextView? = itemView.findViewById(R.id.time)
        val message: TextView? = itemView.findViewById(R.id.text_message)
        val state: ImageView? = itemView.findViewById(R.id.message_state)
        val pendingState: ProgressBar? = itemView.findViewById(R.id.pending_state)
        val sender: TextView? = itemView.findViewById(R.id.chat_sender)
        val senderFull: TextView? = itemView.findViewById(R.id.chat_fullname)
        val imagePreview: ImageView? = itemView.findViewById(R.id.image_preview)
        val imagePlay: ImageView? = itemView.findViewById(R.id.image_play)
        val imageFrame: FrameLayout? = itemView.findViewById(R.id.image_preview_frame)
        val attachIcon: ImageView? = itemView.findViewById(R.id.attach_icon)
        val messageLayout: LinearLayout? = itemView.findViewById(R.id.message_layout)
        val audioLayout: LinearLayout? = itemView.findViewById(R.id.audio_progress_layout)
        val audioPlay: ImageButton? = itemView.findViewById(R.id.audio_play)
        val audioPause: ImageButton? = itemView.findViewById(R.id.audio_pause)
        val audioProgress: SeekBar? = itemView.findViewById(R.id.audio_progress)
        val audioText: TextView? = itemView.findViewById(R.id.audio_time)
        val textState: TextView? = itemView.findViewById(R.id.text_message_state)

        /**
         * Maps sendState 0 to 3 onto pending, sent, delivered and read labels. Any other value
         * blanks the label. The same numbers drive the state icon's image level in
         * onBindViewHolder.
         */
        fun setStateMessage(sendState: Int) {
            textState?.text = when(sendState){
                0 -> itemView.context.getString(R.string.message_status_pending)
                1 -> itemView.context.getString(R.string.message_status_sent)
                2 -> itemView.context.getString(R.string.message_status_delivered)
                3 -> itemView.context.getString(R.string.message_status_read)
                else -> ""
            }
        }
    }

    val TAG = javaClass.simpleName
    /**
     * Display width in pixels, read once at construction. handleDownloadComplite uses it to cap
     * preview width.
     */
    private val screenWidth: Int
    /**
     * Set only while startPlay is ticking a player whose duration is at least 100 ms. stopPlay
     * cancels it and clears it.
     */
    private var playingTimer: Timer? = null

    /**
     * One entry per chat member, resolved once when the adapter is built. An entry is null when
     * the model has no contact for that number. Members added later through toChat.addMembers are
     * not added here.
     */
    val contacts: List<CPContact?>? = toChat?.let { currentTo ->
        currentTo.allMembers?.map {
            fr.model.getContactByNumber(it)
        }?.toMutableList()
    }

    /**
     * Null when the fragment has no context at construction. Every use goes through ?. so that
     * playback still works without focus handling.
     */
    val audioManager = fr.context?.getSystemService(Context.AUDIO_SERVICE)?.let {
        it as? AudioManager
    }

    /**
     * Needs fr.activity to be non-null at construction, otherwise the !! throws.
     */
    init {
        val wm = fr.activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        screenWidth = display.width
    }
    /**
     * Holds adapter positions, not message ids. onBindViewHolder compares each row's position
     * against it to draw the highlight.
     */
    var selectedForEdit = LinkedList<Int>()
    private var isPlaying = false
    /**
     * The message whose audio is loaded into mp. Rows compare against it with == (equals) to
     * restore their play or pause state when rebound.
     */
    private var playingMessage: CPChatMessage? = null
    /**
     * The audio_progress_layout of the row that last started or rebound the playing message.
     * startPlay finds the seek bar, time and buttons inside it.
     */
    var focusedPlayView: LinearLayout? = null
    /**
     * Last seek-bar step reached, on the 0 to 100 scale used by the timer. A rebound row restores
     * its progress from this value.
     */
    var playPosition = 0
    var mp: MediaPlayer? = null

    /**
     * View types 1 and 2 are incoming text and attachment, 3 and 4 are outgoing text and
     * attachment, 17 is the new-messages marker and 12 is an invitation. Every other type falls
     * through to the info layout. That includes day separators (5) and the system events 6 to 16.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatHolder {
        val view = when(viewType) {
            2 -> LayoutInflater.from(parent.context).inflate(R.layout.fragment_chat_in_attach_item, parent, false)
            4 -> LayoutInflater.from(parent.context).inflate(R.layout.fragment_chat_out_attach_item, parent, false)
            3 -> LayoutInflater.from(parent.context).inflate(R.layout.fragment_chat_out_message_item, parent, false)
            1 -> LayoutInflater.from(parent.context).inflate(R.layout.fragment_chat_in_message_item, parent, false)
            17 -> LayoutInflater.from(parent.context).inflate(R.layout.fragment_chat_new_messages, parent, false)
            12 -> LayoutInflater.from(parent.context).inflate(R.layout.fragment_chat_invite, parent, false)
            else -> LayoutInflater.from(parent.context).inflate(R.layout.fragment_chat_info, parent, false)
        }
        return ChatHolder(view)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * A day separator takes precedence over the new-messages flag. Any other item must carry a
     * message, because its type comes from message.type through !!.
     */
    override fun getItemViewType(position: Int): Int {
        return if(messages[position].day != null) 5
        else if(messages[position].newMessages) 17
        else messages[position].message!!.type
    }

    override fun onBindViewHolder(holder: ChatHolder, position: Int) {
        // Binding is skipped entirely while the fragment is detached, since it needs the
        // fragment's strings, context and model.
        if (fr.isAdded) {
            val model = messages[position]
            // Types 1 to 4 are real message rows. Everything else, including day and marker items
            // that have no message, goes to the info branch below.
            if (model.message != null && holder.itemViewType <= 4) {
                holder.messageLayout?.visibility = View.VISIBLE
                model.message?.let { message ->
                    holder.time!!.text = formatTime(message.time)
                    // Contact cards become a clickable span. When the message carries no contact,
                    // handleContactMessage returns null and the TextView shows empty text.
                    holder.message!!.text =
                            if (message.isContact) handleContactMessage(message)
                            else message.message

                    // The sender is shown only for incoming messages in group chats that have an
                    // originator. The else branch hides it again, because holders are recycled
                    // between rows.
                    if (message.isInMessage && toChat != null && toChat.isGroupChat && message.originator != null) {
                        holder.sender?.visibility = View.VISIBLE
                        holder.senderFull?.visibility = View.VISIBLE
                        // The lookup uses the contacts snapshot. The contact is stored in the tag
                        // so the shared click listener can open that contact's settings screen.
                        getContact(message.originator!!)?.let { contact ->
                            holder.sender?.text = contact.fio()
                            holder.senderFull?.text = contact.fullName()
                            holder.sender?.tag = contact
                            holder.sender?.setOnClickListener(
                                    object : View.OnClickListener {
                                        override fun onClick(view: View?) {
                                            fr.activity?.let {
                                                Navigator.toContactSettingsScreen(
                                                        it as AppCompatActivity,
                                                        view?.tag as CPContact
                                                )
                                            }
                                        }
                                    }
                            )
                        } ?: run {
                            // sender is unknown
                            holder.sender?.text = "НД"
                            holder.senderFull?.text = "Нет данных"
                            // Clearing the tag and the listener stops a recycled holder from
                            // opening the previous row's contact.
                            holder.sender?.tag = null
                            holder.sender?.setOnClickListener(null)
                        }
                    } else {
                        holder.sender?.visibility = View.GONE
                        holder.senderFull?.visibility = View.GONE
                    }
                    // Resets what a previous file row may have changed. The message text becomes
                    // visible again and the item click is cleared, and file rows install their own
                    // click further down.
                    holder.message!!.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener(null)
                    if (message.isFileMessage) {
                        // On file rows, links and text selection are turned off so that a tap on
                        // the item opens the file instead of selecting text.
                        holder.message.setLinksClickable(false)
                        holder.message.movementMethod = null
                        holder.message.setTextIsSelectable(false)

                        if (message.isAudioMessage) {
                            holder.message.text = fr.getString(R.string.chat_audio_message)
                        } else {
                            // Size is in bytes, the same unit as file.length() below. For example,
                            // a 5120-byte file named a.pdf shows "a.pdf" and "5KB" on the next
                            // line.
                            holder.message.text =
                                    message.message + "\n" + message.size / 1024 + "KB"
                        }
                        // The path depends on the chat name, so the same message resolves to a
                        // different file when toChat is null. A File is built even if nothing
                        // exists there yet.
                        val fullPath =
                                message.resolvePath(CPhoneApp.context, toChat?.evaluateChatName())
                        val file = File(fullPath)
                        // Preview, audio and image views are reset to the plain attachment look
                        // first. handleDownloadComplite then turns on whichever of them applies.
                        holder.attachIcon?.visibility = View.VISIBLE
                        holder.imageFrame?.visibility = View.GONE
                        holder.audioLayout?.visibility = View.GONE
                        holder.imagePreview?.setImageDrawable(null)
                        handleDownloadComplite(holder, file, message)
                        // download progress is only shown for transfers started within the last three days
                        if (message.type == 2 && message.attachState == 2 && message.tmpPath != null && (message.partsCount
                                        ?: 0) > 0 && System.currentTimeMillis() - message.time < 259200000 && message.size.toLong() != file.length()
                        ) {
                            // An empty local file means no part has arrived yet, so only the
                            // indeterminate spinner is shown. Otherwise the bar shows the fraction
                            // received. For example, 300 KB of 1200 KB with max 100 gives 25.
                            if (file.length() == 0L) {
                                holder.progress?.visibility = View.GONE
                                holder.progressIndeterminate?.visibility = View.VISIBLE
                            } else {
                                holder.progress?.visibility = View.VISIBLE
                                holder.progressIndeterminate?.visibility = View.GONE
                                holder.progress?.progress =
                                        ((file.length().toFloat() / message.size) * (holder.progress?.max ?: 100)).toInt()
                            }
                        }
                        // Tapping play on a different message stops the current one, which also
                        // rebinds that message's row. It then prepares a new player asynchronously
                        // and startPlay runs once preparation finishes. Tapping play on the same
                        // message resumes the paused player.
                        holder.audioPlay?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (file.exists()) {
                                    if (playingMessage != message) {
                                        stopPlay()
                                        try {
                                            playingMessage = message
                                            focusedPlayView = holder.audioLayout
                                            holder.audioPlay.visibility = View.GONE
                                            holder.audioPause?.visibility = View.VISIBLE

                                            // prepareAsync keeps the UI thread free. startPlay,
                                            // which starts the player and the seek-bar timer, runs
                                            // only from onPrepared.
                                            mp = MediaPlayer()
                                            mp?.setDataSource(file.absolutePath)
                                            mp?.setOnPreparedListener(object :
                                                    MediaPlayer.OnPreparedListener {
                                                override fun onPrepared(mp: MediaPlayer?) {
                                                    startPlay(mp!!)
                                                }
                                            })
                                            mp?.prepareAsync()
                                        } catch (e: Throwable) {
                                            // setDataSource and prepareAsync failures land here.
                                            // The error is logged with the path and length, and
                                            // the user sees a short toast.
                                            Log.e(
                                                    TAG,
                                                    e.message + " file path: " + file.absolutePath + " file size: " + file.length(),
                                                    e
                                            )
                                            fr.context?.let {
                                                val toast = Toast.makeText(
                                                        it,
                                                        R.string.cant_load_audio,
                                                        Toast.LENGTH_SHORT
                                                )
                                                toast.show()
                                            }
                                        }
                                    } else {
                                        // Resume path: mp still holds this message's paused
                                        // player, so only the buttons and the flag change.
                                        mp?.start()
                                        holder.audioPlay.visibility = View.GONE
                                        holder.audioPause?.visibility = View.VISIBLE
                                        isPlaying = true
                                    }
                                } else {
                                    fr.view?.let {
                                        val snackbar =
                                                Snackbar.make(it, R.string.file_not_exist, -1)
                                        snackbar.show()
                                    }
                                }
                            }
                        })
                        // Pausing keeps mp and playingMessage, so a later tap on play resumes
                        // rather than restarts. The timer keeps firing but stops advancing,
                        // because it checks player.isPlaying.
                        holder.audioPause?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (playingMessage != null) {
                                    holder.audioPlay?.visibility = View.VISIBLE
                                    holder.audioPause?.visibility = View.GONE
                                    mp?.pause()
                                }
                            }
                        })
                        holder.audioProgress?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                                mp?.let {
                                // Only seeks driven by the user's drag are applied, and only once
                                // the player reports a duration. For example, with max 100,
                                // progress 40 and a duration of 50000 ms, it seeks to 20000 ms.
                                if (it.duration > 0 && fromUser) {
                                    val step = progress.toFloat() / seekBar.max
                                    it.seekTo((step * it.duration).toInt())
                                    }
                                }
                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar?) {

                            }

                            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                            }

                        })

                        // With nothing selected, tapping a non-audio file opens it. While a
                        // selection exists, a tap toggles this row instead, like a long press.
                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (selectedForEdit.isEmpty()) {
                                    if (!message.isAudioMessage && message.isFileMessage) {
                                        val filePath = message.resolvePath(
                                                CPhoneApp.context,
                                                toChat?.evaluateChatName()
                                        )
                                        Log.d(TAG, "Show content of $filePath")
                                        // Opening needs attachState to be anything but 1, a
                                        // resolved path, and a non-negative result from
                                        // getFileSize on the file URI. Otherwise the user is told
                                        // the file does not exist.
                                        if ((message.attachState == null || message.attachState != 1) &&
                                                filePath != null && getFileSize(
                                                        fr.context!!.contentResolver,
                                                        Uri.fromFile(File(filePath))
                                                ) >= 0
                                        ) {
                                            val file = File(
                                                    message.resolvePath(
                                                            CPhoneApp.context,
                                                            toChat?.evaluateChatName() ?: null
                                                    )
                                            )
                                            // A file in attachState 2 opens only once its local
                                            // length equals the declared size. Until then a
                                            // "downloading" snackbar is shown.
                                            if (message.attachState == null || message.attachState != 2 || message.size.toLong() == file.length()
                                            ) fr.showFileDialog(filePath, message.mimeType)
                                            else {
                                                fr.view?.let {
                                                    val snackbar = Snackbar.make(
                                                            it,
                                                            R.string.file_downloading,
                                                            -1
                                                    )
                                                    snackbar.show()
                                                }
                                            }
                                        } else {
                                            fr.view?.let {
                                                val snackbar =
                                                        Snackbar.make(it, R.string.file_not_exist, -1)
                                                snackbar.show()
                                            }
                                        }
                                    }
                                } else {
                                    handleSelect(v!!)
                                }
                            }
                        })
                    }

                    // Text rows turn link clicks and selection back on, because the recycled
                    // holder may have been a file row that turned them off.
                    if (message.isTextMessage) {
                        holder.message.setLinksClickable(true)
                        holder.message.isFocusable = true
                        holder.message.setTextIsSelectable(true)
                    }
                    // Send state 0 shows the spinner. Any other state shows the icon with image
                    // level equal to the state, so the drawable must define levels 1 to 3.
                    if (message.sendState == 0) {
                        holder.state?.visibility = View.GONE
                        holder.pendingState?.visibility = View.VISIBLE
                    } else {
                        holder.state?.visibility = View.VISIBLE
                        holder.pendingState?.visibility = View.GONE
                        holder.state?.setImageLevel(message.sendState)
                    }
                    holder.setStateMessage(message.sendState)
                    // The highlight is decided by position, matching how handleSelect stores
                    // selections.
                    if (selectedForEdit.contains(position)) {
                        fr.context?.let {
                            holder.itemView.setBackgroundColor(
                                    getColorRes(it, R.color.almost_transparent)
                            )
                        }
                    } else {
                        fr.context?.let {
                            holder.itemView.setBackgroundColor(
                                    getColorRes(it, R.color.transparent)
                            )
                        }
                    }
                    // The tag carries the message so that handleSelect can find the row's current
                    // index from the view alone.
                    holder.itemView.tag = model.message
                    // A long press always toggles selection and consumes the event, so no click
                    // follows it.
                    holder.itemView.setOnLongClickListener(object: View.OnLongClickListener {
                        override fun onLongClick(v: View?): Boolean {
                            handleSelect(v!!)
                            return true
                        }
                    })
                }
            } else {
                // value1 is the originator's display name and value2 is a display name looked up
                // from the message text. end is the formatted time. All three stay null or empty
                // for day and marker items, which have no message.
                var value1: String? = null
                var value2: String? = null
                var end = ""
                if (holder.itemViewType != 17) {
                    value1 = model.message?.originator?.let {
                        fr.model.getContactName(it)
                    }
                    value2 = model.message?.message?.let {
                        fr.model.getContactName(it)
                    }
                    model.message?.time?.let { time ->
                        end = formatTime(time)
                    }
                }

                // Type 17 sets no text because its layout is static. Any type not listed leaves
                // the recycled info text unchanged.
                when (holder.itemViewType) {
                    5 -> holder.info!!.text = model.day
                    12 -> {
                        holder.info!!.text = fr.getString(R.string.chat_invite_message, value2)
                        // The tag holds the list item rather than the position, so the click finds
                        // the item's current index even after earlier rows were removed.
                        holder.inviteButton?.tag = messages[position]
                        holder.inviteButton?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // A linear search by equality. If the item is already gone,
                                // nothing happens.
                                var index = -1
                                for (i in 0 until messages.size) {
                                    if (messages[i] == v!!.tag) {
                                        index = i
                                        break
                                    }
                                }
                                if (index >= 0) {
                                    val inviteMessage = messages[index].message
                                    if (inviteMessage != null) {
                                        // Accepting asks the chat model to accept the invitation
                                        // and then to fetch history. The history callback switches
                                        // to the UI thread to refresh the list. The invitation row
                                        // is then removed from the list and from local storage.
                                        fr.chatModel.acceptInvitation(toChat)
                                        // a new member has none of the earlier messages: the others send them
                                        fr.chatModel.requestHistory(toChat) { launch(UI) { fr.updateMessageList(inviteMessage, this@ChatAdapter, true) } }
                                        messages.removeAt(index)
                                        fr.chatModel.deleteMessageLocal(toChat, inviteMessage)
                                        notifyItemRemoved(index)
                                        toChat?.let {
                                            // Adds the active account's login, or an empty string
                                            // when there is none, so the fragment's visibility
                                            // update treats the user as a member.
                                            it.addMembers(*arrayOf(fr.model.activeAccount?.login ?: ""))
                                            fr.updateVisibility(toChat)
                                        }
                                        return
                                    }
                                }
                            }
                        })
                    }
                    6 -> holder.info!!.text =
                            fr.getString(R.string.chat_user_left, value1)
                    7 -> holder.info!!.text =
                            fr.getString(R.string.chat_user_accepted, value1)
                    8 -> holder.info!!.text = fr.getString(R.string.chat_user_removed, value2)
                    9 -> holder.info!!.text = fr.getString(R.string.chat_removed)
                    10 -> holder.info!!.text = fr.getString(R.string.chat_user_call_missed, value2, end)
                    11 -> holder.info!!.text = fr.getString(R.string.chat_user_new_online, value2, end)
                    15 -> holder.info!!.text = fr.getString(R.string.chat_key_error_open, value2)
                    16 -> holder.info!!.text = fr.getString(R.string.chat_key_error_self_open)
                    13 -> holder.info!!.text = fr.getString(R.string.chat_key_miss_open, value2)
                    14 -> holder.info!!.text = fr.getString(R.string.chat_key_miss_self_open)
                }
            }
        }

    }

    /**
     * Builds the first and last name on two lines as a single clickable span with no underline.
     * Tapping it opens the contact settings screen with a new CPContact made from the card.
     * Returns null when the message carries no contact.
     */
    fun handleContactMessage(message: CPChatMessage): Spannable? {
        val contact = message.getContact()
        var clickableString: SpannableStringBuilder? = null
        contact?.let {
            val textHobo =
                    contact.firstName.toString() + "\n" + contact.lastName.toString()
            clickableString = SpannableStringBuilder(textHobo)
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Navigator.toContactSettingsScreen(
                            fr.activity as AppCompatActivity,
                            CPContact(contact)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE over the full length keeps the click area exactly the built
            // text.
            clickableString!!.setSpan(clickableSpan, 0, textHobo.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return clickableString
    }

    /**
     * Searches the snapshot built at construction by number. Returns null when toChat was null or
     * no member has that number.
     */
    fun getContact(number: String): CPContact? {
        return contacts?.find {
            it?.number == number
        }
    }

    /**
     * Removes every new-messages marker. nextIndex is read before next(), so each notification
     * uses the item's index in the list as it stands after earlier removals. For example, a marker
     * at 5 is reported as removed at 5.
     */
    fun removeNewMessagesLabel() {
        val iterator = messages.listIterator()
        while(iterator.hasNext()) {
            val index = iterator.nextIndex()
            val message = iterator.next()
            if(message.newMessages) {
                iterator.remove()
                notifyItemRemoved(index)
            }
        }
    }

    /**
     * Returns the duration in milliseconds from the file's metadata. It returns 0 when the file is
     * missing, the key is absent, or reading throws; failures are only logged.
     */
    fun getAudioDuration(file: File, context: Context): Long {
        var retriever: MediaMetadataRetriever
        var duration: Long = 0
        try {
            if (!file.exists()) {
                return duration
            }
            val uri: Uri = Uri.fromFile(file)
            retriever = MediaMetadataRetriever()
            retriever.setDataSource(context, uri)
            val metaDataKeyDuration: String? = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration = metaDataKeyDuration?.toLong() ?: 0L
        } catch (e: Throwable) {
            Log.e(TAG, e.message.toString() + "uri:" + file.absolutePath)
        }
        return duration
    }

    /**
     * Only a permanent loss stops playback. Transient losses, with or without ducking, are just
     * logged, and the player keeps its state.
     */
    override fun onAudioFocusChange(focusState: Int) {
        val debugString: String = when {
            focusState == AudioManager.AUDIOFOCUS_GAIN -> "AUDIOFOCUS_GAIN"
            focusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "AUDIOFOCUS_LOSS_TRANSIENT"
            focusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
            focusState == AudioManager.AUDIOFOCUS_LOSS -> {
                stopPlay()
                "AUDIOFOCUS_LOSS"
            }
            else -> ""
        }
        Log.d(TAG, "onAudioFocusChange: $debugString")
    }

    /**
     * Marks playback as active, starts the player and requests music focus with this adapter as
     * listener. It then splits the duration into 100 timer steps. For example, 45000 ms gives a
     * step of 450 ms. A duration under 100 ms gives a step of 0, so no timer runs and the buttons
     * go straight back to play.
     */
    fun startPlay(player: MediaPlayer) {
        isPlaying = true
        player.start()
        audioManager?.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

            val amountToUpdate = player.duration / 100
            // These views come from focusedPlayView, which the play click set before preparing.
            // The timer keeps these references even if the row is later rebound.
            val progressBar = focusedPlayView?.findViewById<SeekBar>(R.id.audio_progress)
            val time = focusedPlayView?.findViewById<TextView>(R.id.audio_time)
            val playButton = focusedPlayView?.findViewById<ImageButton>(R.id.audio_play)
            val pauseButton = focusedPlayView?.findViewById<ImageButton>(R.id.audio_pause)

            if (amountToUpdate > 0) {
                playingTimer = Timer()
                progressBar?.isEnabled = true
                playingTimer?.scheduleAtFixedRate(object : TimerTask() {
                    public override fun run() {
                        try {
                            if (progressBar != null) {
                                // This runs on the timer thread, so the seek-bar increment is
                                // posted to the UI thread. It advances only while the player is
                                // actually playing, which makes a pause freeze the bar.
                                if (mp != null && amountToUpdate * progressBar.progress < player.duration && player.isPlaying) {
                                    progressBar.post {
                                        progressBar.progress++
                                            playPosition = progressBar.progress
                                            // The label shows the time remaining. For example, max
                                            // 100, progress 30 and a 450 ms step give 31500 ms.
                                            time?.text = formatTimeMin((progressBar.max - progressBar.progress).toLong() * amountToUpdate)
                                    }
                                }
                                // Reaching step 100 ends playback on the UI thread. stopPlay runs,
                                // then the bar is reset and disabled, the label goes back to the
                                // full duration, and play replaces pause.
                                if (progressBar.progress != 0 && progressBar.progress == 100) {
                                    fr.requireActivity().runOnUiThread {
                                        stopPlay()
                                        progressBar.progress = 0
                                        progressBar.isEnabled = false
                                        time?.text =
                                                formatTimeMin(progressBar.max.toLong() * amountToUpdate)
                                        pauseButton?.visibility = View.GONE
                                        playButton?.visibility = View.VISIBLE
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            Log.e(TAG, e.message, e)
                        }
                    }
                }, amountToUpdate.toLong(), amountToUpdate.toLong())
            } else {
                pauseButton?.visibility = View.GONE
                playButton?.visibility = View.VISIBLE
            }
    }


    /**
     * Cancels the timer and releases the player, dropping both references. It clears the flags,
     * abandons audio focus and rebinds the row of the message that was playing. With nothing
     * loaded, the ?. calls on mp and the timer are skipped.
     */
    fun stopPlay() {
        playingTimer?.cancel()
        playingTimer = null
        mp?.stop()
        mp?.release()
        mp = null
        isPlaying = false
        playPosition = 0
        audioManager?.abandonAudioFocus(this)
        // playingMessage is cleared before the rebind, so handleDownloadComplite draws that row in
        // its stopped state.
        val messageTmp = playingMessage
        playingMessage = null
        notifyMessage(messageTmp)
    }

    /**
     * Finds the first list item whose message equals the argument and rebinds it. Null or missing
     * messages are ignored.
     */
    fun notifyMessage(message: CPChatMessage?) {
        message?.let {
            val index = messages.indexOfFirst {
                it.message == message
            }
            if(index >= 0) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Resolves the tapped view's tag to an index and toggles it in selectedForEdit. An attachment
     * that is not in attachState 3 cannot be selected; a toast appears instead. The fragment is
     * told whether edit controls stay visible and whether exactly one file is selected. For
     * example, deselecting the only entry gives showEdit(false, false). A full rebind then
     * refreshes every highlight.
     */
    fun handleSelect(itemView: View) {
        val index = messages.indexOfFirst {
            it.message == itemView.tag
        }
        if (index >= 0) {
            var visible = true
            if (selectedForEdit.contains(index)) {
                selectedForEdit.remove(index)
                if (selectedForEdit.isEmpty()) {
                    visible = false
                }
            } else {
                if (messages[index].message?.isFileMessage == true && messages[index].message?.attachState != 3) {
                    val activity = fr.requireActivity()
                    val toast = Toast.makeText(
                            activity,
                            R.string.file_downloading,
                            Toast.LENGTH_SHORT
                    )
                    toast.show()
                    return
                }
                selectedForEdit.add(index)
            }
            fr.showEdit(visible, selectedForEdit.size == 1 && messages[selectedForEdit[0]].message?.isFileMessage == true)
            notifyDataSetChanged()
        }
    }

    /**
     * Acts only on finished downloads (attachState 3) or outgoing messages. For those it hides the
     * progress views. An existing image or video file gets a sized Glide preview in place of the
     * text, and an audio message gets its controls restored from the shared playback state.
     */
    fun handleDownloadComplite(
        holder: ChatHolder,
        file: File?,
        message: CPChatMessage
    ) {
        if (message.attachState == 3 || message.isOutMessage) {
            holder.progress?.visibility = View.GONE
            holder.progressIndeterminate?.visibility = View.GONE
            if (file != null && file.exists() && checkFileExtensions(file, (IMAGE_FORMATS + VIDEO_FORMATS))) {
                val video = checkFileExtensions(file, VIDEO_FORMATS)
                val gif: Boolean
                // GIFs and videos show the play overlay. gif is also true for videos, which makes
                // both get an explicit size below.
                if (file.name.endsWith("gif") or video) {
                    holder.imagePlay?.visibility = View.VISIBLE
                    gif = true
                } else {
                    holder.imagePlay?.visibility = View.GONE
                    gif = false
                }
                holder.imagePreview?.let {
                    val width: Int?
                    val height: Int?
                    if (video) {
                        val retriever = MediaMetadataRetriever()
                        retriever.setDataSource(file.absolutePath)
                        val isRotate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) == "90" || retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) == "270"
                        width = retriever.extractMetadata(if(isRotate) MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT else MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                        height = retriever.extractMetadata(if(isRotate) MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH else MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
                    } else {
                        // inJustDecodeBounds reads only the header. On failure the out fields are
                        // -1, which sends this to the placeholder branch through the width > 0
                        // check.
                        val bitmapOptions = BitmapFactory.Options()
                        bitmapOptions.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(file.absolutePath, bitmapOptions)
                        width = bitmapOptions.outWidth
                        height = bitmapOptions.outHeight
                    }
                    if (width != null && height != null && width > 0) {
                        it.imageTintList = it.resources.getColorStateList(R.color.background_transparent_button)
                        val options = RequestOptions()
                        val request: RequestBuilder<Drawable> = Glide.with(holder.itemView).load(file)
                        val resultWidth: Int
                        var resultHeight: Int = height
                        // Wider-than-screen media are scaled to the screen width with the aspect
                        // kept. For example, a 1080 px screen and a 2160x1440 image give 1080x720.
                        if (screenWidth < width) {
                            val aspect: Float = screenWidth.toFloat() / width.toFloat()
                            resultHeight = (height * aspect).toInt()
                            resultWidth = screenWidth
                        } else {
                            resultWidth = width
                        }
                        // An explicit size is requested for videos, GIFs and scaled images. Other
                        // images load at Glide's default sizing.
                        if (video || gif || width != resultWidth) {
                            options.override(resultWidth, resultHeight)
                        }
                        if (video) {
                            options.placeholder(R.drawable.ic_video_preview)
                        } else {
                            options.placeholder(R.drawable.ic_crop_original)
                        }
                        options.dontAnimate()
                        // Disk caching is off, so Glide reads the local file on each bind.
                        options.diskCacheStrategy(DiskCacheStrategy.NONE)
                        request.apply(options)
                        // The tint stays on the placeholder until the real image arrives, then it
                        // is cleared. Returning false lets Glide handle success and failure as
                        // usual.
                        request.listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                return false
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                Log.d(TAG, "OnResourceReady")
                                it.imageTintList = null
                                return false
                            }
                        })
                        request.into(it)
                    } else {
                        // Without usable dimensions, a tinted static icon for video or image is
                        // shown instead of loading the file.
                        it.imageTintList = it.resources.getColorStateList(R.color.background_transparent_button)
                        if (video) {
                            it.setImageResource(R.drawable.ic_video_preview)
                        } else {
                            it.setImageResource(R.drawable.ic_crop_original)
                        }
                    }
                }
                holder.imageFrame?.visibility = View.VISIBLE
                holder.attachIcon?.visibility = View.GONE
                holder.message?.visibility = View.GONE

                // When the list sits at the bottom and this is its last message, a scroll is
                // posted after 500 ms, so the preview's added height does not leave the end of the
                // list hidden.
                if (fr.isBottomReached() && messages.last()?.message?.id == message.id) {
                    fr.view?.findViewById<RecyclerView?>(R.id.message_list)?.apply {
                        postDelayed(object: Runnable {
                            override fun run() {
                                smoothScrollToPosition(itemCount)
                            }
                        }, 500)

                    }
                }
            }
            // Audio rows swap the text layout for the controls, reset them to stopped, and show
            // the metadata duration. If this message is the one playing, the seek bar and buttons
            // are restored from playPosition and isPlaying. focusedPlayView is pointed at this
            // rebound layout so that later lookups find it.
            if (file != null && message.isAudioMessage) {
                holder.messageLayout?.visibility = View.GONE
                holder.audioLayout?.visibility = View.VISIBLE
                holder.audioPlay?.visibility = View.VISIBLE
                holder.audioPause?.visibility = View.GONE
                holder.audioProgress?.progress = 0
                holder.audioProgress?.isEnabled = false
                holder.audioText?.text =
                    formatTimeMin(getAudioDuration(file, holder.itemView.context))
                if (playingMessage == message) {
                    if (isPlaying) {
                        holder.audioPlay?.visibility = View.GONE
                        holder.audioPause?.visibility = View.VISIBLE
                    }
                    holder.audioProgress?.isEnabled = true
                    holder.audioProgress?.progress = playPosition
                    focusedPlayView = holder.audioLayout
                }
            }
        }
    }
}
