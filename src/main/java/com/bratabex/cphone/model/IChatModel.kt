/*
 * Declares the chat model: creating private, local and group chats, building, sending, editing and
 * deleting text, file and contact messages, read state and unread counts, syncing chats and files,
 * invitations and user search. Changes are published as LiveData streams for observers. Longer
 * operations such as group chat creation, chat list sync, user search and invites report back
 * through callbacks instead of return values. The chat-id lookups accept a null id, and only
 * getChat by number and owner is a suspend function.
 */
package com.bratabex.cphone.model

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPInvitation
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import java.io.IOException

interface IChatModel {
    fun isActive(): Boolean
    fun setRead(chatId: Long)
    fun getUnreadCount(chatId: Long?): Int
    fun getMessage(chatId: Long?): CPChatMessage?
    fun getMessageCount(chatId: Long?): Int
    fun getChat(id: Long?): CPChat?
    fun getChatsByOwner(owner: String?): List<CPChat>

    var lastMessageArrivalTimestamp: Long

    val unReadCount: Int
    fun setMessage(messages: CPChatMessage)

    fun getCurrentChat(): Long?
    val onChatCreated: LiveData<String>
    val onChatMessage: LiveData<CPChatMessage>
    val onMessageState: LiveData<CPChatMessage>
    val onMessageDelete: LiveData<CPChatMessage>
    val onError: LiveData<String>
    /**
     * The chat half of the pair may be null, matching notifyChatReadCountChanged, whose argument
     * defaults to null.
     */
    val onChatReadCountChanged: LiveData<Pair<Int,CPChat?>>

    fun createPrivateChat(toNumber: String): CPChat
    fun createPrivateLocalChat(
        toChatNumber: String,
        chatId: String? = null,
        creator: String? = null,
        lastActivity: Long? = null
    ): CPChat

    /**
     * Returns nothing, so the created chat reaches the caller only through the success callback,
     * and any follow-up work must run inside it.
     */
    fun createGroupChat(
        members: List<String>,
        preferredName: String?,
        success: ((CPChat) -> Unit)
    )

    fun deleteChat(chat: CPChat?)
    fun deleteChatContent(chat: CPChat?, mode: Int)

    fun createGroupChatForCall(members: List<String>, success: ((CPChat) -> Unit))

    /**
     * This lookup may return null, while the suspend getChat below it, which also takes an owner,
     * returns a non-null CPChat and must be called from a coroutine.
     */
    fun getLocalChat(toChatNumber: String): CPChat?
    suspend fun getChat(toChatNumber: String, owner: String): CPChat

    fun sendMessage(chat: CPChat, message: CPChatMessage)
    fun sendMessage(chat: CPChat, message: String)
    fun sendDelayedMessages(chat: CPChat)

    fun createTextMessage(chat: CPChat, message: String): CPChatMessage
    /**
     * Declared to throw IOException, so Java callers must handle it; deleteOriginal defaults to
     * false.
     */
    @Throws(IOException::class)
    fun createFileMessage(chat: CPChat, uri: Uri, maxSize:Long, deleteOriginal: Boolean = false): CPChatMessage

    fun getMessages(chat: CPChat?): List<CPChatMessage>
    fun getLastRealMessage(chatId: Long?): CPChatMessage?
    fun isChatEmpty(chat: CPChat): Boolean


    fun getChatMessage(id: Long): CPChatMessage?
    fun sendFile(chat: CPChat, message: CPChatMessage)
    fun sendFileReceived(message: CPChatMessage?)
    fun sendContact(chat: CPChat, cpContact: CPContact)
    fun deleteMessage(chat: CPChat?, message: CPChatMessage)
    fun deleteMessageLocal(chat: CPChat?, message: CPChatMessage)
    fun notifyMessage(message: CPChatMessage)
    fun notifyChatReadCountChanged(cpChat: CPChat? = null)

    fun editMessage(chat: CPChat?, message: CPChatMessage)

    fun detachRead()
    fun syncFiles()
    fun saveChat(localChat: CPChat)
    fun inviteToChat(chatId: String, members: List<String>)
    fun sendSyncBroadcast()
    fun sendMessageSeen(message: CPChatMessage?, forced: Boolean = false)
    fun removeChat(chatId: String)
    fun fetchPrivateChat(chat: CPChat, owner: String, seconds: Long): Boolean
    fun exitFromChat(cpChat: CPChat)
    fun syncChatList(account: CPAccount, success: (() -> Unit), errorCallback: ((Throwable) -> Unit))

    /**
     * The only stream exposed as MutableLiveData, so code outside the model can post invitations
     * to it as well as observe them.
     */
    val onInviteRegistred: MutableLiveData<CPInvitation>
    fun searchUsers(
        searchClause: String?,
        delay: Long,
        loginList: Array<String>,
        searchResult: ((List<UserDto>) -> Unit)
    )

    fun inviteUser(phone: String, inviteResult: ((CPInvitation?) -> Unit))
    fun reinviteUser(searchClause: String?, inviteResult: ((CPInvitation?) -> Unit))
    fun acceptInvitation(chat: CPChat?)
    fun removeUsersFromChat(users: List<String>, chatId: String)
    fun requestHistory(chat: CPChat?, onFinish: () -> Unit)
    fun resetChat(chat: CPChat?)
    fun createChatOnTransport(cpChat: CPChat, chatName: String? = null)
    /**
     * fetchWaitSeconds defaults to 0, and the result is nullable, unlike the suspend getChat.
     */
    fun getChatById(chatId: String, fetchWaitSeconds: Long = 0): CPChat?


}
