/*
 * Maps message id strings to chats by storing each chat's id as a string in MessageDB's settings
 * and resolving it back through ChatModel.getChat. isCreating scans every stored mapping for a
 * given chat.
 */
package com.bratabex.cphone.data

import android.content.Context
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.model.ChatModel

class ChatHandler(context: Context, private val chatModel: ChatModel) : MessageDB(context, "CPChat") {
    override fun clear() = settings.edit().clear().apply()

    operator fun get(messageId: String?): CPChat? = messageId?.let {
        return settings.getString(messageId, null)?.let {
            return@let chatModel.getChat(it.toLong())
        }
    }

    operator fun set(messageId: String, chat: CPChat) = settings.edit().putString(messageId, chat.id.toString()).apply()

    /**
     * Entries whose chat cannot be resolved are dropped from the result; a stored value that is
     * not a string throws ClassCastException.
     */
    override fun getAll(): Map<String, CPChat> = settings.all.mapAll { entry ->
        chatModel.getChat((entry.value as String).toLong())
    }

    fun isCreating(chat: CPChat): Boolean {
        val allChats = getAll()
        return allChats.filter { entry -> entry.value?.id == chat.id }.isNotEmpty()
    }
}
