/*
 * Storage contract for accounts, chats, contacts, invitations, chat messages and last calls. The
 * set calls for accounts, chats, contacts, invitations and messages return a nullable Long, while
 * setLastCall, setCallsChecked and setRead return nothing. Many lookups accept nullable ids.
 */
package com.bratabex.cphone.data

import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPInvitation
import com.bratabex.cphone.entity.CPLastCall

interface Repository {
    fun setAccount(account: CPAccount): Long?
    fun getAccounts(): List<CPAccount>
    /**
     * Returns null for a null or unknown id.
     */
    fun getAccount(id: Long?): CPAccount?
    fun deleteAccount(accountId: Long?)
    /**
     * Looks up by a non-null String number, not by the nullable Long id used by getAccount and
     * deleteAccount.
     */
    fun hasAccount(number: String): Boolean

    fun setChat(chat: CPChat): Long?
    fun getChats(): List<CPChat>
    fun getChat(chatId: Long?): CPChat?
    fun getUnreadCount(chatId: Long?): Int
    /**
     * Overloads getUnreadCount(Long?). A bare null argument matches both and does not compile, so
     * callers must pass a typed value such as null as String?.
     */
    fun getUnreadCount(owner: String?): Int
    fun deleteChat(chat: CPChat?)
    /**
     * Takes a non-null chatId, unlike getUnreadCount, so a caller holding a Long? must check it
     * first.
     */
    fun setRead(chatId: Long)

    fun setContact(contact: CPContact): Long?
    fun getContacts(): List<CPContact>
    fun getContact(id: Long?): CPContact?
    fun getContactByNumber(number: String?): CPContact?
    fun countContacts(): Int
    fun deleteContact(contact: CPContact?)
    /**
     * Bulk form of deleteContact, which takes a non-null list.
     */
    fun deleteContacts(contacts: List<CPContact>)
    fun getUserContacts(filter: String?): List<CPContact>

    fun setInvitation(cpInvitation: CPInvitation): Long?
    fun getInvitations(): List<CPInvitation>
    fun deleteInvitation(cpInvitation: CPInvitation)

    fun setMessage(message: CPChatMessage): Long?
    fun setLastCall(lastCall: CPLastCall)
    fun setCallsChecked()
    fun getDelayedMessages(chatId: Long?): List<CPChatMessage>
    fun deleteMessage(id: Long?)
    fun getMessages(): List<CPChatMessage>
    /**
     * Overloads getMessages(), and a Long? argument picks this one.
     */
    fun getMessages(chatId: Long?): List<CPChatMessage>
    fun getLastCalls(owner: String?): List<CPLastCall>
    fun removeLastCalls(lastCalls: List<CPLastCall>)
    fun getMissedCallsCount(owner: String?): Int
    /**
     * Returns null if chat contains no messages.
     */
    fun getLastRealMessage(chatId: Long?): CPChatMessage?
    fun isChatEmpty(chat: CPChat): Boolean
    /**
     * Both arguments are non-null, and messageId is the String key also taken by
     * getMessage(messageId), not the Long id.
     */
    fun hasMessage(chatId: Long, messageId: String): Boolean
    /**
     * getMessage has three overloads: by Long id, by String messageId, and by fileName with size.
     * A bare null matches both single-argument ones and is ambiguous.
     */
    fun getMessage(id: Long?): CPChatMessage?
    fun getMessage(messageId: String?): CPChatMessage?
    fun getMessage(fileName: String, size: Int): CPChatMessage?
    fun getMessageCount(chatId: Long?): Int
    fun getMessagesByFilePath(pathPart: String): List<CPChatMessage>
    fun clearChatMessages(chatId: Long)
    /**
     * Single-item counterpart of removeLastCalls.
     */
    fun removeLastCall(lastCall: CPLastCall)
    /**
     * Returns null when no call of this owner, number and direction is stored.
     */
    fun getLastCall(owner: String, number: String, outgoing: Boolean): CPLastCall?
    fun getAutoDeleteChatMessages(chatId: Long): List<CPChatMessage>
}
