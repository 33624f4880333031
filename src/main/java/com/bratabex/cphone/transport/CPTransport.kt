/*
 * Connects the app's chat and call layers to the messaging client. Outgoing requests read client,
 * the one held by the current CPClient, through a safe call, so with no client they do nothing or
 * return null. Incoming events arrive through the ActiveMQAppClientListener methods, which log
 * them and hand them to the injected ChatRepo. Call sessions, online replies and chat-not-found
 * notices go to the PhoneHandler instead. startAccount shuts down any earlier CPClient and starts
 * a new one with this object as listener; the class also keeps the server timestamp, the latest
 * missed call per chat and a session-mode flag.
 */
package com.bratabex.cphone.transport

import android.util.Log

import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.model.PhoneModel

import dagger.Lazy

import java.io.IOException

import javax.inject.Inject

import ru.teltanex.cphone.app.ChatDTO
import ru.teltanex.cphone.app.messages.FileHeaderPayload
import ru.teltanex.cphone.app.messages.FilePartPayload
import ru.teltanex.cphone.app.messages.Message
import ru.teltanex.cphone.appclient.ActiveMQAppClient
import ru.teltanex.cphone.appclient.ActiveMQAppClientListener
import ru.teltanex.cphone.appclient.FileSplitter
import ru.teltanex.cphone.appclient.impl.AppClientActiveMQImpl
import ru.teltanex.cphone.appclient.messages.dto.MessageDto
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import ru.teltanex.cphone.appclient.messages.dto.json.UserInvitationDto
import ru.teltanex.cphone.transport.AccessDeniedException

/**
 * Recomputed on each read from the keys of publicKeys, in that map's iteration order.
 */
val usersList: List<String>
    get() = publicKeys.entries.map { entry -> entry.key }




const val CP_TRANSPORT_DOMAIN = "messaging-server.example"
const val CP_TRANSPORT_PORT = 58500
const val CP_TRANSPORT_SSL_PORT = 58506
/**
 * useOldApi passes this same number, 7070, as a literal.
 */
const val CP_LEGACY_TRANSPORT_PORT = 7070

private const val TAG = "CPTransport"

class CPTransport(context: CPhoneApp) : Transport, ActiveMQAppClientListener {

    /**
     * Zero until onServerData first runs; only that method writes it.
     */
    var serverTimestamp: Long = 0  // Время, полученное от сервера

    /**
     * Fills the lateinit model, phoneHandler and chatHandler fields. This runs before the later
     * property initializers, which does no harm because those fields have no initializers.
     */
    init {
        context.appComponent.inject(this)
    }
    /**
     * Each startAccount replaces this. shutDown leaves it in place, so isActive keeps reading the
     * stopped client, which reports false.
     */
    private var cpClient: CPClient? = null

    /**
     * Each delegate reads this once per call. If the worker thread drops the client between calls,
     * the next call becomes a no-op.
     */
    val client: ActiveMQAppClient?
        get() {
            return cpClient?.client
        }

    /**
     * The old worker is told to stop before a new one starts, and this can block for up to 3000 ms
     * while it is joined. The new client's shutdown callback reaches ChatRepo.onClientShutdown.
     */
    override fun startAccount(login: String, password: String) {
        CPTransport@ shutDown()
        cpClient = CPClient(this, model.get()) { chatHandler.get().onClientShutdown()
        }.start(login, password)
    }

    /**
     * False when there is no CPClient, or while its state is anything other than 3.
     */
    override fun isActive(): Boolean {
        return cpClient?.isActive ?: false
    }

    override fun shutDown() {
        cpClient?.shutdown()
    }

    override fun onServerData(timestamp: Long) {
        // No method here reads this value except for this log line.
        serverTimestamp = timestamp
        Log.w("UM", "Server timestamp = $serverTimestamp")
    }
    /**
     * Returns the id of the request, which the created-chat answer carries; a group chat without a
     * client returns the name passed in.
     */
    override fun createChat(membersList: List<String>, chatName: String?): String? {
        // A non-null name creates a group chat with the custom flag false. A null name creates a
        // private chat with the flag true and, with no client, returns null.
        if (chatName != null) {
            Log.d("CPTransport", "create group chat chatName:$chatName members:$membersList")
            return client?.createChat(chatName, membersList, false) ?: chatName
        }
        Log.d("CPTransport", "create private chat members:$membersList")
        return client?.createChat(null, membersList, true)
    }

    override fun changeChatType(chatId: String, isPrivate: Boolean) {
        Log.d("CPTransport", """ changeChatType( chatId:${chatId} isPrivate:${isPrivate})""")
        client?.changeChatCustomFlag(chatId, isPrivate)
    }

    override fun requestChats() {
        Log.d("CPTransport", "requestChats()")
        client?.sendChatsRequest()
    }

    override fun chatCreated(message: Message) {
        Log.d("CPTransport", "chatCreated($message)")
        // Member details come only from a MessageDto; any other Message type gives null userData.
        var membersData = if (message is MessageDto) message.membersData else null
        chatHandler.get().chatCreated(
            messageId = message.id,
            chatId = message.chatId,
            chatName = message.name,
            originator = message.originator,
            members = message.members,
            userData = membersData
        )
    }

    override fun chatInvited(message: Message) {
        Log.d("CPTransport", "chatInvited($message)")
        var membersData = if (message is MessageDto) message.membersData else null
        Log.d("CPTransport", "membersData:$membersData\n")
        // Members are forwarded only for names starting with call@. A chat named call@x passes
        // message.members, while one named Team passes null.
        if (message.name != null && message.name.startsWith("call@")) {
            chatHandler.get().chatInvited(
                message.chatId,
                message.name,
                message.originator,
                message.members,
                membersData
            )
        } else {
            chatHandler.get().chatInvited(
                message.chatId,
                message.name,
                message.originator,
                null,
                membersData
            )
        }
    }

    override fun renameChat(chatId: String?, chatName: String?): String? {
        Log.d("CPTransport", "renameChat($chatId)")
        return client?.renameChat(chatId, chatName)
    }

    override fun onChatsResponse(chatsDTO: List<ChatDTO>?, message: Message?) {
        Log.d("CPTransport", """onChatsResponse(message:$message)""" + "\n")
        // A null list skips the logging and still reaches the handler as null.
        if (chatsDTO != null) {
            chatsDTO.forEach {
                Log.d(
                    "CPTransport",
                    "ChatDTO(id:" + it.id + " name:" + it.name + ")" + """ customFlag:${it.isCustomFlag} members:${it.members}""" + "\n"
                )
            }
        }
        var membersData = if (message is MessageDto) message.membersData else null
        Log.d("CPTransport", "membersData:$membersData\n")
        chatHandler.get().onChatsResponse(chatsDTO, membersData)
    }

    /**
     * Returns the client's string for the sent text, or null when there is no client.
     */
    override fun sendMessage(chatId: String?, message: String?): String? {
        var messageId: String? = client?.sendTextMessage(chatId, message)
        Log.d("CPTransport", "sendMessage(chatId:$chatId, message:$message, messageId:$messageId")
        return messageId
    }

    override fun onTextMessageV1(chatId: String?, originator: String, text: String, message: Message) {
        Log.d("CPTransport", "onTextMessageV1(chatId:$chatId, originator:$originator, message:$message,)")
        // The received message's own id is passed as messageId.
        chatHandler.get().onTextMessage(message.id, chatId, originator, text, message)
    }

    override fun onReceivedTextMessageNotification(chatId: String?, message: Message?) {
        Log.d("CPTransport", "onReceivedTextMessageNotification(chatId:$chatId, originator:${message?.originator},message:$message, originalId:${message?.originalId}")
        // With a null message, the handler still gets chatId, plus null for the originator and the
        // id.
        chatHandler.get().onTextDelivered(chatId, message?.originator, message?.originalId)
    }

    /**
     * sendMessageSeen sends the text-seen notice, while sendFileReceived uses the client's V2
     * file-received notice.
     */
    override fun sendMessageSeen(chatId: String?, messageId: String) {
        Log.d("CPTransport", "sendMessageSeen(chatId:$chatId, messageId:$messageId,)")
        client?.sendTextMessageSeenNotification(chatId, messageId)
    }
    override fun sendFileReceived(chatId: String?, messageId: String) {
        Log.d("CPTransport", " sendFileReceived(chatId:$chatId, ,messageId:$messageId)")
        client?.sendFileMessageReceivedNotificationV2(chatId, messageId)
    }

    override fun onTextMessageSeenNotification(originator: String, originalId: String?, message: Message) {
        Log.d("CPTransport", "onTextMessageSeenNotification(originator:$originator, originatorId:$originalId ,message:$message,)")
        // originalId must not be null, or the !! throws NullPointerException.
        chatHandler.get().onTextMessageSeen(originalId!!, message.originator)
    }

    /**
     * Returns null when there is no client or the client returns no id.
     */
    override fun sendFile(chatId: String?, name: String, bytes: ByteArray?): String? {
        // Sends the bytes in a single client call, while sendFilePartial hands the client a
        // FileSplitter instead.
        Log.d("CPTransport", """sendFile($chatId, ${bytes?.size})""")
        var messageId: String? = client?.sendFileMessage(chatId, name, bytes)
        return messageId
    }

    /**
     * Any Throwable from the client is logged and passed on to the caller as the declared
     * IOException.
     */
    @Throws(IOException::class)
    override fun sendFilePartial(chatId: String?, fileSplitter: FileSplitter) {
        Log.d("CPTransport", "sendFilePartial(chatId:$chatId, fileSize:${fileSplitter.fileSize}, chainId:${fileSplitter.chainId})")
        // With no client, this returns without sending and without an exception.
        try {
            client?.sendFileMessage(chatId, fileSplitter)
        } catch (e: Throwable) {
            Log.e("CPTransport", e.message, e)
            // An IOException is rethrown as it is; anything else is wrapped in a new one, with the
            // original as its cause.
            throw e as? IOException ?: IOException(e)
        }
    }

    /**
     * The three onFileHeader forms map one to one onto ChatRepo overloads: one with the header
     * payload, one with nothing more (deliveryTime defaults to null) and one with a delivery time.
     */
    override fun onFileHeader(chatId: String, originator: String, chainId: String, fileHeaderPayload: FileHeaderPayload) {
        Log.d("CPTransport", """onFileHeader(chatId:$chatId, originator:$originator, fileName:${fileHeaderPayload.fileName}, size:${fileHeaderPayload.fileSize}, chainId:$chainId""")
        chatHandler.get().onFileHeaderReceived(chatId, originator, chainId, fileHeaderPayload)
    }
    override fun onFileHeader(chatId: String, originator: String, chainId: String) {
        Log.d("CPTransport", """onFileHeader(chatId:$chatId, originator:$originator, chainId:$chainId""")
        chatHandler.get().onFileHeaderReceived(chatId, originator, chainId)
    }
    override fun onFileHeader(chatId: String, originator: String, chainId: String, deliveryTime: Long) {
        Log.d("CPTransport", """onFileHeader(chatId:$chatId, originator:$originator, chainId:$chainId,""" + "  deliveryTime:$deliveryTime")
        chatHandler.get().onFileHeaderReceived(chatId, originator, chainId, deliveryTime)
    }

    /**
     * Parts that carry content go to the payload overload; the index-only form below goes to the
     * partIndex overload.
     */
    override fun onFilePart(chatId: String, originator: String, chainId: String, filePartPayload: FilePartPayload) {
        Log.d(
            "CPTransport",
            """onFilePart(chatId:${chatId}, originator:${originator}, chainId:${chainId}, index:${filePartPayload.partIndex}, size:${filePartPayload.partContent.size}"""
        )
        chatHandler.get().onFilePartReceived(chatId, originator, chainId, filePartPayload)
    }

    override fun onFilePart(chatId: String, originator: String, chainId: String, partIndex: Int) {
        Log.d("CPTransport", """onFilePart(chatId:$chatId, originator:$originator, index:$partIndex, size:$chatId}""")
        chatHandler.get().onFilePartReceived(chatId, originator, chainId, partIndex)
    }

    override fun onFileMessageV1(chatId: String?, originator: String?, fileName: String?, data: ByteArray?, message: Message?) {
        Log.d("CPTransport", """onFileMessageV1(chatId:$chatId, originator:$originator, fileName:$fileName, data:${data != null}, message: $message)""")
        // Every argument here must be non-null, or a !! throws NullPointerException. data.size is
        // passed as the size.
        chatHandler.get().onFileMessage(chatId!!, message?.id!!, originator!!, fileName!!, data!!, data.size)
    }

    override fun onReceivedFileMessageNotification(chatId: String?, message: Message?) {
        Log.d("CPTransport", """onReceivedFileMessageNotification(chatId:$chatId, message: $message, originalId:${message?.originalId})""")
        // Delivery notices in this form go to onFileMessageDelivered, and the V2 form below goes
        // to onFileMessageDeliveredV2, with the same argument order.
        chatHandler.get().onFileMessageDelivered(chatId, message?.originalId, message?.originator)
    }

    override fun onFileMessageSeenNotification(originator: String?, originalId: String?, message: Message?) {
        Log.d("CPTransport", "onFileMessageSeenNotification(originator:$originator, originalId:$originalId, message: $message)")
    }

    override fun onReceivedFileMessageNotificationV2(chatId: String?, message: Message?) {
        Log.d("CPTransport", """onReceivedFileMessageNotificationV2(chatId:$chatId, message: $message, originalId:${message?.originalId})""")
        chatHandler.get().onFileMessageDeliveredV2(chatId, message?.originalId, message?.originator)
    }

    override fun chatRenamed(message: Message) {
        Log.d("CPTransport", "chatRenamed(message:$message,)")
        // Reuses chatRenamed, as onChatChanged also does, with message.name as the new name.
        chatHandler.get().chatRenamed(message.chatId, message.name)
    }

    override fun onChatNotFoundMessage(chatId: String?, message: Message?) {
        // ChatRepo hears first, then the PhoneHandler; the message itself is not passed on.
        chatHandler.get().onChatNotFoundMessage(chatId)
        phoneHandler.get().onChatNotFoundMessage(chatId)
    }

    override fun sendOnlineRequest(users: List<String>) {
        Log.d("CPTransport", """sendOnlineRequest(onlineUsers:${users.size}""")
        client?.sendOnlineRequest(users)
    }

    override fun onOnlineResponse(onlineUsers: List<String>?, message: Message?) {
        Log.d("CPTransport", """onOnlineResponse(onlineUsers:${onlineUsers?.size}""")
        // Only the user list goes on; the message is dropped.
        phoneHandler.get().onOnlineResponse(onlineUsers)
    }

    /**
     * This and the other outgoing session calls pass ttl through unchanged. They return whatever
     * string the client returns, or null when there is no client.
     */
    override fun sessionHandshakeStart(chatId: String, audioParameters: String?, videoParameters: String?, ttl: Long): String? {
        Log.d("CPTransport", """sessionHandshakeStart(chatId:$chatId, audioParameters:$audioParameters, videoParameters:$videoParameters)""")
        return client?.sessionHandshakeStart(chatId, audioParameters, videoParameters, ttl)
    }

    override fun sessionHandshakeAccept(chatId: String, audioParameters: String?, videoParameters: String?, ttl: Long): String? {
        Log.d("CPTransport", """sessionHandshakeAccept(chatId:$chatId, audioParameters:$audioParameters, videoParameters:$videoParameters)""")
        return client?.sessionHandshakeAccept(chatId, audioParameters, videoParameters, ttl)
    }

    override fun sessionHandshakeDecline(chatId: String, reason: String, ttl: Long): String? {
        Log.d("CPTransport", """sessionHandshakeDecline(chatId:$chatId, reason:$reason)""")
        return client?.sessionHandshakeDecline(chatId, reason, ttl)
    }

    override fun sessionFrame(chatId: String, frame: ByteArray) {
        Log.d("CPTransport", """sessionFrame(chatId:$chatId, frame:${frame.size})""")
        client?.sessionFrame(chatId, frame)
    }

    override fun sessionStart(chatId: String, audioParameters: String?, videoParameters: String?, ttl: Long): String? {
        Log.d("CPTransport", """sessionStart(chatId:$chatId, audioParameters:$audioParameters, videoParameters:$videoParameters)""")
        return client?.sessionStart(chatId, audioParameters, videoParameters, ttl)
    }

    override fun sessionStop(chatId: String, ttl: Long): String? {
        Log.d("CPTransport", """sessionStop(chatId:$chatId)""")
        return client?.sessionStop(chatId, ttl)
    }

    override fun onSessionHandshakeStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
        Log.d("CPTransport", """onSessionHandshakeStart(chatId:$chatId, audioParameters:$audioParameters, videoParameters:$videoParameters, message:$message)""")
        // The originator for the PhoneHandler comes from the message, and onSessionFrame below
        // does the same.
        phoneHandler.get().onSessionHandshakeStart(chatId, audioParameters, videoParameters, message.originator, message)
    }

    override fun onSessionHandshakeAccept(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
        Log.d("CPTransport", """onSessionHandshakeAccept(chatId:$chatId, audioParameters:$audioParameters, videoParameters:$videoParameters, message:$message)""")
        phoneHandler.get().onSessionHandshakeAccept(chatId, audioParameters, videoParameters, message)
    }

    override fun onSessionHandshakeDecline(chatId: String, reason: String?, message: Message) {
        Log.d("CPTransport", """onSessionHandshakeDecline(chatId:$chatId, reason:$reason, message:$message)""")
        // reason may be null and is forwarded as it is.
        phoneHandler.get().onSessionHandshakeDecline(chatId, reason, message)
    }

    override fun onSessionStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
        Log.d("CPTransport", """onSessionStart(chatId:$chatId, audioParameters:$audioParameters, videoParameters:$videoParameters, message:$message)""")
        phoneHandler.get().onSessionStart(chatId, audioParameters, videoParameters, message)
    }

    override fun onSessionStop(chatId: String, message: Message) {
        Log.d("CPTransport", """onSessionStop(chatId:$chatId, message:$message)""")
        phoneHandler.get().onSessionStop(chatId, message)
    }

    override fun onSessionFrame(chatId: String, frame: ByteArray, message: Message) {
        Log.d("CPTransport", """onSessionFrame(chatId:$chatId, originator:${message.originator} frame:$frame, message:$message)""")
        phoneHandler.get().onSessionFrame(chatId, message.originator, frame)
    }

    override fun onInviteAccepted(originator: String, chatId: String, message: Message) {
        Log.d("CPTransport", "onInviteAccepted(chatId:$chatId, originator:$originator, message:$message)")
        // Member details are taken as in chatCreated, only from a MessageDto, and onChatInvited2
        // does the same.
        var membersData = if (message is MessageDto) message.membersData else null
        Log.d("CPTransport", "membersData:$membersData\n")
        chatHandler.get().onInviteAccepted(originator, chatId, message, membersData)
    }

    override fun onChatLeft(originator: String, chatId: String, message: Message) {
        Log.d("CPTransport", "onChatLeft(chatId:$chatId, originator:$originator, message:$message)")
        chatHandler.get().onChatLeft(originator, chatId, message)
    }

    override fun onChatInvited2(originator: String, chatId: String, message: Message) {
        Log.d("CPTransport", "onChatInvited2(chatId:$chatId, originator:$originator, message:$message)")
        var membersData = if (message is MessageDto) message.membersData else null
        Log.d("CPTransport", "membersData:$membersData\n")
        chatHandler.get().onChatInvited2(originator, chatId, message, membersData)
    }

    override fun inviteToChat(chatId: String, members: List<String>) {
        Log.d("CPTransport", "inviteToChat(chatId:$chatId, members:$members")
        client?.invite(chatId, members)
    }

    override fun acceptInvitation(chatId: String) {
        Log.d("CPTransport", "acceptInvitation(chatId:$chatId)")
        client?.acceptInvitation(chatId)
    }

    override fun exitChat(chatId: String) {
        Log.d("CPTransport", """ exitChat(chatId:$chatId)""")
        client?.exitChat(chatId)
    }

    override fun onChatResponse(chatInfo: ChatDTO, message: Message) {
        Log.d("CPTransport", " onChatResponse: ChatDTO(id:" + chatInfo.id + " name:" + chatInfo.name + ")" + """ customFlag:${chatInfo.isCustomFlag} members:${message.members}""")
    }

    override fun onChatRemoved(chatId: String, chatName: String, originator: String, message: Message) {
        Log.d("CPTransport", "onChatRemoved(chatId:$chatId, originator:$originator, message:$message)")
        // chatName is not passed on; the handler gets originator, chatId and message.
        chatHandler.get().onChatRemoved(originator, chatId, message)
    }

    override fun onUserRemovedFromChat(userId: String, chatId: String, originator: String, message: Message) {
        Log.d("CPTransport", "onUserRemovedFromChat(chatId:$chatId, originator:$originator, message:$message)")
        // The argument order changes here: the handler takes originator before userId.
        chatHandler.get().onUserRemovedFromChat(originator, userId, chatId, message)
    }

    override fun onYouMissedTheSession(originator: String, chatId: String, chatName: String, timestamp: Long, message: Message) {
        Log.d("CPTransport", "onYouMissedTheSession(chatId:$chatId, originator:$originator, message:$message)")
        chatHandler.get().onYouMissedTheSession(originator, chatId, message)
        // Запоминаем время самого позднего пропущенного вызова в чате
        val lastMissedTime = missedCalls[chatId]
        // Keeps the larger time: with 100 stored, 90 leaves 100 and 120 replaces it. A chat seen
        // for the first time simply stores its value.
        if (lastMissedTime == null || lastMissedTime < message.originalTimestamp) {
            missedCalls[chatId] = message.originalTimestamp
        }
    }

    override fun onUserOnlineAgain(userId: String, message: Message) {
        Log.d("CPTransport", "onUserOnlineAgain(userId:$userId, message:$message)")
        chatHandler.get().onUserOnlineAgain(userId, message)
    }

    override fun removeChat(chatId: String) {
        Log.d("CPTransport", """removeChat(chatId:$chatId""")
        client?.removeChat(chatId)
    }

    override fun removeUsersFromChat(users: List<String>, chatId: String) {
        Log.d("CPTransport", """removeUsersFromChat(users:$users, chatId:$chatId)""")
        client?.removeUsersFromChat(users, chatId)
    }

    override fun sessionMode() {
        Log.d("CPTransport", "SESSION_MODE")
        // The flag is set even when there is no client to switch, and simpleMode clears it the
        // same way.
        isActiveSession = true
        client?.switchToSessionMode()
    }

    override fun simpleMode() {
        Log.d("CPTransport", "SIMPLE_MODE")
        isActiveSession = false
        client?.switchToSimpleMode()
    }

    override fun onPongV1(twoWayTimeout: Long, minimumTwoWayTimeout: Long) {}

    override fun publicKeyNotFound(originator: String?, chatId: String?, message: Message?) {
        Log.d("CPTransport", "publicKeyNotFound(chatId:$chatId, originator:$originator, message:$message)")
        // Every argument may be null and is forwarded as it is, as in decryptError below.
        chatHandler.get().publicKeyNotFound(originator, chatId, message)
    }

    override fun decryptError(originator: String?, chatId: String?, message: Message?) {
        Log.d("CPTransport", "decryptError(chatId:$chatId, originator:$originator, message:$message)")
        chatHandler.get().decryptError(originator, chatId, message)
    }

    /**
     * Does nothing unless client is an AppClientActiveMQImpl, the type CPClient.createClient
     * builds. In that case it calls useLegacyUntilStop with 7070.
     */
    @Throws(IOException::class, InterruptedException::class, AccessDeniedException::class)
    override fun useOldApi() {
        Log.d("CPTransport", "useOldApi")
        if ("DEFAULT_API_V2" == "DEFAULT_API_V2") {
            (client as? AppClientActiveMQImpl)?.useLegacyUntilStop(7070)
        }
    }

    /**
     * editMessage, deleteMessage and requestHistory return nothing, so the caller cannot tell when
     * there was no client.
     */
    override fun editMessage(chatId: String, messageId: String, text: String) {
        client?.editTextMessage(chatId, messageId, text)
    }

    override fun deleteMessage(chatId: String, messageId: String) {
        client?.deleteMessage(chatId, messageId)
    }

    override fun requestHistory(chatId: String) {
        client?.requestHistory(chatId)
    }

    override fun searchUsers(searchClause: String?, vararg loginList: String): String? {
        // The vararg logins are spread into the client's own vararg parameter.
        return client?.searchUsers(searchClause, *loginList)
    }

    override fun inviteNewUser(firstName: String, lastName: String, phone: String): String? {
        // This and the calls below return the client's string, or null when there is no client.
        // onUserInvitationResult later brings a messageId to the handler.
        return client?.sendUserInvitation(firstName, lastName, phone)
    }

    override fun reinviteUser(login: String): String? {
        return client?.sendUserInvitationForExisted(login)
    }

    override fun sendContact(chatId: String, userDto: UserDto): String? {
        return client?.sendContact(chatId, userDto)
    }

    override fun sendSync(chatId: String, pubkey: String): String? {
        return client?.sendSync(chatId, pubkey)
    }

    override fun sendClientData(firebaseToken: String, clientVersion: String): String? {
        return client?.sendClientData(firebaseToken, clientVersion)
    }

    override fun sendWentToBackground(): String? {
        return client?.sendWentToBackground()
    }

    override fun sendReturnedToForeground(): String? {
        return client?.sendReturnedToForeground()
    }

    override fun onUserInvitationResult(userInvitationDto: UserInvitationDto?, code: Int, messageId: String?) {
        Log.d("CPTransport", """onUserInvitationResult: $userInvitationDto""" + " messageId:$messageId code:$code")
        chatHandler.get().onUserInvitationResult(userInvitationDto, code, messageId)
    }

    override fun onChatHistoryRequest(chatId: String, originator: String) {
        Log.d("CPTransport", "onChatHistoryRequest")
        // The request is handed to ChatRepo.sendHistory, with the requesting user as the
        // originator.
        chatHandler.get().sendHistory(chatId, originator)
    }

    override fun onDeleteMessage(chatId: String, messageId: String, originator: String) {
        Log.d("CPTransport", "onDeleteMessage")
        chatHandler.get().onDeleteMessage(chatId, messageId, originator)
    }

    override fun onSpecialMessage(text: String, code: Int) {
        Log.d("CPTransport", "onSpecialMessage")
        chatHandler.get().onSpecialMessage(text, code)
    }

    override fun onChatChanged(messageDto: MessageDto) {
        Log.d("CPTransport", "onChatChanged: chatId:" + messageDto.chatId + " chatName:" + messageDto.name + " ")
        chatHandler.get().chatRenamed(messageDto.chatId, messageDto.name)
    }

    override fun onSearchUsersResult(userDtoList: List<UserDto>?, messageId: String?) {
        Log.d("CPTransport", "onSearchUsersResult: $userDtoList" + " messageId:$messageId")
        // A null result becomes an empty ArrayList, so onUsersSearch never sees null.
        chatHandler.get().onUsersSearch(userDtoList ?: ArrayList<UserDto>(), messageId)
    }

    /**
     * Maps a chat id to the latest originalTimestamp of a missed call, filled by
     * onYouMissedTheSession; nothing in this class removes entries.
     */
    val missedCalls: HashMap<String, Long> = HashMap()

    /**
     * Lazy defers building each dependency until its first get(). model is first needed in
     * startAccount, and the handlers at the first forwarded event.
     */
    @Inject
    lateinit var model: Lazy<PhoneModel>

    @Inject
    lateinit var phoneHandler: Lazy<out PhoneHandler>

    /**
     * This is the same ChatRepo that CPClient reaches through transport.chatHandler for errors and
     * NetInfo updates.
     */
    @Inject
    lateinit var chatHandler: Lazy<out ChatRepo>

    /**
     * Set by sessionMode and cleared by simpleMode.
     */
    var isActiveSession = false
}
