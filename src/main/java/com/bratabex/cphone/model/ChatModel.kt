/*
 * Keeps a local store of chats and messages in step with a messaging transport, and feeds the UI
 * through LiveData events. Incoming transport callbacks (text, file headers and parts, delivery
 * and seen receipts, chat create, invite, leave and remove events) find or create CPChat and
 * CPChatMessage records, save them through the repository and an in-memory chat cache, and then
 * post UI events. Outgoing sends run the other way: the message is saved and shown first, then
 * handed to the transport, and the returned transport id is written back. Shared state includes
 * the lazily loaded chat cache, the set of in-flight send ids, an expiring map of reply callbacks,
 * and a few channels and flags used to wait for chat creation, chat lists and history files.
 * Message changes mostly lock on the repository object, and cache changes in saveChat and
 * deleteChat lock on the cache.
 */
package com.bratabex.cphone.model

import android.content.Context
import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.R
import com.bratabex.cphone.data.ChatHandler
import com.bratabex.cphone.data.ChatHistoryDto
import com.bratabex.cphone.data.ChatMessageDto
import com.bratabex.cphone.data.KeysRepository
import com.bratabex.cphone.data.Repository
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPInvitation
import com.bratabex.cphone.transport.ChatRepo
import com.bratabex.cphone.transport.FileSplitterImpl
import com.bratabex.cphone.transport.PhoneHandler
import com.bratabex.cphone.transport.Transport
import com.bratabex.cphone.transport.importPublicKey
import com.bratabex.cphone.utils.clearDir
import com.bratabex.cphone.utils.dtoFromContact
import com.bratabex.cphone.utils.getFile
import com.bratabex.cphone.utils.getFileName
import com.bratabex.cphone.utils.getInternalKodDir
import com.bratabex.cphone.utils.getMimeType
import com.bratabex.cphone.utils.getOldInternalKodDir
import com.bratabex.cphone.utils.getUI
import com.bratabex.cphone.utils.launch
import com.bratabex.cphone.utils.prepareClause
import com.bratabex.cphone.utils.waitForWithTimeout
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import net.jodah.expiringmap.ExpirationPolicy
import net.jodah.expiringmap.ExpiringMap
import ru.teltanex.cphone.app.ChatDTO
import ru.teltanex.cphone.app.messages.FileHeaderPayload
import ru.teltanex.cphone.app.messages.FilePartPayload
import ru.teltanex.cphone.app.messages.Message
import ru.teltanex.cphone.appclient.messages.DataType
import ru.teltanex.cphone.appclient.messages.NewApiFileHeaderPayload
import ru.teltanex.cphone.appclient.messages.TextMessageType
import ru.teltanex.cphone.appclient.messages.dto.MessageDto
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import ru.teltanex.cphone.appclient.messages.dto.json.UserInvitationDto

/**
 * Serves as both the transport's callback sink (ChatRepo) and the UI-facing IChatModel. PhoneModel
 * supplies the active account, the contacts and connection handling, and it is asked back for key
 * dialogs.
 */
class ChatModel(val context: CPhoneApp,
                val repository: Repository,
                val transport: Transport,
                private val model: PhoneModel) : ChatRepo, IChatModel  {

    /**
     * Observable events for the screens. Values set inside launch(getUI()) are assigned on that
     * dispatcher, while the notify helpers use postValue, which is safe from any thread.
     */
    override val onChatMessage = MutableLiveData<CPChatMessage>()
    override val onChatCreated = MutableLiveData<String>()
    override val onInviteRegistred = MutableLiveData<CPInvitation>()
    override val onMessageState = MutableLiveData<CPChatMessage>()
    override val onMessageDelete = MutableLiveData<CPChatMessage>()
    override val onError = MutableLiveData<String>()
    override val onChatReadCountChanged = MutableLiveData<Pair<Int, CPChat?>>()

    /**
     * Set in onMessage for every message that is not a sync message, including the null reset sent
     * by detachRead.
     */
    override var lastMessageArrivalTimestamp: Long = 0L

    /**
     * Tracks chats whose transport creation was started by createTransportChat, keyed by the
     * request id that chatCreated later reports back.
     */
    private val chatHandler = ChatHandler(context, this)
    /**
     * Holds one id per caller currently waiting in getChatsInfo. Only the caller that finds it
     * empty sends the request, and onChatsResponse clears it, which releases every waiter at once.
     */
    private val dtoChatQueue = LinkedBlockingQueue<String>()
    /**
     * Arrival time of the last chat-list reply, paired with the chat list and user list it
     * carried.
     */
    private var lastChatsResult: Pair<Long, Pair<List<ChatDTO>?, List<UserDto>?>>? = null
    /**
     * Makes the check and set of chatRemoved in onChatRemoved happen once, even when removal
     * events overlap.
     */
    private val removedLock = Any()
    /**
     * Transport ids of messages handed to the transport and not yet confirmed. sendFile and
     * sendTextMessageToTransport skip any message whose id is already here. Ids leave on the
     * last-part confirmation or on the echo of an own file, and the whole list is cleared on
     * client shutdown.
     */
    private val sentMessageIds = LinkedList<String?>()
    /**
     * Reply callbacks keyed by request id. Each entry gets its own lifetime counted from put
     * (CREATED policy), and an entry that is still waiting when it expires is handed to
     * messageExpirationListener.
     */
    private val messageBus = ExpiringMap.builder().variableExpiration()
            .expirationPolicy(ExpirationPolicy.CREATED).build<String, (Any?) -> Unit>()
    /**
     * History downloads in progress, keyed by chain id. The message field holds the target file
     * path, partsCount and size drive the completion test, and sendState 2 marks the file as
     * complete.
     */
    private val historyFileChains = LinkedHashMap<String, CPChatMessage>()
    /**
     * Filled from the repository on first use, skipping chats without a local id. After that,
     * saveChat and deleteChat keep it current, and getChat falls back to the repository when an id
     * is missing.
     */
    private val chatsCache: LinkedHashMap<Long, CPChat> by lazy {
        val cache = LinkedHashMap<Long, CPChat>()
        repository.getChats().forEach {
            it.id?. let { id ->
                cache[id] = it
            }
        }
        cache
    }

    /**
     * Local id of the chat open on screen. Messages that arrive for it are marked read at once,
     * and postMessageSeen sends seen receipts only for it.
     */
    private var currentChat: Long? = null
    /**
     * Set by syncChatList before it launches the sync task. Nothing in this class clears it again.
     */
    internal var alreadySyncing: Boolean = false

    // Steps of this model that stand in classes of their own
    private val messageExpirationListener get() = ChatExpirationListener
    private val ownerChatsComparator get() = LastMessageTimeComparator<CPChat>()
    private val fetchChatsComparator get() = LastActivityComparator<ChatDTO>()
    private val syncFilesErrorHandler get() = SyncFilesErrorHandler
    /**
     * The download work is done by OnFileMessageLambda, which gets the whole argument set and this
     * model.
     */
    private suspend fun downloadFileMessage(message: CPChatMessage, chat: CPChat, model: ChatModel, originator: String?,
            messageId: String?, chatId: String?, fileName: String, size: Int, header: FileHeaderPayload?, data: ByteArray) =
        OnFileMessageLambda(message, chat, model, originator, messageId, chatId, fileName, size, header, data)()
    /**
     * The ObjectRef works as an out parameter: GetChatByIdLambda fills element, which is returned
     * once the lambda's wait ends.
     */
    private suspend fun fetchChatByIdWait(chatId: String, owner: String, seconds: Long): CPChat? =
        Ref.ObjectRef<CPChat?>().also { GetChatByIdLambda(owner, this, it, chatId, seconds)() }.element
    private suspend fun createChatOnTransportWait(chat: CPChat, chatName: String?) = CreateChatOnTransportLambda(chat, this, chatName)()
    private fun awaitHistory(chat: CPChat, onFinish: () -> Unit) = HistoryImporter(this, chat, onFinish).run()
    /**
     * Runs syncChatList on a SyncChatListCoroutine bound to this model. Success and error are
     * reported only through the two callbacks.
     */
    private suspend fun CoroutineScope.syncChatListTask(model: ChatModel, account: CPAccount, success: () -> Unit,
            errorCallback: (Throwable) -> Unit) = with(SyncChatListCoroutine(model, account, success, errorCallback)) { syncChatList() }
    private fun reinviteCallback(clause: Ref.ObjectRef<String?>, inviteResult: (CPInvitation?) -> Unit) =
        ReinviteUserCallback(this, clause, inviteResult)
    /**
     * Guards onConnectionInfo so that a second state-4 event does not start another
     * create-and-resend pass while one is running.
     */
    private var sendingDelayMessages: Boolean = false

    /**
     * Filled by the injection in init. It is used only for group-call invites, joins and key or
     * session errors.
     */
    @Inject lateinit var phone : Phone

    /**
     * Counts unread messages across all chats of the active account, not just one chat.
     */
    override val unReadCount: Int get() {
        return repository.getUnreadCount(accountNumber)
    }

    /**
     * Read again on every access, so switching the active account changes every later ownership
     * check at once. It is null when no account is active.
     */
    internal val accountNumber: String?
        get () {
            return account?.login
        }
    private val account: CPAccount?
        get () {
            return model.activeAccount
        }

    /**
     * Injection has to happen here, before any method uses phone. The expiration listener is
     * attached once, for the lifetime of the map.
     */
    init {
        (context.appComponent).inject(this)
        messageBus.addExpirationListener (messageExpirationListener)
    }

    /**
     * A null request id means the transport did not send the request, so the callback runs at once
     * with null instead of waiting. Example: if inviteUser gets no id back, inviteResult(null) is
     * called immediately.
     */
    internal fun putMessageCallback(messageId: String?, delay: Long, timeUnit: TimeUnit, callback: (Any?) -> Unit) {
        messageId?.also {
            messageBus.put(it, callback, delay, timeUnit)
        } ?: let {
            callback(null)
        }
    }

    /**
     * The callback runs and is then removed, so a second reply with the same id finds nothing. A
     * reply that comes after the entry expired is dropped, because the lookup misses.
     */
    private fun postMessageCallback(messageId: String?, any: Any?) {
        messageId ?: return
        messageBus[messageId]?.also {
            it.invoke(any)
            messageBus.remove(messageId)
        }
    }

    private fun notifyChatCreated(toNumber: String?) {
        onChatCreated.postValue(toNumber)
    }

    /**
     * Posts the account-wide unread total together with the chat that changed, which may be null.
     */
    override fun notifyChatReadCountChanged(cpChat: CPChat?) {
        onChatReadCountChanged.postValue(unReadCount to cpChat)
    }

    /**
     * Sync messages never reach observers. A null message is passed through on purpose so that
     * observers can reset, which detachRead relies on.
     */
    internal fun onMessage (message: CPChatMessage?) {
        if(message != null && message.isSync) return
        lastMessageArrivalTimestamp = System.currentTimeMillis()
        launch(getUI()) {
            onChatMessage.value = message
        }
    }

    private fun onState (message: CPChatMessage?) {
        launch(getUI()) {
            onMessageState.value = message
        }
    }

    private fun onMessageDelete (message: CPChatMessage) {
        launch(getUI()) {
            onMessageDelete.value = message
        }
    }

    /**
     * State 4 starts a resend pass on a coroutine. chatHandler is cleared first so that creations
     * stuck from an earlier connection are retried. Chats are created before messages are sent,
     * because only chats with a transport id are picked by sendDelayedMessages.
     */
    override fun onConnectionInfo(info: NetInfo) {
        model.onConnectionInfo(info)
        if (info.state == 4) {
            launch {
                if (!sendingDelayMessages) {
                    try {
                        sendingDelayMessages = true
                        chatHandler.clear()
                        createDelayedChats()
                        sendDelayedMessages()
                    } finally {
                        sendingDelayMessages = false
                    }
                }
            }
        }
    }

    override fun onError(message: String?) {
        launch(getUI()) {
            onError.value = message
        }
    }


    /**
     * A SYNC text carries a public key, which is imported and never stored as a message. Any other
     * text is matched by id: a known id is an echo or an edit of a message already held, and an
     * unknown id becomes a new incoming message.
     */
    override fun onTextMessage(messageId: String, chatId: String?, originator: String, text: String, message: Message) {
        if(message is MessageDto && message.messageType == TextMessageType.SYNC) {
            importPublicKey (message.originator, text)
            return
        }
        synchronized(repository) {
            // may be it is our own
            repository.getMessage(messageId)?.also {
                // Only outgoing messages are marked as sent here. Their time is replaced by the
                // server's original timestamp when the message carries one.
                if(!isInMessage(it)) {
                    it.isSendOrRead = true
                    if(message is MessageDto && message.originalTimestamp != 0L) {
                        it.time  = message.originalTimestamp
                    }

                    Log.i(TAG, "message $messageId is on server")
                }
                // An empty text keeps the stored body, while a non-empty one replaces it, which is
                // how edits sent by editMessage come back into the record.
                if(text.isNotEmpty()) {
                    it.message = text
                }
                if(it.sendState != 2) {
                    it.sendState = 1
                    Log.i(TAG, "message $messageId is sendState:${it.sendState}")
                }
                setMessage(it)
                onState(it)
                return
            }
            // An own message with no local record, for example one sent elsewhere, is dropped
            // rather than stored as incoming.
            if(accountNumber == originator) return
            // not our message.
            val chat = accountNumber?.let { validateChat(chatId, it, originator) }
            chat?.id?.also { chatLineId ->
                if(!repository.hasMessage(chatLineId, messageId)) {
                    val mes = CPChatMessage()
                    mes.originator = originator
                    mes.chatId = chat.id
                    // Types 1 and 2 are what isInMessage treats as incoming, so type 1 is incoming
                    // text.
                    mes.type = 1
                    mes.message = text
                    if(message is MessageDto) {
                        mes.time = message.originalTimestamp
                        mes.textType = message.messageType
                    }
                    mes.messageId = messageId
                    // When the sender's chat is the one on screen, the message counts as read
                    // immediately and does not raise the unread count.
                    currentChat?.also {
                        if(it == chat.id) {
                            mes.isSendOrRead = true
                        }
                    }
                    mes.sendState = 2
                    setMessage(mes)
                    // Records only the first unread message of the chat. It needs mes.id to be
                    // non-null after setMessage.
                    if(!mes.isSendOrRead && chat.lastUnreadMessage == null && mes.id != null) {
                        chat.lastUnreadMessage = mes.id
                        saveChat(chat)
                    }
                    if(!mes.isSendOrRead) notifyChatReadCountChanged(chat)
                    onMessage(mes)
                    // The seen receipt goes out only if this chat is open, and a null chatId
                    // throws here.
                    postMessageSeen(mes, chatId ?: throw NullPointerException())
                }
            }
        }
    }

    /**
     * Echoes of our own receipts are ignored, and only outgoing records are updated. The seen
     * state 3 is never lowered to delivered 2, so a late delivery receipt cannot undo a seen one.
     */
    override fun onTextDelivered(chatId: String?, originator: String?, messageId: String?) {
        if(originator == accountNumber) return
        Log.i(TAG, "message id $messageId Delivered")
        synchronized(repository) {
            repository.getMessage(messageId)?.also {
                if(!it.isOutMessage) return
                Log.i(TAG, "message $messageId sendState ${it.sendState} found")
                if(it.sendState != 3)
                    it.sendState = 2
                if(it.isOutMessage)
                    it.isSendOrRead = true
                setMessage(it)
                Log.i(TAG, "message $messageId saved Delivered")
                onState(it)
            }
        }
    }

    /**
     * Only incoming messages get a file-received receipt. The local chat id is mapped to the
     * chat's transport id first, and nothing is sent if any id in that chain is missing.
     */
    override fun sendFileReceived(message: CPChatMessage?) {
        if(message !=null && isInMessage(message)) {
            message.messageId?.also { id ->
                message.chatId?.also { chatId ->
                    getChat(chatId)?.also { chat ->
                        chat.chatId?.also {
                            transport.sendFileReceived(it, id)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike onFileMessageDelivered, which accepts only receipts from the own account, this
     * version ignores receipts from the own account. It also keeps state 3 instead of lowering it
     * to 2.
     */
    override fun onFileMessageDeliveredV2(chatId: String?, messageId: String?, originator: String?) {
        if (originator == accountNumber) return
        synchronized(repository) {
            repository.getMessage(messageId)?.also {
                if (it.sendState != 3)
                    it.sendState = 2
                if (it.isOutMessage)
                    it.isSendOrRead = true
                setMessage(it)
                onState(it)
            }
        }
    }

    /**
     * Needs an incoming message that is not already marked seen. Without forced, it also needs the
     * message to be in state 2. An incoming file (type 2) is reported only after its download is
     * complete (attachState 3). Setting state 3 afterwards stops the same receipt from going out
     * twice.
     */
    override fun sendMessageSeen(message: CPChatMessage?, forced: Boolean) {
        if(message != null && isInMessage(message) && message.sendState != 3
                && (forced || message.sendState == 2)) {
            if(message.type == 2 && message.attachState != 3) return
            message.messageId?.also { id ->
                message.chatId?.also { chatId ->
                    getChat(chatId)?.also { chat ->
                        chat.chatId?.also {
                            transport.sendMessageSeen(it, id)
                            message.sendState = 3
                            setMessage(message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the seen state directly, whatever state the message was in before.
     */
    override fun onTextMessageSeen(messageId: String, originator: String) {
        if(originator==accountNumber) return
        synchronized(repository) {
            repository.getMessage(messageId)?.also {
                it.sendState = 3
                setMessage(it)
                onState(it)
            }
        }
    }

    /**
     * Copies the picked content into the chat's attachment folder through saveFile and measures
     * the copy. A copy larger than maxSize is deleted and the call fails. The message that comes
     * back is an unsaved outgoing file (type 4) with no transport id yet. sendFile later gives it
     * one.
     */
    @Throws(IOException::class)
    override fun createFileMessage(chat: CPChat, uri: Uri, maxSize: Long, deleteOriginal: Boolean, ): CPChatMessage {
        val fileName = evaluateFileName(uri) ?: throw IOException("Не могу прочитать имя файлв")
        var size = 0
        var audioFile : File? = null

        // If the resolver gives no stream, size stays 0 and tmpPath stays null, and no error is
        // raised.
        context.contentResolver?.openInputStream(uri)?.use {
            val saved = saveFile(fileName, it, chat.evaluateChatName())
            audioFile = saved
            if(saved.length() > maxSize) {
                saved.delete()
                throw IllegalArgumentException("файл слишком большой")
            }
            size = saved.length().toInt()
        }
        // deleteOriginal if needed
        if(deleteOriginal && File(uri.path).exists()) File(uri.path).delete()
        val chatMessage = CPChatMessage()
        chatMessage.chatId = chat.id
        chatMessage.message = fileName
        chatMessage.messageId = null
        chatMessage.type = 4
        chatMessage.originator = accountNumber
        chatMessage.attachState = 2
        chatMessage.tmpPath = audioFile?.absolutePath
        chatMessage.size = size
        return chatMessage
    }

    /**
     * Builds an outgoing text (type 3) without saving it. sendMessage or sendContact does the
     * saving.
     */
    override fun createTextMessage(chat: CPChat, message: String): CPChatMessage {
        val mes = CPChatMessage()
        mes.chatId = chat.id
        mes.type = 3
        mes.originator = accountNumber
        mes.message = message
        return mes
    }

    /**
     * Uses the display name from the resolver and appends an extension only when the name has
     * none. Example: a name "scan" with type image/jpeg becomes "scan.jpg". A null name makes the
     * result null.
     */
    fun evaluateFileName(uri: Uri): String? {
        val cr = context.contentResolver
        var mime = cr.getFileName(uri)?: return null

        // add extension if need
        var extension = MimeTypeMap.getFileExtensionFromUrl(mime)
        if (extension.isEmpty() && !mime.contains(".")) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: ""
            if (extension.isNotEmpty()) {
                mime+=".$extension"
            }
        }
        return mime
    }


    override fun sendMessage(chat: CPChat, message: String) {
        sendMessage(chat, createTextMessage(chat, message))
    }

    /**
     * The message is saved and shown before it is sent, so it appears even without a connection.
     * If the chat has no transport id yet, the message stays saved with no messageId. When the
     * transport returns an id, it is written back and the message is saved a second time.
     */
    override fun sendMessage(chat: CPChat, message: CPChatMessage) {
        message.originator = accountNumber
        setMessage(message)
        onMessage(message)
        chat.chatId?.also { tChatId ->
            sendTextMessageToTransport(tChatId, message)?.also {
                message.messageId = it
                setMessage(message)
            }
        }
    }

    override fun notifyMessage(message: CPChatMessage) {
        synchronized(repository) {
            setMessage(message)
            onMessage(message)
        }
    }

    /**
     * A message whose id is already in sentMessageIds is skipped, so a file is not sent twice at
     * the same time. Nothing is sent when the name, temp path or transport chat id is missing.
     */
    override fun sendFile(chat: CPChat, message: CPChatMessage) {
        Log.i(TAG, "Start to create file message $message")
        if(sentMessageIds.contains(message.messageId)) return
        message.message?.also { fName ->
            message.tmpPath?.also { tPath ->
                val uri = Uri.fromFile(File(tPath))
                val chatId = chat.chatId ?: return

                val fileSplitImpl = FileSplitterImpl(uri, context.contentResolver, message.size.toLong(), fName,
                        if(message.isAudio) DataType.AUDIO_MESSAGE else DataType.FILE, fName.getMimeType())
                // A resend reuses the existing messageId as the chain id, so receipts still match
                // the stored record. A first send takes the id generated by the splitter.
                // attachState 3 marks the local copy as complete, and sendState 0 marks the send
                // as started.
                synchronized(repository) {
                    message.partsCount = fileSplitImpl.partsCount
                    message.messageId?.also {
                        fileSplitImpl.chainId = it
                    } ?: let {
                        message.messageId = fileSplitImpl.chainId
                    }
                    message.sendState = 0
                    message.attachState = 3
                    message.originator = accountNumber
                    sentMessageIds.add(fileSplitImpl.chainId)
                    setMessage(message)
                }
                onMessage(message)
                Log.i(TAG, "Start to send file $message")
                transport.sendFilePartial(chatId, fileSplitImpl)
            }
        }
    }

    /**
     * Accepts only headers whose originator is an account stored locally, so these are
     * confirmations of our own uploads. The delivery time, when present, replaces the message
     * time.
     */
    override fun onFileHeaderReceived(chatId: String, originator: String, chainId: String, deliveryTime: Long?) {
        if(!repository.hasAccount(originator)) return
        synchronized(repository) {
            repository.getMessage(chainId)?.also {
                deliveryTime?.also { dt ->
                    it.time = dt
                }
                setMessage(it)
                onMessage(it)
            }
        }
    }

    /**
     * Only the confirmation of the last part marks the upload as sent. Example: partsCount 5
     * finishes on partIndex 4. The chain id then leaves sentMessageIds, which allows a later
     * resend.
     */
    override fun onFilePartReceived(chatId: String, originator: String, chainId: String, partIndex: Int) {
        if(!repository.hasAccount(originator)) return
        synchronized(repository) {
            repository.getMessage(chainId)?.also { message ->
                message.partsCount?.also { partsCount ->
                    if(partsCount -1 == partIndex) {
                        if(message.sendState != 3)
                            message.sendState = 1
                        sentMessageIds.remove(message.messageId)
                        if(message.isOutMessage) message.isSendOrRead = true
                        setMessage(message)
                        onState(message)
                    }

                }
            }
        }

    }

    /**
     * Headers from other users are split by data type. History files go to the history importer,
     * and everything else becomes an incoming file message whose content arrives later in parts.
     */
    override fun onFileHeaderReceived(
        chatId: String, originator: String, chainId: String,
        fileHeaderPayload: FileHeaderPayload
    ) {
        synchronized(repository) {
            if (originator != accountNumber) {
                if(fileHeaderPayload is NewApiFileHeaderPayload
                        && DataType.HISTORY == fileHeaderPayload.dataType) {
                    onFileHistoryHeader(chatId, chainId, originator, fileHeaderPayload.fileName, fileHeaderPayload.fileSize.toInt(), fileHeaderPayload)
                } else {
                    onFileMessage(chatId, chainId, originator, fileHeaderPayload.fileName, byteArrayOf(), fileHeaderPayload.fileSize.toInt(), fileHeaderPayload)
                }
            }
        }
    }

    /**
     * Works only while a history request for this chat is pending. The target file lives under
     * cache/history/<chatId>/ with a name cleaned by attachName, and any earlier file of that name
     * is removed first.
     */
    fun onFileHistoryHeader(chatId: String, chainId: String, originator: String,
                            fileName: String, size: Int, fileHeaderPayload: NewApiFileHeaderPayload) {
        if(waitForHistoryChatId != chatId) return
        val cache = File(context.cacheDir, "history")
        cache.mkdirs()
        val historyDir = File(cache,  chatId)
        historyDir.mkdir()
        val history = File(historyDir, attachName(fileName))
        history.delete()
        if(history.createNewFile()) {
            val historyResponseMessage = CPChatMessage()
            historyResponseMessage.message = history.absolutePath
            historyResponseMessage.size = size
            historyResponseMessage.originator = originator
            historyResponseMessage.mimeType = fileHeaderPayload.mimeType
            historyResponseMessage.partsCount = fileHeaderPayload.partsCount
            historyFileChains[chainId] = historyResponseMessage
        }
    }

    /**
     * Each part is written at its own offset, so parts can arrive in any order. The file is
     * complete when the last index arrives or when the file length reaches the announced size.
     * offer on the rendezvous channel hands the file over only if the importer is already waiting
     * to receive it.
     */
    fun onFileHistoryPart(chatId: String, originator: String,
                          chainId: String, filePartPayload: FilePartPayload) {
        if(waitForHistoryChatId != chatId) return
        historyFileChains[chainId]?.let { mes ->
            if(mes.sendState != 2) {
                val file = File(mes.message)
                RandomAccessFile(file, "rw").use {
                    it.seek(filePartPayload.offset)
                    it.write(filePartPayload.partContent)
                }
                if(mes.partsCount?.minus(1) == filePartPayload.partIndex
                        || (mes.size.toLong()) == file.length()) {
                    mes.sendState = 2
                    historyReadyFileChannel?.apply{ offer(mes) }
                }
            }
        }
    }

    override fun onFilePartReceived(chatId: String, originator: String,
                                    chainId: String, filePartPayload: FilePartPayload) {

        // History chains are checked first, outside the repository lock and before the own-account
        // check.
        if(historyFileChains.containsKey(chainId)) {
            return onFileHistoryPart(chatId, originator, chainId, filePartPayload)
        }
        synchronized(repository) {
            if(originator == accountNumber) return
            try {
                val message = repository.getMessage(chainId)
                if(message == null) {
                    Log.e(TAG, "FILE MESSAGE ERROR chainId:$chainId")
                    return
                }
                // A message whose attachment is already complete ignores extra parts.
                if(message.attachState == 3) {
                    Log.w(TAG, "File with chainid:$chainId downloaded")
                    return
                }

                val chatName = message.chatId?.let {
                    getChat(it)?.evaluateChatName()
                } ?: return
                message.resolvePath(context, chatName)?.also { resolvedPath ->
                    val file = File(resolvedPath)

                    RandomAccessFile(file, "rw").use {
                        it.seek(filePartPayload.offset)
                        it.write(filePartPayload.partContent)
                    }

                    // Completion is tested the same way as for history files. Example: with size
                    // 1000, the write that brings the file length to 1000 finishes the download
                    // even if the part index is lower. On completion the file-received receipt
                    // and, for the open chat, the seen receipt are sent.
                    if(message.partsCount?.minus(1) == filePartPayload.partIndex
                            || (message.size.toLong()) == file.length()) {
                        message.attachState = 3
                        message.sendState = 2
                        sendFileReceived(message)
                        setMessage(message)
                        postMessageSeen(message, chatId)
                    }
                    onState(message)
                } ?: let {
                    Log.e(TAG, "FILE MESSAGE ERROR chainId:$chainId")
                }
            } catch (t: Throwable) {
                Log.e(TAG, t.message, t)
                Log.e(TAG, "FILE MESSAGE ERROR chainId:$chainId")
            }
        }
    }

    /**
     * An echo of our own upload marks it sent and frees its id in sentMessageIds. A new file from
     * someone else becomes an incoming type-2 record in the chat's attachment folder. It is
     * downloaded at once when data already holds the whole file. Otherwise a placeholder file is
     * created for the parts to fill.
     */
    override fun onFileMessage(chatId: String, messageId: String, originator: String,
                               fileName: String, data: ByteArray, size: Int, fileHeaderPayload: FileHeaderPayload?) {
        val localName = attachName(fileName)
        synchronized(repository) {
            if(originator == accountNumber) {
                repository.getMessage(messageId)?.also {
                    if(it.isOutMessage) it.isSendOrRead = true
                    if(it.sendState != 2)
                        it.sendState = 1
                    onState(it)
                    sentMessageIds.remove(messageId)
                    setMessage(it)
                }
            } else {
                accountNumber?.also { accNum ->
                    val chat = validateChat(chatId, accNum, originator)
                    chat?.id?.also { chId ->
                        if (!repository.hasMessage(chId, messageId)) {
                            val message = CPChatMessage()
                            message.chatId = chat.id
                            message.type = 2
                            message.originator = originator
                            message.messageId = messageId
                            message.message = localName
                            message.size = size
                            message.partsCount = fileHeaderPayload?.partsCount
                            if(fileHeaderPayload is NewApiFileHeaderPayload) {
                                message.isAudio = DataType.AUDIO_MESSAGE == fileHeaderPayload.dataType
                                message.mimeType = fileHeaderPayload.mimeType
                                message.time = fileHeaderPayload.originalTimestamp
                            }
                            currentChat?.also {
                                if(it == chat.id) {
                                    message.isSendOrRead = true
                                }
                            }
                            message.attachState = 2
                            message.tmpPath = expectedAttachFile(localName, chat.toChatNumber, context).absolutePath
                            setMessage(message)
                            if(!message.isSendOrRead) notifyChatReadCountChanged(chat)
                            // Headers pass empty data, so only a zero-size file takes the direct
                            // download path here. Every other header ends in the placeholder
                            // branch.
                            if(size == data.size) {
                                launch {
                                    downloadFileMessage(message, chat, this@ChatModel, originator, messageId, chatId, localName, size, fileHeaderPayload, data)
                                }
                            } else {
                                // saveFile may add a "(n)" suffix when a file of that name exists,
                                // so tmpPath is replaced with the real path of the new file.
                                val savedFile = saveFile(localName, ByteArrayInputStream(data), chat.evaluateChatName())
                                message.tmpPath = savedFile?.absolutePath
                                setMessage(message)
                            }
                            onMessage(message)
                        }
                    }
                }
            }
        }

    }

    /**
     * Resolves the transport chat id to the local chat of the active account. A seen receipt goes
     * out only when that chat is the one on screen.
     */
    fun postMessageSeen(message: CPChatMessage?, chatId: String?) {
        currentChat?.also {
            if(getChatByChatIdAndOwner(chatId,  accountNumber)?.id == it) {
                sendMessageSeen(message, false)
            }
        }
    }


    override fun onFileMessageDelivered(chatId: String?, messageId: String?, originator: String?) {
        if(originator != accountNumber) return
        synchronized(repository) {
            repository.getMessage(messageId)?.also {
                if(it.sendState != 3)
                    it.sendState = 2
                if(it.isOutMessage) it.isSendOrRead =true
                setMessage(it)
                onState(it)
            }
        }
    }

    /**
     * Incoming and outgoing messages in auto-delete chats are removed only once they are read and
     * at least delivered (state 2 or more). Any other type, such as an info message, is always
     * removed. The chat is then saved with showEmpty set.
     */
    fun clearAutoDeleteChatMessages(chat: CPChat?) {
        chat?.id?.also { cId ->
            repository.getAutoDeleteChatMessages(cId).forEach { message ->
                if (message.isInMessage) {
                    if (message.isSendOrRead && message.sendState >= 2) deleteMessageLocal(chat, message)
                } else if (message.isOutMessage) {
                    if (message.isSendOrRead && message.sendState >= 2) deleteMessageLocal(chat, message)
                } else {
                    deleteMessageLocal(chat, message)
                }
            }
            chat.showEmpty = true
            saveChat(chat)
        }
    }

    /**
     * Marks the chat as current at once, then on a coroutine marks it read in the repository,
     * sends forced seen receipts for every incoming message, and posts the new unread count.
     */
    override fun setRead(chatId: Long) {
        currentChat = chatId
        launch {
            repository.setRead(chatId)
            repository.getMessages(chatId).forEach { cpChatMessage ->
                if (isInMessage(cpChatMessage))
                    sendMessageSeen(cpChatMessage, true)
            }
            notifyChatReadCountChanged(getChat(chatId))
        }
    }

    /**
     * Leaving a chat runs the auto-delete cleanup and sends null to both message observers so
     * screens reset. After that no chat is treated as open.
     */
    override fun detachRead() {
        getChat(currentChat).also { clearAutoDeleteChatMessages(it) }
        onState(null)
        onMessage(null)
        currentChat = null
    }

    override fun getCurrentChat(): Long? {
        return currentChat
    }


    override fun exitFromChat(chat: CPChat) {
        chat.chatId?.also { cId ->
            accountNumber?.also { accNum ->
                chat.removeMembers(accNum)
                transport.exitChat(cId)
                saveChat(chat)
            }
        }
    }

    /**
     * In mode 2 every chat is only cleared and kept with showEmpty set. In other modes, a group
     * chat is removed on the transport when we created it and it is not yet removed, or left when
     * we are still a member, and the local chat is deleted. A private chat is cleared. Every mode
     * except 1 also empties the chat's attachment folder.
     */
    override fun deleteChatContent(chat: CPChat?, mode: Int) {
        chat?.run {
            id?.also { cId ->
                if (this.isGroupChat && mode != 2) {
                    if(this.originator == accountNumber) {
                        if(!this.chatRemoved)
                        this.chatId?.also { tChatId ->
                            transport.removeChat(tChatId)
                        }
                    } else if(actualMembers?.contains(accountNumber) == true) {
                        this.chatId?.also { tChatId ->
                            transport.exitChat(tChatId)
                        }
                    }
                    repository.clearChatMessages(cId)
                    deleteChat(this)
                } else {
                    repository.clearChatMessages(cId)
                    lastMessageTime = null
                    lastMessage  = null
                    showEmpty = mode == 2
                    saveChat(this)
                }
                if (mode != 1) expectedAttachFile("", this.evaluateChatName(), context).run {
                    clearDir(this)
                }
            }
        }
    }

    /**
     * Runs the auto-delete cleanup first, so messages it removes are never returned.
     */
    override fun getMessages(chat: CPChat?): List<CPChatMessage> {
        clearAutoDeleteChatMessages(chat)
        return repository.getMessages(chat?.id)
    }


    /**
     * A cache miss, or a null id, falls through to the repository.
     */
    override fun getChat(id: Long?): CPChat? {
        return id?.let{ chatsCache[it] } ?: repository.getChat(id)
    }

    override fun deleteChat(chat: CPChat?) {
        synchronized(chatsCache) {
            chat?.also {
                chat.id?.also {
                    chatsCache.remove(it)
                }
                repository.deleteChat(chat)
            }
        }
    }


    /**
     * These lookups scan the cached chats one by one and return the first match, so the order of
     * the cache decides ties.
     */
    fun getChatByChatId(chatId: String?) : CPChat? {
        return chatsCache.values.firstOrNull{ it.chatId == chatId }
    }

    fun getChatByChatIdAndOwner(chatId: String?, owner: String?) : CPChat? {
        return chatsCache.values.firstOrNull{ it.chatId == chatId && it.owner == owner }
    }

    fun getNotCreatedChats(): List<CPChat>     {
        return chatsCache.values.filter { it.chatId == null }
    }

    fun getActiveChats(owner: String?): List<CPChat>     {
        return chatsCache.values.filter { it.owner == owner && it.chatId != null }
    }

    /**
     * Returns all chats of the owner, including those without a transport id, in the order of
     * ownerChatsComparator.
     */
    override fun getChatsByOwner(owner: String?): List<CPChat>     {
        return chatsCache.values.filter { it.owner == owner }
                .sortedWith(ownerChatsComparator)

    }

    fun getChatsByNumber(toNumber: String?): List<CPChat> {
        return chatsCache.values.filter{ it.toNumber == toNumber }
    }

    fun getChatBy(owner: String?, toNumber: String?) : CPChat? {
        return chatsCache.values.firstOrNull{ it.owner == owner && it.toNumber == toNumber }
    }

    /**
     * With chatId cleared, the chat shows up in getNotCreatedChats and is created again on the
     * next connection through createDelayedChats.
     */
    override fun resetChat(chat: CPChat?) {
        chat?.also {
            chat.chatId = null
            saveChat(chat)
        }
    }

    /**
     * Blocks until the chat list comes back or times out. The first server private chat that
     * contains the chat's number gives it a transport id and name. The result is false when no
     * list came back or nothing matched.
     */
    override fun fetchPrivateChat(chat: CPChat, owner: String, seconds: Long): Boolean {
        return runBlocking { getChatsInfo(seconds)?.first }?.run {
            val privateChat = filter { dto ->
                isPrivateChat(dto, owner)
            }.firstOrNull { privateChat ->
                privateChat.members.contains(chat.toNumber)
            }
            privateChat?.let {
                chat.chatName = it.name
                chat.chatId = it.id
                saveChat(chat)
                true
            } ?: false
        } ?: false
    }

    override fun getLocalChat(toChatNumber: String): CPChat? {
        return getChatBy(accountNumber, toChatNumber)
    }

    /**
     * Saves a new private chat owned by the active account. The display name is the part before
     * "@". Example: "bob@host" gives "bob".
     */
    override fun createPrivateLocalChat(toChatNumber: String, chatId: String?,
                                        creator: String?,
                                        lastActivity: Long?): CPChat {
        val chat = CPChat()
        chat.chatId = chatId
        chat.chatName = toChatNumber
        chat.owner = accountNumber
        chat.toNumber = toChatNumber
        chat.originator = creator ?: accountNumber
        chat.preferredChatName = toChatNumber.substringBefore("@")
        lastActivity?.also {
            chat.lastMessageTime = it
        }
        saveChat(chat)
        notifyChatCreated(chat.toNumber)
        return chat
    }

    /**
     * Starts from the given members. The creator defaults to the active account when none is
     * given.
     */
    private fun createGroupLocalChat(members: List<String>, preferredName: String?,
                                     chatId: String? = null, creator: String? = null,
                                     lastActivity: Long? = null): CPChat {
        val chat = CPChat()
        chat.chatId = chatId
        chat.chatName = chat.toChatNumber
        chat.owner = accountNumber
        chat.addMembers(members)
        chat.originator = creator ?: accountNumber
        chat.preferredChatName = preferredName
        lastActivity?.also {
            chat.lastMessageTime = it
        }
        saveChat(chat)
        notifyChatCreated(chat.toNumber)
        return chat
    }


    override suspend fun getChat(toChatNumber: String, owner: String): CPChat {
        return  getChatBy(owner, if(!toChatNumber.endsWith("@xxx")) "$toChatNumber@xxx" else toChatNumber) ?:
                validateChat(null,  owner,  toChatNumber, true) ?:
                throw NullPointerException()
    }

    /**
     * Returns null without an active account. A cache miss fetches from the server only when
     * fetchWaitSeconds is positive, and then blocks for up to that long.
     */
    override fun getChatById(chatId: String, fetchWaitSeconds: Long): CPChat? {
        return accountNumber?.let { owner ->
            getChatByChatIdAndOwner(chatId, owner) ?: run {
                if (fetchWaitSeconds > 0) {
                    runBlocking {
                        fetchChatByIdWait(chatId, owner, fetchWaitSeconds)
                    }
                } else {
                    null
                }
            }
        }
    }


    internal suspend fun fetchDto(chatId: String?, seconds: Long) :ChatDTO?{
        val chatsInfo = getChatsInfo(seconds)?.first ?: return null
        return chatsInfo.find { dto -> dto.id == chatId }
    }

    /**
     * The local chat is saved first and keeps no transport id if creation fails.
     * createChatOnTransport deletes it in that case.
     */
    override fun createPrivateChat(toNumber: String): CPChat {
        val chat = createPrivateLocalChat(toNumber, null, null, null)
        createChatOnTransport(chat, null)
        return chat
    }

    /**
     * The chat is created with only the own account and gets its transport id from
     * createChatOnTransport. For call chats the members are added locally and invited through
     * phone. Otherwise they are invited through the transport, skipping the own account. success
     * runs even when no transport id came back.
     */
    override fun createGroupChat(members: List<String>, preferredName: String?, success: (CPChat)->Unit) {
        launch {
            accountNumber?.also { accNum ->
                val chat = createGroupLocalChat(listOf(accNum), preferredName)
                createChatOnTransport(chat, preferredName)
                chat.addMembers(chat.allMembers)
                if(chat.isGroupCallChat) {
                    chat.addMembers(members)
                }
                saveChat(chat)
                chat.chatId?.let { chatId->
                    if(chat.isGroupCallChat) {
                        members.forEach { member ->
                            phone.inviteToGroup(member, chat)
                        }
                    } else {
                        inviteToChat(chatId, members.filter { member -> member != accNum })
                    }
                }
                success(chat)
            }
        }
    }

    override fun createGroupChatForCall(members: List<String>, success: (CPChat)->Unit) {
        // The "call@" name prefix is what onChatInvited2 checks in order to accept call invites
        // automatically.
        createGroupChat(members, "call@${UUID.randomUUID()}", success)
    }



    /**
     * The repository returns the chat's local id, and the cache is keyed by that id. A null id
     * leaves the cache unchanged.
     */
    override fun saveChat(localChat: CPChat) {
        synchronized(chatsCache) {
            repository.setChat(localChat)?.also {
                chatsCache[it] = localChat
            }
        }
    }


    @Synchronized
    override fun createChatOnTransport(chat: CPChat, chatName: String?) {
        try {
            onChatCreatedChannel = Channel<ChatDTO>(1) // the answer may come before the wait starts
            transport.createChat(chat.allMembers, chatName)?.also { tId ->
                runBlocking {
                    createChatOnTransportWait(chat, chatName)
                }
            } ?: let {
                deleteChat(chat)
            }
        } finally {
            onChatCreatedChannel?.close()
            onChatCreatedChannel = null
        }
    }

    /**
     * Receives chat DTOs from chatCreated while createChatOnTransport waits.
     */
    internal var onChatCreatedChannel: Channel<ChatDTO>? = null
    /**
     * Rendezvous channel through which onFileHistoryPart hands completed history files to the
     * importer.
     */
    internal var historyReadyFileChannel: Channel<CPChatMessage>? = null
    /**
     * Transport id of the chat whose history is being imported. History headers and parts for
     * other chats are ignored, and requestHistory refuses a new request while it is set.
     */
    internal var waitForHistoryChatId: String? = null

    /**
     * With a known chatId, a cached chat is returned, or a private chat is created for
     * toChatNumber without asking the server. Otherwise a missing account, or a number equal to
     * the own one, throws before the server list is consulted.
     */
    internal suspend fun getOrCreate(toChatNumber: String?, owner: String, chatId: String? = null,
                                     createNewTransport: Boolean, fetchTimeout: Long): CPChat? {
        if(chatId != null) {
            getChatByChatIdAndOwner(chatId, owner)?.also{ return it }
            toChatNumber?.also {
                return createPrivateLocalChat(toChatNumber, chatId, null, null)
            }
        }
        if(accountNumber.isNullOrEmpty()) throw Exception("номер вызывающего пуст")
        if(toChatNumber==accountNumber) throw Exception("номер абонента равен номеру вызывающего")
        return fetchOrCreateChat(toChatNumber, owner, chatId, createNewTransport, fetchTimeout)
    }

    /**
     * A non-blocking alternative to createChatOnTransport. The request id is stored in
     * chatHandler, and chatCreated completes the chat later. Failures are only printed, so the
     * chat stays uncreated until the next attempt.
     */
    internal fun createTransportChat(chat: CPChat) {
        if (chatHandler.isCreating(chat)) {
            return // already creating chat...
        }

        try {

            transport.createChat(chat.allMembers, if (chat.isGroupChat) chat.preferredChatName else null )
                    ?.also {
                        chatHandler.set(it, chat)
                    }
        } catch (it: Throwable) {
            it.printStackTrace()
        }
    }

    /**
     * A reply to a createTransportChat request updates that chat and sends its waiting messages.
     * Any other reply is turned into a ChatDTO for createChatOnTransport. toNumber is the first
     * member that is not the own account, and first throws if there is none.
     */
    override fun chatCreated(messageId: String?, chatId: String?, chatName: String?, originator: String?,
                             members: List<String>, userData: List<UserDto>?) {
        Log.d("ChatModel", "chatCreated: ${printStringList(members)}")
        chatHandler.get(messageId)?.apply {
            this.chatId = chatId
            this.chatName = chatName
            this.originator = originator
            this.toNumber = members.first { member -> member != accountNumber }
            updateMembersData(userData)
            saveChat(this)
            sendDelayedMessages(this)
            chatHandler.removeMessage(messageId)
        } ?: onChatCreatedChannel?.apply {
                ChatDTO().apply {
                    this.id = chatId
                    this.name = chatName
                    this.creator = originator
                    this.members = members
                    offer(this)
                }
            }
    }

    /**
     * Changes both names, and reports the new name through onChatCreated.
     */
    override fun chatRenamed(chatId: String, name: String?) {
        getChatByChatIdAndOwner(chatId, accountNumber)?.also {
            it.chatName = name
            it.preferredChatName = name
            saveChat(it)
            notifyChatCreated(name)
        }
    }

    /**
     * Our own invites are ignored. An invite with members is a group invite: only the inviter is
     * added, and a type-12 info message waits for acceptInvitation, which deletes it. An invite
     * without members is private and is accepted at once.
     */
    override fun chatInvited(chatId: String, chatName: String?, originator: String,
                             members: List<String>?, membersData: List<UserDto>?) {
        Log.d("ChatModel", "chatInvited: $originator")
        if(originator == accountNumber) {
            return
        }
        (getChatByChatIdAndOwner(chatId, accountNumber) ?: CPChat()).apply {
            this.owner = accountNumber
            this.chatId = chatId
            this.originator = originator
            this.chatName = chatName
            this.preferredChatName = chatName
            if (members != null) {
                addMembers(originator)
                toNumber = null
                saveChat(this)
                generateInfoMessage(this, 12, originator, originator)
                notifyChatReadCountChanged(this)
            } else {
                this.toNumber = originator
                saveChat(this)
                acceptInvitation(this)
            }
            updateMembersData(membersData)
        }
        notifyChatCreated(originator.removeSuffix("@xxx"))
    }

    /**
     * Storing the result and then clearing the queue is what ends every wait in getChatsInfo.
     */
    override fun onChatsResponse(chatsDTO: List<ChatDTO>?, userDto: List<UserDto>?) {
        lastChatsResult = System.currentTimeMillis() to (chatsDTO to userDto)
        dtoChatQueue.clear()
    }


    /**
     * Marks as user contacts the contacts that match the number of one of the owner's private
     * chats.
     */
    fun showContactsForAllPrivateChats(owner: String) {
        getChatsByOwner(owner).filter { chat ->
            null != chat.toNumber
        }.run {
            val contacts = model.contacts
            forEach { chat ->
                contacts.firstOrNull { contact -> chat.toNumber == contact.number  }?.also {
                    it.isUserContact = true
                    model.addContact(it)
                }
            }
        }
    }

    fun updateMembersData(membersData: List<UserDto>?) {
        membersData?.forEach { dto ->
            model.addContact(dto, false)
        }
    }


    /**
     * Builds the member list that only chatCreated's debug log uses.
     */
    private fun printStringList(list: List<String>): String{
        val buffer = StringBuffer()
        list.forEach {
            buffer.append(it)
            buffer.append(", ")
        }
        if(buffer.isNotEmpty()) {
            buffer.delete(buffer.length-2, buffer.length-1)
        }
        return buffer.toString()
    }


    /**
     * Besides saving the message, updates the cached chat's last-message time and id when this
     * message is newer. A missing time counts as 0. Only the cached object changes, and the chat
     * record is not saved here.
     */
    override fun setMessage(messages: CPChatMessage) {
        repository.setMessage(messages)
        chatsCache[messages.chatId]?.also {
            if ((it.lastMessageTime
                            ?: 0) < messages.time) {
                it.lastMessageTime = messages.time
                it.lastMessage = messages.id
            }
        }
    }


    override fun getUnreadCount(chatId: Long?): Int {
        return repository.getUnreadCount(chatId)
    }

    override fun getMessage(chatId: Long?): CPChatMessage? {
        return repository.getMessage(chatId)

    }

    override fun getLastRealMessage(chatId: Long?): CPChatMessage? {
        return repository.getLastRealMessage(chatId)

    }

    override fun getMessageCount(chatId: Long?): Int {
        return repository.getMessageCount(chatId)
    }

    override fun getChatMessage(id: Long): CPChatMessage? {
        return repository.getMessage(id)
    }

    /**
     * File messages (types 2 and 4) also lose their attachment file, but only when the chat is
     * given. The observers get the removed message.
     */
    override fun deleteMessageLocal(chat: CPChat?, message: CPChatMessage) {
        if (message.type == 4 || message.type == 2)
            chat?.also {
                val fl = File(message.resolvePath(context, it.evaluateChatName()))
                if (fl.exists())
                    fl.delete()
            }
        repository.deleteMessage(message.id)
        onMessageDelete(message)
    }

    /**
     * Only asks the transport to change the text. The local body changes when the edit comes back
     * through onTextMessage.
     */
    override fun editMessage(chat: CPChat?, message: CPChatMessage) {
        chat?.also {chat ->
            transport.also {
                chat.chatId?.also { chId ->
                    message.messageId?.also { mId ->
                        message.message?.also { text ->
                            it.editMessage(chId, mId, text)
                        }
                    }
                }
            }
        }
    }

    override fun sendContact(chat: CPChat, cpContact: CPContact) {
        val message = createTextMessage(chat, "")
        message.setContact(cpContact.dtoFromContact())
        sendMessage(chat, message)
    }


    /**
     * Requires the repository to also be a KeysRepository, and the cast throws otherwise. If the
     * own account has at least one public key, the first one is sent as a SYNC text to every
     * private, non-system, non-call chat it owns that already has a transport id.
     */
    override fun sendSyncBroadcast() {
        Log.i("UM", "send SYNC broadcast...")

        (repository as KeysRepository).getPublicKeys().filter { key ->
            key.user == account?.login
        }.apply {
            if (this.isNotEmpty()) {
                chatsCache.entries.forEach { chatEntry ->
                    chatEntry.value.let { chat ->
                        if (chat.owner == accountNumber &&
                                chat.isGroupChat == false &&
                                chat.isSystemChat == false &&
                                chat.isGroupCallChat == false
                        ) {

                            Log.w("UM", "send SYNC message to chat: ${chat.toLog()}")
                            createTextMessage(chat, "").let { textMessage ->
                                textMessage.setSync(this[0].key)
                                textMessage.originator = accountNumber

                                chat.chatId?.also { sendTextMessageToTransport(it, textMessage) }

                            }
                        }
                    }

                }
            }
        }
        Log.i("UM", "end SYNC broadcast")


    }

    override fun deleteMessage(chat: CPChat?, message: CPChatMessage) {
        deleteMessageLocal(chat, message)
        // the user's own sent message goes for everybody
        if (message.isOutMessage) chat?.chatId?.also { c -> message.messageId?.also { transport.deleteMessage(c, it) } }
    }

    /**
     * Only one history import can run at a time. The rendezvous channel is created before the
     * request goes out, so that parts arriving early find it. Nothing in this class clears
     * waitForHistoryChatId.
     */
    override fun requestHistory(chat: CPChat?, onFinish: () -> Unit) {
        chat?.run { chatId }?.also {
            if(waitForHistoryChatId == null) {
                waitForHistoryChatId = it
                historyReadyFileChannel = Channel(Channel.RENDEZVOUS)
                transport.requestHistory(it)
                launch {
                    awaitHistory(chat, onFinish)
                }
            }
        }
    }

    /**
     * Chats without a transport id are created only if they hold messages. Empty ones are deleted.
     */
    private fun createDelayedChats(){
        getNotCreatedChats().forEach { chat ->
            if(!repository.isChatEmpty(chat)) {
                createTransportChat(chat)
            } else {
                deleteChat(chat)
            }
        }
    }

    private fun sendDelayedMessages() {
        model.activeAccount?.login?.run {
           getActiveChats(this)
           .forEach { chat ->
               sendDelayedMessages(chat)
           }
        }
    }

    /**
     * Messages younger than 72 hours are resent, unless the chat was removed or we are no longer a
     * group member. Example: a message 73 hours old is not sent. It is marked done, or deleted
     * when the chat should drop its messages. Files are resent only when they have a temp path and
     * a messageId from an earlier sendFile.
     */
    override fun sendDelayedMessages(chat: CPChat)     {
        val now = System.currentTimeMillis()
        repository.getDelayedMessages(chat.id).forEach { message ->
            if(message.time > now - TimeUnit.HOURS.toMillis(72) && !isNeedDeleteDelayMessages(chat)) {
                when(message.type) {
                    3 -> chat.chatId?.let { chatId ->
                        sendTextMessageToTransport(chatId, message)?.also {
                            message.messageId = it
                            setMessage(message)
                        }
                    }
                    4 -> {
                        if(message.tmpPath != null) {
                            try {
                                message.messageId?.run { sendFile(chat, message) }
                            } catch (t: Throwable) {
                                message.isSendOrRead = true
                                setMessage(message)
                                Log.e(TAG, "Error send delayed", t)
                            }
                        }
                    }
                }
            } else {
                if(isNeedDeleteDelayMessages(chat)) {
                    deleteMessageLocal(chat, message)
                } else {
                    message.isSendOrRead = true
                    setMessage(message)
                }

            }
        }
    }

    /**
     * True when the chat was removed, or when it is a group chat whose actual members do not
     * include the own account.
     */
    fun isNeedDeleteDelayMessages(cpChat: CPChat): Boolean {
        return (cpChat.chatRemoved || (cpChat.isGroupChat &&
                cpChat.actualMembers?.contains(accountNumber) != true))
    }

    override fun isActive(): Boolean {
        return transport.isActive()
    }

    override fun isChatEmpty(chat: CPChat): Boolean {
        return repository.isChatEmpty(chat)
    }

    /**
     * Blocks the caller while getOrCreate may fetch the server chat list. A chat found without a
     * transport id takes the given chatId and is saved.
     */
    private fun validateChat(chatId: String?, owner: String, originator: String?=null,
                             createNewTransport: Boolean = false, fetchTimeout: Long = 30): CPChat? {
        val chat = runBlocking { getOrCreate(originator, owner, chatId, createNewTransport, fetchTimeout) }
        if(chat?.chatId != chatId && chatId != null && chat?.chatId == null) {
            chat?.chatId = chatId
            chat?.apply { saveChat(this) }
        }
        return chat
    }


    /**
     * An exact chatId match in the server list wins. Otherwise the most recently active private
     * server chat that contains the number is used, ordered by fetchChatsComparator. If none
     * exists, a new transport chat is created only when createNewTransport allows it.
     */
    internal suspend fun fetchOrCreateChat(toChatNumber: String?, owner: String,
                                           chatId: String?,
                                           createNewTransport: Boolean,
                                           fetchTimeout: Long): CPChat? {
        val chatsDTO = getChatsInfo(fetchTimeout)?.first
        chatId?.also { tChatId ->
            chatsDTO?.firstOrNull { dto ->
                dto.id == tChatId
            }?.let {
                return createChatByDTO(it, owner)
            }
        }
        toChatNumber ?: return null
        return chatsDTO?.filter{ dto ->
                    isPrivateChat(dto, owner)
                }?.sortedWith(fetchChatsComparator)
                ?.firstOrNull { it.members.contains(toChatNumber) }
                ?.let {
                    createChatByDTO(it, owner)
                }
                ?: if(createNewTransport) createPrivateChat(toChatNumber) else null
    }

    /**
     * A chat counts as private only with exactly two members whose ids both appear in its name.
     * Example: members [a, b] named "a_b" is private, while the same two members named "team" is a
     * group. It is false when every member is the owner.
     */
    fun isPrivateChat(dto: ChatDTO, owner: String): Boolean {
        if(dto.members.isEmpty()) return false
        if(dto.members.filter { member -> member != owner }.isEmpty()) return false
        if(dto.members.size == 2
                && dto.name.contains(dto.members[0]) && dto.name.contains(dto.members[1])) return true
        return false
    }

    /**
     * For a private DTO, the first member other than the owner becomes the chat partner.
     */
    fun createChatByDTO(dto: ChatDTO, owner: String): CPChat {
        return if(isPrivateChat(dto, owner)) {
            dto.members.filter { it != owner } [0].let { toNumber ->
                createPrivateLocalChat(toNumber, dto.id, dto.creator, dto.lastActivity)
            }
        } else {
            dto.let {
                createGroupLocalChat(it.members, it.name, dto.id, dto.creator, it.lastActivity)
            }
        }

    }


    /**
     * A second call while a sync is marked as running fails at once through errorCallback and
     * starts nothing.
     */
    override fun syncChatList (account: CPAccount, success: () -> Unit, errorCallback: (Throwable) -> Unit) {
        if(alreadySyncing) {
            Exception("Already Syncing").also {
                Log.e(TAG, it.message)
                errorCallback(it)
            }
            return
        } else {
            this.alreadySyncing = true
            launch{
               syncChatListTask(this@ChatModel, account, success, errorCallback)
            }
        }

    }

    /**
     * Only the creator removes the chat on the transport, and only once. The local record is
     * deleted only when it has no messages.
     */
    internal fun removeChat(chat: CPChat, owner: String) {
        if(chat.originator == owner && !chat.chatRemoved) {
            chat.chatId?.apply {
                transport.removeChat(this)
            }
        }
        if(repository.getMessages(chat.id).size == 0) {
            chat.let {
                deleteChat(chat)
            }
        }
    }

    /**
     * Changes nothing unless the owner is among the DTO members. A private chat takes the other
     * member as toNumber, while a group chat has its member list replaced by the DTO's distinct
     * members.
     */
    internal fun mergeChat(dto: ChatDTO, current: CPChat, owner: String) {
        current.apply {
            if(dto.members.contains(owner)) {
                originator = dto.creator
                if(isPrivateChat(dto, owner)) {
                    toNumber = dto.members.distinct().filter { owner != it }.get(0)
                    preferredChatName = toChatNumber
                    chatName = toChatNumber
                } else {
                    removeMembers(*actualMembers?.toTypedArray()?: arrayOf(""))
                    addMembers(dto.members.distinct())
                    chatName = dto.name
                    preferredChatName = dto.name
                    toNumber = null
                }
                saveChat(current)
            }
        }
    }


    /**
     * Group chats and sessions
     */

    override fun onInviteAccepted(originator: String, chatId: String, message: Message, membersData: List<UserDto>?) {
        getChatByChatIdAndOwner(chatId, accountNumber)?.run {
            addMembers(message.members)
            chatRemoved = false
            saveChat(this)
            this@ChatModel.updateMembersData(membersData)
            if (originator != accountNumber) {
                if(isGroupChat) {
                    if (this.originator == accountNumber) {
                        phone.joinToCall(chatId, originator)
                    } else {
                        phone.addGroupMember(chatId, originator, false)
                    }
                }

                if(isGroupChat) {
                    generateInfoMessage(this, 7, originator, originator)
                }
            }
        }
    }

    /**
     * Removes the member, adds a type-6 info message, and for group-call chats tells the phone the
     * session stopped.
     */
    override fun onChatLeft(originator: String, chatId: String, message: Message) {
        getChatByChatIdAndOwner(chatId, accountNumber)?.run {
            removeMembers(originator)
            saveChat(this)
            generateInfoMessage(this, 6, originator, originator)
            if(isGroupCallChat) (phone as PhoneHandler).onSessionStop(chatId, message)
        }
    }

    /**
     * A call chat named "call@..." is accepted on the transport at once when we are not yet a
     * member. After that the invite goes through chatInvited like any other.
     */
    override fun onChatInvited2(originator: String, chatId: String, message: Message, membersData: List<UserDto>?) {
        if(message.name?.startsWith("call@") == true) {
            val chat = getChatByChatIdAndOwner(chatId, accountNumber)
            if(chat?.actualMembers?.contains(accountNumber) != true) {
                transport.acceptInvitation(chatId)
            }
        }
        chatInvited(chatId, message.name, originator, message.members, membersData)
    }

    override fun inviteToChat(chatId: String, members: List<String>) {
        transport.inviteToChat(chatId, members)
    }

    /**
     * Accepts on the transport, adds ourselves, and deletes the type-12 invite messages that
     * chatInvited created.
     */
    override fun acceptInvitation(chat: CPChat?) {
        chat?.run {
            chatId?.let {cId ->
                accountNumber?.let { aNum ->
                    transport.acceptInvitation(cId)
                    addMembers(aNum)
                    saveChat(this)
                    repository.getMessages(id).filter{
                        it.type == 12
                    }.forEach {
                        repository.deleteMessage(it.id)
                        onMessageDelete(it)
                    }
                }
            }
        }
    }

    /**
     * Runs only once per chat. Waiting outgoing messages are deleted, and a type-9 info message is
     * added if the chat had a last message or is a group.
     */
    override fun onChatRemoved(originator: String, chatId: String, message: Message?) {
        synchronized(removedLock) {
            getChatByChatIdAndOwner(chatId, accountNumber)?.run {
                if(!chatRemoved) {
                    chatRemoved = true
                    saveChat(this)
                    repository.getDelayedMessages(id).forEach {
                        deleteMessageLocal(this, it)
                    }
                    if(lastMessage != null || isGroupChat) generateInfoMessage(this, 9)
                }
            }
        }
    }

    /**
     * When the removed user is the own account, waiting outgoing messages are dropped. A type-8
     * info message records the change, and for call chats the session stop is reported with the
     * removed user as originator.
     */
    override fun onUserRemovedFromChat(originator: String, userId: String, chatId: String, message: Message) {
        getChatByChatIdAndOwner(chatId, accountNumber)?.also {
            it.removeMembers(userId)
            saveChat(it)
            if(this.accountNumber == userId) {
                repository.getDelayedMessages(it.id).forEach { delMess ->
                    deleteMessageLocal(it, delMess)
                }
            }
            generateInfoMessage(it, 8, userId, originator)
            if(it.isGroupCallChat) {
                message.originator = userId
                (phone as PhoneHandler).onSessionStop(chatId, message)
            }
        }
    }

    /**
     * Adds a type-11 info message to the private chat with that user, using the server's creation
     * time.
     */
    override fun onUserOnlineAgain(userId: String, message: Message) {
        if( userId!= accountNumber) {
            synchronized(repository) {
                getChatBy(accountNumber, userId)?.also { chat ->
                    generateInfoMessage(chat, 11, userId, userId, message.createTimestamp)
                    notifyChatReadCountChanged(chat)
                }
            }
        }
    }

    override fun onYouMissedTheSession(originator: String, chatId: String, message: Message) {
        if(originator != accountNumber) {
            getChatByChatIdAndOwner(chatId, accountNumber)?.also {
                generateInfoMessage(it, 10, originator, originator, message.originalTimestamp)
                notifyChatReadCountChanged(it)
            }
        }
    }

    /**
     * Asks the transport first, then updates the local member list without waiting for
     * confirmation.
     */
    override fun removeUsersFromChat(users: List<String>, chatId: String) {
        transport.removeUsersFromChat(users, chatId)
        getChatByChatIdAndOwner(chatId, accountNumber)?.also {
            it.removeMembers(users)
            saveChat(it)
        }
    }

    /**
     * Does nothing when no public keys are stored at all. Our own error adds a type-14 message
     * unless the last message is already a key error. Another user's error reports to the phone
     * and adds type 13 unless the last message is already type 13. The key dialog opens only while
     * an activity exists.
     */
    override fun publicKeyNotFound(originator: String?, chatId: String?, message: Message?) {
        getChatByChatIdAndOwner(chatId, accountNumber)?.apply{
            if(!model.isPublicKeysEmpty()) {
                if(originator == accountNumber) {
                    if (getLastMessage(this@ChatModel)?.isKeyErrorType != true) {
                        model.activity?.also { model.mergeOpenKeysWithDialog(it) }
                        generateInfoMessage(this, 14, originator)
                    }
                } else {
                    phone.onKeyError(originator, chatId)
                    if (getLastMessage(this@ChatModel)?.type != 13){
                        model.activity?.also { model.mergeOpenKeysWithDialog(it) }
                        generateInfoMessage(this, 13, originator, originator)
                    }
                }
            }
        }
    }

    /**
     * Works like publicKeyNotFound with types 16 and 15, but may create the chat first through
     * validateChat. It throws when there is no active account.
     */
    override fun decryptError(originator: String?, chatId: String?, message: Message?) {
        (getChatByChatIdAndOwner(chatId, accountNumber) ?: validateChat(chatId, accountNumber ?: throw NullPointerException(), originator))?.apply{
            if(!model.isPublicKeysEmpty()) {
                if(originator == accountNumber) {
                    if (getLastMessage(this@ChatModel)?.isKeyErrorType != true) {
                        model.activity?.also { model.mergeOpenKeysWithDialog(it) }
                        generateInfoMessage(this, 16, originator)
                    }

                } else {
                    phone.onKeyError(originator, chatId)
                    if (getLastMessage(this@ChatModel)?.type != 15){
                        model.activity?.also { model.mergeOpenKeysWithDialog(it) }
                        generateInfoMessage(this, 15, originator, originator)
                    }
                }
            }
        }
    }

    override fun onClientShutdown() {
        sentMessageIds.clear()
    }

    /**
     * Copies the old attachment tree into the new one without overwriting existing files. Stored
     * temp paths are rewritten by prefix, so "<old>/content/x/a.jpg" becomes
     * "<new>/content/x/a.jpg". The old tree is then deleted.
     */
    override fun syncFiles() {
        val target = context.getFile("")
        val fromLongDir = context.getOldInternalKodDir()
        fromLongDir.copyRecursively(target, false, syncFilesErrorHandler)
        fromLongDir.absolutePath.run {
            repository.getMessagesByFilePath(this)
                    .forEach {
                        it.tmpPath = it.tmpPath?.replace(fromLongDir.absolutePath, target.absolutePath, false)
                        setMessage(it)
                    }
            fromLongDir.deleteRecursively()
        }

    }

    /**
     * The transport's request id is the key under which onUsersSearch later finds searchResult.
     * The callback gets null if the transport returned no id.
     */
    override fun searchUsers(searchClause: String?, delay: Long, loginList: Array<String>, searchResult: (List<UserDto>) -> Unit) {
        putMessageCallback(
                transport.searchUsers(
                        searchClause,
                        *loginList
                ),
                delay, TimeUnit.MILLISECONDS,
                searchResult as (Any?) -> Unit)
    }


    override fun onUsersSearch(membersData: List<UserDto>, messageId: String?) {
        messageBus[messageId]?.also {
            it.invoke(membersData)
            messageBus.remove(messageId)
        }
    }


    /**
     * Waits up to 10 seconds for onUserInvitationResult to deliver the invitation for this
     * request.
     */
    override fun inviteUser(phone: String, inviteResult: (CPInvitation?) -> Unit) {
        putMessageCallback(
                transport.inviteNewUser("","", phone),
                10, TimeUnit.SECONDS,
                inviteResult as (Any?) -> Unit
        )
    }


    /**
     * Searches for up to 15 seconds. ReinviteUserCallback, given the prepared clause, turns the
     * search result into an invitation result.
     */
    override fun reinviteUser(searchClause: String?, inviteResult: (CPInvitation?) -> Unit) {
        val prepareClause = prepareClause(searchClause)
        searchUsers(searchClause, 15000, arrayOf(),
                reinviteCallback(prepareClause, inviteResult) as (List<UserDto>) -> Unit)
    }


    /**
     * A DTO is saved as a new invitation and passed on. A missing DTO with code 1 gives an
     * invitation that holds only the code. Any other code, or any failure, ends in a null
     * callback, so a waiting caller always gets an answer.
     */
    override fun onUserInvitationResult(userInvitationDto: UserInvitationDto?, code: Int, messageId: String?) {
        try {
            userInvitationDto?.also { dto ->
                CPInvitation().also { invitation ->
                    invitation.firstName = dto.firstName
                    invitation.lastName = dto.lastName
                    invitation.number = dto.fullUserId
                    invitation.expireDate = dto.expireDate
                    invitation.code = dto.invitationCode
                    invitation.passwordKey = dto.privateKeyPassword
                    invitation.created = System.currentTimeMillis()
                    repository.setInvitation(invitation)
                    postMessageCallback(messageId, invitation)
                }
            } ?: let {
                if(code == 1) {
                    CPInvitation().also {
                        it.responseCode = code
                        postMessageCallback(messageId, it)
                    }
                } else {
                    throw Exception("Empty result code:$code")
                }

            }
        } catch (e: Throwable) {
            postMessageCallback(messageId, null)
            Log.e(TAG, e.message,e)
        }
    }

    /**
     * Saves and shows a local info message whose type is the event code. Group-call chats never
     * get one, and null is returned for them. The time is set only when given.
     */
    private fun generateInfoMessage(chat: CPChat, type: Int, subject: String?=null, originator: String?=null, time: Long?=null): CPChatMessage? {
        return if(!chat.isGroupCallChat) {
            val message = CPChatMessage().apply {
                chatId = chat.id
                this.type = type
                message = subject
                time?.also { this.time = it }
                this.originator = originator ?: accountNumber
                this@ChatModel.setMessage(this)
            }
            onMessage(message)
            message
        } else {
            null
        }
    }

    /**
     * Requests from the own account are ignored. Incoming and outgoing messages that have an
     * originator, id and body are written as JSON into the single entry "history.json" of a zip in
     * the cache. The zip is sent as HISTORY file parts, which the receiver routes to
     * onFileHistoryHeader.
     */
    override fun sendHistory(chatId: String, originator: String) {
        if(originator == accountNumber) return
        val chatToGetHistory = getChatByChatId(chatId) ?: return
        val messages = repository.getMessages(chatToGetHistory.id)
        val accNum = accountNumber ?: return
        try {
            val history = messages.filter {
                it.isInMessage || it.isOutMessage
            }.filter {
                it.originator != null &&
                        it.messageId != null &&
                        it.message != null
            }.map {
                ChatMessageDto(it.originator!!, it.messageId!!, it.message!!, it.time, when {
                    it.isFileMessage -> "file"
                    else -> "message"
                })
            }

            val chatHistory = ChatHistoryDto(accNum, history)
            val historyJson = Gson().toJson(chatHistory)
            val file =  File(context.cacheDir, "history_${accountNumber}.zip")
            ZipOutputStream( BufferedOutputStream(file.outputStream())).use{zout ->
                zout.putNextEntry(ZipEntry("history.json"))
                val encoded = historyJson.toByteArray(Charset.forName("UTF-8"))
                encoded.inputStream().use {
                    it.copyTo(zout)
                }
            }
            val historySpliterImpl = FileSplitterImpl(Uri.fromFile(file),
                        context.contentResolver,
                        file.length(),
                        file.name,
                        DataType.HISTORY,
                        file.absolutePath.getMimeType()
                )

            transport.sendFilePartial(chatId, historySpliterImpl)
        } catch (t: Throwable) {
            Log.e(TAG, t.message, t)
        }
    }


    /**
     * Deletes the local copy of the message with that id in the chat with that transport id,
     * whoever sent the delete.
     */
    override fun onDeleteMessage(chatId: String, messageId: String, originator: String) {
        getChatByChatId(chatId)?.also { chat ->
            repository.getMessage(messageId)?.also { message ->
                deleteMessageLocal(chat, message)
            }
        }
    }

    /**
     * Code 1 puts a server notice into a local system chat, which is created on first use with
     * chatRemoved set and is never sent to the transport. Code 2 parses a registration JSON. A
     * matching open invitation (status not 3) makes the new user a contact with the invited names,
     * and is then closed with status 3 and announced. Without a match, only the user data is
     * stored.
     */
    override fun onSpecialMessage(text: String, code: Int) {
        when(code) {
            1 -> {
                val chatToNumber = "SYSTEM@xxx"
                val chat = getChatBy(accountNumber, chatToNumber)?: (createPrivateLocalChat(chatToNumber, null, null, null).apply {
                    chatRemoved = true
                    preferredChatName = context.getString(R.string.system_chat_name)
                    this.chatName = context.getString(R.string.system_chat_name)
                    saveChat(this)
                })
                if(accountNumber != null) {
                    val message = CPChatMessage()
                    message.originator = chat.toChatNumber
                    message.chatId = chat.id
                    message.type = 1
                    message.message = text
                    message.messageId = UUID.randomUUID().toString()
                    currentChat?.also {
                        if(chat.id == it) {
                            message.isSendOrRead = true
                        }
                    }
                    // System notices are stored as seen (state 3), so no seen receipt is ever sent
                    // for them.
                    message.sendState = 3
                    setMessage(message)
                    if(!message.isSendOrRead) notifyChatReadCountChanged(chat)
                    onMessage(message)
                }
            }
            2 -> {
                Gson().fromJson(text, UserRegistredResponse::class.java)?.also { response ->
                    response.fullUserId ?: return
                    response.userName = response.fullUserId
                    repository.getInvitations().firstOrNull{ cpInvite ->
                        (cpInvite.code == response.invitationCode && cpInvite.status != 3)
                    }?.also { invitation ->
                        model.addContact(response.apply {
                            firstName = invitation.firstName
                            lastName = invitation.lastName
                        }, true)
                        invitation.status = 3
                        repository.setInvitation(invitation)
                        launch(getUI()) {
                            onInviteRegistred.value = invitation
                        }
                        return
                    }
                    updateMembersData(listOf(response))
                }
            }
        }
    }

    /**
     * Asks the transport to remove the chat, then runs the local removal path as if the removal
     * event had come back.
     */
    override fun removeChat(chatId: String) {
        transport.removeChat(chatId)
        accountNumber?.also { accNum ->
            onChatRemoved(accNum, chatId, null)
        }
    }

    /**
     * Target type for the Gson parse in onSpecialMessage code 2.
     */
    class UserRegistredResponse: UserDto{
        var fullUserId: String? = null
        var invitationCode: String? = null
        constructor(fullUserId: String? = null, code: String? = null): super() {
            this.fullUserId = fullUserId
            this.invitationCode = code
        }
    }


    /**
     * Returns null at once when the transport is inactive. The stored result is cleared before a
     * new request, so a timeout cannot return old data. The caller then waits until the reply
     * clears the queue, the transport goes inactive or the timeout passes, and gets whatever reply
     * arrived, possibly null.
     */
    internal suspend fun getChatsInfo(seconds: Long): Pair<List<ChatDTO>?, List<UserDto>?>? {
        if(!transport.isActive()) return null
        val lastResult = lastChatsResult
        val expire = lastResult?.first ?: 5000L
        if (expire > System.currentTimeMillis()) {
            return lastResult?.second
        }
        lastChatsResult = null
        val requestId = UUID.randomUUID().toString()
        val request = dtoChatQueue.isEmpty()
        dtoChatQueue.put(requestId) // queued before asking: the answer clears the queue
        if (request) transport.requestChats()

        // Example: two callers at the same time. The first finds the queue empty and sends the
        // request, the second only queues its id, and one reply releases both.
        waitForWithTimeout(100, seconds, TimeUnit.SECONDS) {
            transport.isActive() && dtoChatQueue.contains(requestId)
        }
        if (dtoChatQueue.contains(requestId)) {
            dtoChatQueue.remove(requestId)
        }
        return lastChatsResult?.second
    }

    /**
     * Keeps only the last path segment, so "../a/b.txt" gives "b.txt". "." and ".." become "_", so
     * no name can leave the chat folder.
     */
    private fun attachName(fileName: String): String {
        val name = fileName.substringAfterLast('/').substringAfterLast('\\')
        return if (name == "." || name == "..") "_" else name
    }

    /**
     * Picks the first free name by adding "(n)" before the last extension. Example: if "photo.jpg"
     * exists, "photo(1).jpg" is tried, then "photo(2).jpg". "a.tar.gz" becomes "a.tar(1).gz", and
     * "README" becomes "README(1)".
     */
    internal fun saveFile(fileName: String, inputStream: InputStream, chatName: String?) : File {
        mkDirs(chatName)
        val baseName = attachName(fileName)
        var file = expectedAttachFile(baseName, chatName, context)
        var index: Int = 1
        while(file.exists()) {
            val nextName = if(baseName.contains(".")) baseName.substringBeforeLast(".") + "(${index}).${baseName.substringAfterLast(".")}" else "${baseName}(${index})"
            file = expectedAttachFile(nextName, chatName, context)
            index++
        }
        FileOutputStream(file).use {
            inputStream.copyTo(it)
        }
        return file
    }


    /**
     * Creates the chat folder and puts a ".nomedia" file in it, which tells Android media scanners
     * to skip the folder's attachments.
     */
    @Throws(IOException::class)
    private fun mkDirs(chatName: String?) {
        with(File(context.getInternalKodDir(), "$CONTENT_FOLDER/$chatName")) {
            if(mkdirs() || exists()){
                File(this, ".nomedia").also {
                    if(!it.exists()){
                        it.createNewFile()
                    }
                }
            }
        }
    }

    private fun deleteFile(fileName: String?) {
        fileName?.also {
            context.getFile(it).delete()
        }
    }

    /**
     * Returns null, and sends nothing, when the message id is already in flight, a contact message
     * has no contact, or the transport throws. The returned ids of contact and plain text sends
     * are recorded in sentMessageIds, but SYNC sends are not.
     */
    private fun sendTextMessageToTransport(chatId: String, chatMessage: CPChatMessage): String? {
        return  try {
            var res:String? = if(sentMessageIds.contains(chatMessage.messageId)) {
                return null

            } else {

                if (TextMessageType.SYNC == chatMessage.textType) {
                    Log.w("UM", "ChatModel.kt::sendTextMessageToTransport: ${chatMessage.message}")
                    transport.sendSync(chatId, chatMessage.message ?: "")
                } else {
                    if (TextMessageType.CONTACT == chatMessage.textType) {
                        (chatMessage.getContact() ?: return null).run {
                            transport.sendContact(chatId, this)
                        }?.also {
                            sentMessageIds.add(it)
                        }
                    } else {
                        transport.sendMessage(chatId, chatMessage.message)?.also {
                            sentMessageIds.add(it)
                        }
                    }
                }
            }
            res
        } catch (t: Throwable) {
            null
        }
    }

    override fun onChatNotFoundMessage(chatId: String?) {

    }




    companion object {
        const val CONTENT_FOLDER = "content"

        /**
         * Types 1 (text) and 2 (file) are the incoming message kinds, and every read/seen rule in
         * this class depends on this test.
         */
        fun isInMessage(message: CPChatMessage) : Boolean {
            return message.type == 1 || message.type == 2
        }

        /**
         * Attachments live at <internal dir>/content/<chatName>/<fileName>. An empty fileName
         * gives the chat folder itself, which deleteChatContent empties.
         */
        fun expectedAttachFile(fileName: String?, chatName: String?, context: Context) =
                File(context.getInternalKodDir(), "$CONTENT_FOLDER/$chatName/$fileName")

    }




}
