/*
 * Room access to CPChatMessage rows, whose chatId holds a CPChat's local id, as deleteChat passes
 * it. Queries cover per-chat reads, unread and delayed filters, and lookups by messageId, file
 * path or attachment; the one default method sums unread counts across an owner's chats.
 */
package com.bratabex.cphone.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bratabex.cphone.entity.CPChatMessage

@Dao
interface CPChatMessageDao {
    /**
     * REPLACE overwrites a row with the same primary key and returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setMessage(message: CPChatMessage?): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setMessages(messages: List<CPChatMessage>)

    @Query("DELETE FROM CPChatMessage WHERE id = :id")
    fun deleteMessage(id: Long?)

    @Query("DELETE FROM CPChatMessage WHERE chatId = :id")
    fun deleteChatMessages(id: Long?)

    @Query("SELECT * FROM CPChatMessage")
    fun getMessages(): List<CPChatMessage>

    @Query("SELECT * FROM CPChatMessage WHERE messageId = :messageId")
    fun getMessage(messageId: String?): CPChatMessage?

    @Query("SELECT * FROM CPChatMessage WHERE chatId = :chatId AND time < :before")
    fun getChatMessagesBefore(chatId: Long, before: Long): List<CPChatMessage>

    @Query("SELECT * FROM CPChatMessage WHERE id = :id")
    fun getMessage(id: Long?): CPChatMessage?

    @Query("SELECT * FROM CPChatMessage WHERE chatId = :id")
    fun getMessages(id: Long?): List<CPChatMessage>

    @Query("SELECT COUNT(*) FROM CPChatMessage WHERE chatId = :id")
    fun getCount(id: Long?): Int

    @Query("SELECT * FROM CPChatMessage WHERE chatId = :id AND isRead = 0")
    fun getUnread(id: Long?): List<CPChatMessage>

    @Query("SELECT COUNT(*) FROM CPChatMessage WHERE chatId = :id AND isRead = 0")
    fun getUnreadCount(id: Long?): Int

    /**
     * Sums getUnreadCount(id) over the owner's non-removed chats, one query per chat: unread
     * counts of 3 and 0 give 3, and no chats give 0.
     */
    fun getUnreadCount(owner: String): Int {
        var result = 0
        val chats = db.chatsDao.getChatsByOwner(owner)
        chats.forEach {
            result+=db.chatMessageDao.getUnreadCount(it.id)
        }
        return result
    }

    @Query("SELECT * FROM CPChatMessage WHERE chatId = :id AND type = 'delayed'")
    fun getDelayedMessages(id: Long?): List<CPChatMessage>

    /**
     * Picks the newest message by time among rows whose type is not 'delayed'; null when the chat
     * has none.
     */
    @Query("SELECT * FROM CPChatMessage WHERE chatId = :id AND type != 'delayed' ORDER BY time DESC LIMIT 1")
    fun getLastRealMessage(id: Long?): CPChatMessage?

    @Query("DELETE FROM CPChatMessage WHERE chatId = :chatId")
    fun clearChatMessages(chatId: Long)

    /**
     * pathPart is a raw LIKE substring, so a % or _ in it acts as a wildcard; a null pathPart
     * matches nothing.
     */
    @Query("SELECT * FROM CPChatMessage WHERE filePath LIKE '%' || :pathPart || '%'")
    fun getMessagesByFilePath(pathPart: String?): List<CPChatMessage>

    /**
     * When several attachments share a name and size, only one row comes back.
     */
    @Query("SELECT * FROM CPChatMessage WHERE attachedFileName = :fileName AND attachedFileSize = :size")
    fun getMessage(fileName: String?, size: Int): CPChatMessage?

    @Query("SELECT (SELECT COUNT(id) FROM CPChatMessage WHERE chatId = :chatId) = 0")
    fun isEmpty(chatId: Long?): Boolean

    @Query("SELECT (SELECT COUNT(id) FROM CPChatMessage WHERE chatId = :chatId AND messageId = :messageId) != 0")
    fun hasMessage(chatId: Long, messageId: String?): Boolean
}
