/*
 * Declares what the chat layer must handle. CPTransport calls most of these as it forwards
 * messaging-client events. onError and onConnectionInfo come from CPClient, and onClientShutdown
 * comes from the callback CPTransport gives each CPClient. Default values on onFileMessage and
 * onFileHeaderReceived let callers leave out optional data.
 */
package com.bratabex.cphone.transport

import com.bratabex.cphone.model.NetInfo
import ru.teltanex.cphone.app.ChatDTO
import ru.teltanex.cphone.app.messages.FileHeaderPayload
import ru.teltanex.cphone.app.messages.FilePartPayload
import ru.teltanex.cphone.app.messages.Message
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import ru.teltanex.cphone.appclient.messages.dto.json.UserInvitationDto

interface ChatRepo {
    fun onUserOnlineAgain(userId: String, message: Message)
    fun onYouMissedTheSession(originator: String, chatId: String, message: Message)
    /**
     * CPTransport calls this just before PhoneHandler.onChatNotFoundMessage, with the same id.
     */
    fun onChatNotFoundMessage(chatId: String?)
    fun sendHistory(chatId: String, originator: String)
    fun publicKeyNotFound(originator: String?, chatId: String?, message: Message?)
    fun onChatLeft(originator: String, chatId: String, message: Message)
    fun onUserRemovedFromChat(originator: String, userId: String, chatId: String, message: Message)
    fun onChatRemoved(originator: String, chatId: String, message: Message?)
    fun removeUsersFromChat(users: List<String>, chatId: String)
    fun removeChat(chatId: String)
    fun onChatInvited2(originator: String, chatId: String, message: Message, membersData: List<UserDto>?)
    /**
     * members is non-null only for chats whose name starts with call@; otherwise CPTransport
     * passes null.
     */
    fun chatInvited(chatId: String, chatName: String?, originator: String, members: List<String>?, membersData: List<UserDto>?)
    /**
     * Gets either a fixed text for a missing private key or a bad login, or an exception message
     * that may be null. Each of these ends the connection thread.
     */
    fun onError(message: String?)
    fun decryptError(originator: String?, chatId: String?, message: Message?)
    /**
     * The same NetInfo instance arrives every time and keeps changing afterwards, so a receiver
     * that needs a snapshot must copy what it reads.
     */
    fun onConnectionInfo(info: NetInfo)
    fun onChatsResponse(chatsDTO: List<ChatDTO>?, userData: List<UserDto>?)
    /**
     * Never gets a null list, because CPTransport turns a null result into an empty one.
     */
    fun onUsersSearch(membersData: List<UserDto>, messageId: String?)
    fun onDeleteMessage(chatId: String, messageId: String, originator: String)
    fun chatRenamed(chatId: String, name: String?)
    fun onTextMessage(messageId: String, chatId: String?, originator: String, text: String, message: Message)
    /**
     * messageId is the originalId from the seen notice.
     */
    fun onTextMessageSeen(messageId: String, originator: String)
    fun onTextDelivered(chatId: String?, originator: String?, messageId: String?)
    fun onInviteAccepted(originator: String, chatId: String, message: Message, membersData: List<UserDto>?)
    fun onSpecialMessage(text: String, code: Int)
    /**
     * When CPTransport calls this, size is data.size and fileHeaderPayload stays null.
     */
    fun onFileMessage(
        chatId: String,
        messageId: String,
        originator: String,
        fileName: String,
        data: ByteArray,
        size: Int,
        fileHeaderPayload: FileHeaderPayload? = null)

    fun onFileMessageDelivered(chatId: String?, messageId: String?, originator: String?)
    fun onFileMessageDeliveredV2(chatId: String?, messageId: String?, originator: String?)
    fun onFileHeaderReceived(
        chatId: String,
        originator: String,
        chainId: String,
        deliveryTime: Long? = null
    )

    fun onFileHeaderReceived(
        chatId: String,
        originator: String,
        chainId: String,
        fileHeaderPayload: FileHeaderPayload
    )

    fun onFilePartReceived(
        chatId: String,
        originator: String,
        chainId: String,
        partIndex: Int
    )

    fun onFilePartReceived(
        chatId: String,
        originator: String,
        chainId: String,
        filePartPayload: FilePartPayload
    )

    fun chatCreated(
        messageId: String?,
        chatId: String?,
        chatName: String?,
        originator: String?,
        members: List<String>,
        userData: List<UserDto>?
    )

    /**
     * Fires before every client shutdown while a client is set, including before each connect
     * retry, so it can run several times per login.
     */
    fun onClientShutdown()
    fun onUserInvitationResult(userInvitationDto: UserInvitationDto?, code: Int, messageId: String?)
}
