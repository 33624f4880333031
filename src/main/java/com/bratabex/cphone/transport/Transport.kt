/*
 * Declares the connection-state codes and the Transport contract through which the app logs in,
 * manages chats and users, sends messages and files, and drives call sessions. Most send methods
 * return a nullable String, so callers must handle a null result.
 */
package com.bratabex.cphone.transport

import ru.teltanex.cphone.appclient.FileSplitter
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import ru.teltanex.cphone.transport.AccessDeniedException
import java.io.IOException

/**
 * The codes rise from 0 to 4 in the declared order, and each value is distinct.
 */
const val CONNECTION_OFF = 0
const val CONNECTION_ATTEMPT = 1
const val CONNECTION_ERROR = 2
const val CONNECTION_OK = 3
const val CONNECTION_LOGGED_IN = 4

interface Transport {

    fun isActive(): Boolean
    fun startAccount(login: String, password: String)
    fun shutDown()
    fun createChat(membersList: List<String>, chatName: String?): String?
    fun removeChat(chatId: String)
    fun sendContact(chatId: String, userDto: UserDto): String?
    fun renameChat(chatId: String?, chatName: String?): String?
    fun changeChatType(chatId: String, isPrivate: Boolean)
    /**
     * sendFile takes the whole content as one byte array. sendFilePartial instead takes a
     * FileSplitter, which yields the file part by part by index.
     */
    fun sendFile(chatId: String?, name: String, bytes: ByteArray?): String?
    fun sendFilePartial(chatId: String?, fileSplitter: FileSplitter)
    fun sendFileReceived(chatId: String?, messageId: String)
    fun requestChats()
    fun requestHistory(chatId: String)
    fun searchUsers(searchClause: String?, vararg loginList: String): String?
    fun simpleMode()
    fun sessionMode()
    /**
     * These session calls mirror the PhoneHandler callbacks: handshake start, then accept or
     * decline, then start and stop. Each takes a Long ttl, while sessionFrame sends media bytes
     * and returns nothing.
     */
    fun sessionHandshakeStart(
        chatId: String,
        audioParameters: String?,
        videoParameters: String?,
        ttl: Long
    ): String?

    fun sessionHandshakeAccept(
        chatId: String,
        audioParameters: String?,
        videoParameters: String?,
        ttl: Long
    ): String?

    fun sessionHandshakeDecline(
        chatId: String,
        reason: String,
        ttl: Long
    ): String?

    fun sessionStart(
        chatId: String,
        audioParameters: String?,
        videoParameters: String?,
        ttl: Long
    ): String?

    fun sessionStop(chatId: String, ttl: Long): String?
    fun sessionFrame(chatId: String, frame: ByteArray)
    /**
     * useOldApi is the only method that declares checked exceptions, so Java callers must catch
     * IOException, InterruptedException and AccessDeniedException.
     */
    @Throws(IOException::class, InterruptedException::class, AccessDeniedException::class)
    fun useOldApi()
    fun deleteMessage(chatId: String, messageId: String)
    fun editMessage(chatId: String, messageId: String, text: String)
    fun sendWentToBackground(): String?
    fun sendReturnedToForeground(): String?
    fun sendMessage(chatId: String?, message: String?): String?
    fun sendMessageSeen(chatId: String?, messageId: String)

    /**
     * Membership changes take logins as lists, and inviteNewUser identifies the person by first
     * name, last name and phone.
     */
    fun exitChat(chatId: String)
    fun removeUsersFromChat(users: List<String>, chatId: String)
    fun inviteNewUser(firstName: String, lastName: String, phone: String): String?
    fun inviteToChat(chatId: String, members: List<String>)
    fun reinviteUser(login: String): String?
    fun acceptInvitation(chatId: String)
    fun sendSync(chatId: String, pubkey: String): String?
    fun sendClientData(firebaseToken: String, clientVersion: String): String?
    fun sendOnlineRequest(users: List<String>)
}
