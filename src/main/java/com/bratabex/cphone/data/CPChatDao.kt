/*
 * Room access to CPChat rows, with two default methods layered over generated queries: setChat
 * puts the inserted row id back on the chat, and deleteChat clears the chat's messages before
 * removing its row.
 */
package com.bratabex.cphone.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bratabex.cphone.entity.CPChat

@Dao
interface CPChatDao {
    /**
     * Despite the name, a conflicting row is kept as it is: IGNORE skips the insert, and Room then
     * returns -1 instead of a row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertOrUpdateChat(chat: CPChat): Long?

    fun setChat(chat: CPChat): Long? {
        val id = insertOrUpdateChat(chat)
        chat.id = id

        return id
    }

    @Delete
    fun delete(chat: CPChat)

    fun deleteChat(chat: CPChat?) {
        // Messages go first, selected by this chat's local id, so none are left pointing at a
        // deleted chat; a null chat does nothing.
        chat?.run {
            db.chatMessageDao.deleteChatMessages(id)
            delete(this)
        }
    }

    @Query("SELECT * FROM CPChat")
    fun getChats(): List<CPChat>

    @Query("SELECT * FROM CPChat WHERE chatId IS NULL AND chatRemoved = 0")
    fun getNotCreatedChats(): List<CPChat>

    @Query("SELECT * FROM CPChat WHERE owner = :owner AND chatRemoved = 0")
    fun getChatsByOwner(owner: String?): List<CPChat>

    /**
     * Removed chats are included; SQLite sorts a NULL lastMessageTime last under DESC, so such a
     * chat is picked only if no other chat has a time.
     */
    @Query("SELECT * FROM CPChat WHERE owner = :owner AND remoteNumber = :toNumber ORDER BY lastMessageTime DESC LIMIT 1")
    fun getChatBy(owner: String?, toNumber: String?): CPChat?

    @Query("SELECT * FROM CPChat WHERE chatId = :chatId")
    fun getChatByChatId(chatId: String?): CPChat?

    @Query("SELECT * FROM CPChat WHERE chatId = :chatId AND owner = :owner LIMIT 1")
    fun getChatByChatIdAndOwner(chatId: String?, owner: String?): CPChat?

    @Query("SELECT * FROM CPChat WHERE id = :chatId")
    fun getChat(chatId: Long?): CPChat?

    @Query("SELECT * FROM CPChat WHERE owner = :owner AND chatRemoved = 0")
    fun getActiveChats(owner: String?): List<CPChat>

    /**
     * Returns the number of rows changed, which is 0 when no chat has that id.
     */
    @Query("UPDATE CPChat SET lastMessage = :messageId, lastMessageTime = :time WHERE id = :chatId")
    fun updateLastMessage(time: Long, messageId: Long, chatId: Long): Int
}
