/*
 * Stores chats, messages, contacts, accounts, invitations, last-call records and public and
 * private keys in three Room databases, and exposes them through the Repository and KeysRepository
 * methods. Building a RoomRepository opens all three databases and stores them in file-level
 * variables, so no method here works until one instance has been built. Most writes run inside
 * synchronized(this), and several save methods copy the row id returned by the DAO back onto the
 * entity passed in. setMessage and setChat keep a message's delivery state and a chat's
 * last-message fields consistent across saves, and the file-level constants name the integer codes
 * for attachment, invitation, message-type and send states.
 */
package com.bratabex.cphone.data

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.entity.CPContact
import com.bratabex.cphone.entity.CPInvitation
import com.bratabex.cphone.entity.CPLastCall
import com.bratabex.cphone.entity.PrivateKey
import com.bratabex.cphone.entity.PublicKey

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info

/**
 * keysDBName sets the file name of the keys database and defaults to KEYS_DB_NAME; the other two
 * file names are fixed.
 */
class RoomRepository(
        context: Context,
        keysDBName: String = KEYS_DB_NAME) : Repository, KeysRepository, AnkoLogger {
    init {
        // Every construction rebuilds all three databases and overwrites the shared variables, so
        // the newest instance's handles replace those of earlier ones. Migrations run step by step
        // along the listed chain. When the installed version has no path through it,
        // fallbackToDestructiveMigration makes Room drop and recreate the tables, and their data
        // is lost. allowMainThreadQueries stops Room from rejecting DAO calls made on the main
        // thread, since every method here calls the DAOs synchronously.
        db = Room.databaseBuilder(context, CPhoneDataBase::class.java, DB_NAME)
                .addMigrations(
                        MIGRATION_43_44,
                        MIGRATION_44_45,
                        MIGRATION_45_46,
                        MIGRATION_46_47,
                        MIGRATION_47_48,
                        MIGRATION_48_49,
                        MIGRATION_49_50,
                        MIGRATION_50_51,
                        MIGRATION_51_52,
                        MIGRATION_52_53,
                        MIGRATION_53_54,
                        MIGRATION_54_55,
                        MIGRATION_55_56,
                        MIGRATION_56_57,
                        MIGRATION_57_58,
                        MIGRATION_58_59,
                        MIGRATION_59_60,
                        MIGRATION_60_61,
                        MIGRATION_61_62,
                        MIGRATION_62_63,
                        MIGRATION_63_64
                )
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build() as CPhoneDataBase

        // The last-call database is set up the same way, with four migrations that step it from
        // version 3 to 7.
        phoneDb = Room.databaseBuilder(context, PhoneDataBase::class.java, PHONE_DB_NAME)
                .addMigrations(PHONE_MIGRATION_3_4, PHONE_MIGRATION_4_5, PHONE_MIGRATION_5_6, PHONE_MIGRATION_6_7)
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build() as PhoneDataBase

        // The file name comes from the constructor, so instances can point keyDb at different
        // files, but only the one built last is kept.
        keyDb = Room.databaseBuilder(context, KeysDataBase::class.java, "$keysDBName")
                .addMigrations(KEYS_MIGRATION_3_4)
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()
    }

    /**
     * Copies the DAO's returned id onto lastCall so the caller's object carries its row id
     * afterwards; a null id leaves the previous id in place.
     */
    override fun setLastCall(lastCall: CPLastCall) {
        synchronized(this) {
            val id = phoneDb.lastCallDao.setLastCall(lastCall)
            if (id != null) {
                lastCall.id = id
            }
        }
    }

    override fun removeLastCall(lastCall: CPLastCall) {
        synchronized(this) {
            phoneDb.lastCallDao.removeLastCall(lastCall)
        }
    }

    override fun removeLastCalls(lastCalls: List<CPLastCall>) {
        synchronized(this) {
            phoneDb.lastCallDao.removeLastCalls(lastCalls)
        }
    }

    override fun getLastCall(owner: String, number: String, outgoing: Boolean): CPLastCall? {
        return phoneDb.lastCallDao.getLastCall(owner, number, outgoing)
    }

    override fun getMissedCallsCount(owner: String?): Int {
        return phoneDb.lastCallDao.getMissedCalls(owner)
    }

    override fun setCallsChecked() {
        synchronized(this) {
            phoneDb.lastCallDao.setCallsChecked()
        }
    }

    override fun getLastCalls(owner: String?): List<CPLastCall> {
        return phoneDb.lastCallDao.getLastCalls(owner)
    }

    override fun getPublicKeys(): List<PublicKey> {
        return keyDb.publicKeyDao.getPublicKeys()
    }

    /**
     * Only the public-key table is checked; stored private keys do not count.
     */
    override fun isEmpty(): Boolean {
        synchronized(this) {
            return keyDb.publicKeyDao.getPublicKeysCount() == 0
        }
    }

    /**
     * Each pair becomes one PublicKey, with first as user and second as key. They are saved one
     * call at a time under a single lock, and an empty list stores nothing.
     */
    override fun setPublicKeys(publicKeys: List<Pair<String, String>>) {
        synchronized(this) {
            for (password in publicKeys) {
                keyDb.publicKeyDao.setPublicKey(
                        PublicKey(
                                user = password.first,
                                key = password.second
                        )
                )
            }
        }
    }

    override fun deletePublicKey(publicKey: PublicKey) {
        synchronized(this) {
            keyDb.publicKeyDao.deletePublicKey(publicKey)
        }
    }

    override fun deletePrivateKey(privateKey: PrivateKey) {
        keyDb.privateKeyDao.deletePrivateKey(privateKey)
    }

    override fun setPublicKey(publicKey: PublicKey) {
        synchronized(this) {
            keyDb.publicKeyDao.setPublicKey(publicKey)
        }
    }

    override fun getPrivateKeys() = keyDb.privateKeyDao.getPrivateKeys()

    override fun getPrivateKey(user: String): PrivateKey? = keyDb.privateKeyDao.getPrivateKey(user)

    override fun setPrivateKey(user: String, privateKey: String) {
        synchronized(this) {
            keyDb.privateKeyDao.setPrivateKey(PrivateKey(user = user, key = privateKey))
        }
    }

    override fun isChatEmpty(chat: CPChat): Boolean = db.chatMessageDao.isEmpty(chat.id)

    override fun getUnreadCount(owner: String?): Int {
        // A null or empty owner returns 0 without a query.
        if (owner == null || owner.isEmpty()) return 0
        return db.chatMessageDao.getUnreadCount(owner)
    }

    override fun getDelayedMessages(chatId: Long?): List<CPChatMessage> {
        synchronized(this) {
            return db.chatMessageDao.getDelayedMessages(chatId)
        }
    }

    fun getActiveChats(owner: String?): List<CPChat> = db.chatsDao.getActiveChats(owner)

    fun getNotCreatedChats(): List<CPChat> {
        synchronized(this) {
            return db.chatsDao.getNotCreatedChats()
        }
    }

    override fun setRead(chatId: Long) {
        synchronized(this) {
            // Loads the chat's unread messages and flags each as isSendOrRead, then writes the
            // whole list back with one setMessages call. When nothing is unread, an empty list is
            // passed.
            db.chatMessageDao.getUnread(chatId).onEach { it.isSendOrRead = true }
                    .apply {
                        db.chatMessageDao.setMessages(this)
                    }
        }
    }

    override fun deleteChat(chat: CPChat?) {
        synchronized(this) {
            db.chatsDao.deleteChat(chat)
        }
    }

    override fun getMessage(id: Long?): CPChatMessage? {
        return db.chatMessageDao.getMessage(id)
    }

    override fun getMessage(messageId: String?): CPChatMessage? = db.chatMessageDao.getMessage(messageId)

    override fun getMessage(fileName: String, size: Int): CPChatMessage? = db.chatMessageDao.getMessage(fileName, size)

    override fun hasMessage(chatId: Long, messageId: String): Boolean = db.chatMessageDao.hasMessage(chatId, messageId)

    override fun clearChatMessages(chatId: Long) {
        synchronized(this) {
            db.chatMessageDao.clearChatMessages(chatId)
        }
    }

    /**
     * Returns the chat's messages older than now minus its autoDeleteMessageDelay, in
     * milliseconds. With a delay of 86,400,000 and a clock of 1,000,000,000,000, the cutoff is
     * 999,913,600,000. A missing chat, or a delay of zero or less, gives an empty list without a
     * message query.
     */
    override fun getAutoDeleteChatMessages(chatId: Long): List<CPChatMessage> {
        synchronized(this) {
            val chat = db.chatsDao.getChat(chatId)
            val autoDeleteMessageDelay = chat?.autoDeleteMessageDelay ?: 0L
            if (chat == null || autoDeleteMessageDelay <= 0) {
                return emptyList()
            }
            val timePeriod = System.currentTimeMillis() - autoDeleteMessageDelay
            return db.chatMessageDao.getChatMessagesBefore(chatId, timePeriod)
        }
    }

    /**
     * Saves a message, then moves its chat's last-message time and id to point at it.
     */
    override fun setMessage(message: CPChatMessage): Long? {
        synchronized(this) {
            var id: Long?
            info(message)
            // A stored outgoing message must never fall back to an earlier state
            if (message.isOutMessage && message.id != null) {
                val m = getMessage(message.id)
                if (m != null) {
                    // isSendOrRead may go from false to true but not back. The caller's object is
                    // forced to true and an error is logged.
                    if (m.isSendOrRead && !message.isSendOrRead) {
                        error("Попытка сохнанить не верное состояние сообщения isSendOrRead")
                        message.isSendOrRead = true
                    }
                    // sendState only rises. A stored 2 (SEND_STATE_ON_END) against an incoming 1
                    // keeps 2, which relies on the SEND_STATE codes growing with progress.
                    if (m.sendState > message.sendState) {
                        error("Попытка сохнанить не верное состояние сообщения sendState:" + message.sendState)
                        message.sendState = m.sendState
                    }
                }
            }
            // message.id takes the DAO result as it is, including null.
            id = db.chatMessageDao.setMessage(message)
            message.id = id
            val chatId = message.chatId
            // The chat row is updated directly and only when both ids are known; setChat's
            // newer-message check is not involved.
            if (id != null && chatId != null) {
                db.chatsDao.updateLastMessage(message.time, id, chatId)
            }
            return id
        }
    }

    override fun getMessages(): List<CPChatMessage> {
        return db.chatMessageDao.getMessages()
    }

    override fun getMessages(chatId: Long?): List<CPChatMessage> {
        return db.chatMessageDao.getMessages(chatId)
    }

    override fun getMessagesByFilePath(pathPart: String): List<CPChatMessage> {
        // The fragment is wrapped in % on both sides, so a LIKE query matches it anywhere in the
        // path.
        return db.chatMessageDao.getMessagesByFilePath("%$pathPart%")
    }

    override fun deleteMessage(id: Long?) {
        synchronized(this) {
            db.chatMessageDao.deleteMessage(id)
        }
    }

    fun getChatByChatId(chatId: String?): CPChat? = db.chatsDao.getChatByChatId(chatId)

    fun getChatByChatIdAndOwner(chatId: String?, owner: String?): CPChat? {
        return db.chatsDao.getChatByChatIdAndOwner(chatId, owner)
    }

    override fun getChats(): List<CPChat> {
        return db.chatsDao.getChats()
    }

    override fun getChat(chatId: Long?): CPChat? {
        return db.chatsDao.getChat(chatId)
    }

    fun getChatsByOwner(owner: String?): List<CPChat> {
        // A null owner gives an empty list, but an empty string is still queried.
        if (owner == null) {
            return emptyList()
        }
        return db.chatsDao.getChatsByOwner(owner)
    }

    fun getChatBy(owner: String?, toNumber: String?): CPChat? {
        // Unlike getChatsByOwner, a null or empty owner throws here instead of returning nothing.
        return if (owner == null || owner.isEmpty()) {
            throw Exception("Владелец чата не определён")
        } else {
            db.chatsDao.getChatBy(owner, toNumber)
        }
    }

    override fun setChat(chat: CPChat): Long? {
        synchronized(this) {
            // A chat without an owner throws before any database access.
            return if (chat.owner == null || chat.owner!!.isEmpty()) {
                throw Exception("Владелец чата не определён")
            } else {
                val m = getLastRealMessage(chat.id)
                // Moves the chat's last-message fields forward to the newest real message when the
                // stored time is older, with null counted as 0. A chat at 100 whose last real
                // message is at 250 is saved with time 250 and that message's id. The returned id
                // is not copied onto chat.
                if ((chat.lastMessageTime ?: 0L) < (m?.time ?: 0L)) {
                    chat.lastMessageTime = m?.time
                    chat.lastMessage = m?.id
                }
                db.chatsDao.setChat(chat)
            }
        }
    }

    override fun deleteContact(contact: CPContact?) {
        synchronized(this) {
            db.contactsDao.delete(contact)
        }
    }

    override fun deleteContacts(contacts: List<CPContact>) {
        synchronized(this) {
            db.contactsDao.deleteAll(contacts)
        }
    }

    override fun getContactByNumber(number: String?): CPContact? {
        // A null or empty number returns null.
        if (number == null || number.isEmpty()) return null
        // The suffix is appended only when absent, so "123" is looked up as "123@xxx" and an
        // already suffixed number is used as it is.
        val fullNumber = if (!number.endsWith("@xxx")) "$number@xxx" else number
        return db.contactsDao.getContactByNumber(fullNumber)
    }

    override fun setContact(contact: CPContact): Long? {
        synchronized(this) {
            val id = db.contactsDao.setContact(contact)
            if (id != null) {
                contact.id = id
            }
            return id
        }
    }

    override fun getContact(id: Long?): CPContact? {
        return db.contactsDao.getContact(id)
    }

    override fun getContacts(): List<CPContact> {
        return db.contactsDao.getContacts()
    }

    override fun getUserContacts(filter: String?): List<CPContact> {
        // A null filter becomes "%%", which as a LIKE pattern matches every value.
        return db.contactsDao.getUserContacts("%${filter ?: ""}%")
    }

    override fun countContacts(): Int {
        return db.contactsDao.countContacts()
    }

    override fun setInvitation(cpInvitation: CPInvitation): Long? {
        // Like setContact and setAccount, this writes the returned id back onto the entity, but it
        // runs without the lock.
        val id = db.invitationsDao.setInvitation(cpInvitation)
        if (id != null) {
            cpInvitation.id = id
        }
        return id
    }

    override fun deleteInvitation(cpInvitation: CPInvitation) {
        return db.invitationsDao.delete(cpInvitation)
    }

    override fun getInvitations(): List<CPInvitation> {
        return db.invitationsDao.getInvitations()
    }

    override fun getLastRealMessage(chatId: Long?): CPChatMessage? {
        return db.chatMessageDao.getLastRealMessage(chatId)
    }

    override fun getMessageCount(chatId: Long?): Int {
        return db.chatMessageDao.getCount(chatId)
    }

    override fun getUnreadCount(chatId: Long?): Int {
        return db.chatMessageDao.getUnreadCount(chatId)
    }

    override fun setAccount(account: CPAccount): Long? {
        synchronized(this) {
            val id = db.accountDao.setAccount(account)
            if (id != null) {
                account.id = id
            }
            return id
        }
    }

    override fun getAccounts(): List<CPAccount> {
        return db.accountDao.getAccounts()
    }

    override fun hasAccount(number: String): Boolean = db.accountDao.hasAccount(number)

    override fun getAccount(id: Long?): CPAccount? {
        // A null id returns null without a query.
        return if (id != null) {
            db.accountDao.getAccount(id)
        } else {
            null
        }
    }

    override fun deleteAccount(accountId: Long?) {
        synchronized(this) {
            db.accountDao.deleteAccount(accountId)
        }
    }

    override fun clearPrivateKeys() {
        synchronized(this) {
            keyDb.privateKeyDao.clear()
        }
    }

    override fun clearPublicKeys() {
        synchronized(this) {
            keyDb.publicKeyDao.clear()
        }
    }
}

// Shared by all repository instances
internal lateinit var db: CPhoneDataBase
/**
 * These are lateinit, so reading phoneDb or keyDb before any RoomRepository is constructed throws
 * UninitializedPropertyAccessException. Because they are private to this file, they are reached
 * only through repository methods.
 */
private lateinit var phoneDb: PhoneDataBase
private lateinit var keyDb: KeysDataBase

/**
 * File name of the main database, passed to Room.databaseBuilder in init.
 */
@JvmField val DB_NAME = "cphone_dbnull"

/**
 * Codes for an attachment's state.
 */
const val ATTACH_STATE_UNKNOWN: Int = 0
const val ATTACH_STATE_DELETED: Int = 1
const val ATTACH_STATE_DOWNLOADING: Int = 2
const val ATTACH_STATE_EXIST: Int = 3

/**
 * Codes for an invitation's state.
 */
const val INVIRE_STATE_UNKNOWN: Int = 0
const val INVIRE_STATE_SEND: Int = 1
const val INVIRE_STATE_EXPIRED: Int = 2
const val INVIRE_STATE_REGISTRED: Int = 3

/**
 * Message-type codes. Values from 5 upward name entries other than incoming or outgoing text and
 * attachments.
 */
const val MESSAGE_TYPE_UNKNOWN: Int = 0
const val MESSAGE_TYPE_IN_TEXT: Int = 1
const val MESSAGE_TYPE_IN_ATTACH: Int = 2
const val MESSAGE_TYPE_OUT_TEXT: Int = 3
const val MESSAGE_TYPE_OUT_ATTACH: Int = 4
const val MESSAGE_TYPE_DATE: Int = 5
const val MESSAGE_TYPE_CHAT_LEFT: Int = 6
const val MESSAGE_TYPE_CHAT_INV_ACCEPTED: Int = 7
const val MESSAGE_TYPE_USER_REMOVED: Int = 8
const val MESSAGE_TYPE_CHAT_REMOVED: Int = 9
const val MESSAGE_TYPE_CALL_MISSED: Int = 10
const val MESSAGE_TYPE_USER_NOW_ONLINE: Int = 11
const val MESSAGE_TYPE_CHAT_INVITED: Int = 12
const val MESSAGE_TYPE_MISS_OPEN_KEY: Int = 13
const val MESSAGE_TYPE_MISS_SELF_OPEN_KEY: Int = 14
const val MESSAGE_TYPE_ERROR_OPEN_KEY: Int = 15
const val MESSAGE_TYPE_ERROR_SELF_OPEN_KEY: Int = 16
const val MESSAGE_TYPE_NEW_MESSAGES: Int = 17

/**
 * Send-state codes rise with delivery progress, which setMessage depends on when it refuses to
 * lower sendState.
 */
const val SEND_STATE_PENDING: Int = 0
const val SEND_STATE_ON_SERVER: Int = 1
const val SEND_STATE_ON_END: Int = 2
const val SEND_STATE_ON_SEEN: Int = 3

/**
 * Same number as the target of the last main-database migration name registered in init.
 */
private const val DB_VERSION: Int = 64

@JvmField val KEYS_DB_NAME = "keys_dbnull"

/**
 * Same number as the target of KEYS_MIGRATION_3_4, the only keys migration.
 */
private const val KEY_DB_VERSION: Int = 4

@JvmField val PHONE_DB_NAME = "last_calls_dbnull"

/**
 * Same number as the target of PHONE_MIGRATION_6_7, the last phone migration registered.
 */
const val PHONE_DB_VERSION: Int = 7
