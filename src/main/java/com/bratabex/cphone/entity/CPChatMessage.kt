/*
 * Models one chat message: integer type codes classify it as incoming or outgoing and as text or
 * file, while textType decides how the message string is read. For contacts, setContact stores the
 * UserDto as JSON and getContact parses it back with Gson, and getSimplifiedContact turns that
 * into display lines. For files, resolvePath prefers tmpPath and otherwise asks ChatModel for the
 * expected attachment file, which isDownloadFinished checks against size.
 */
package com.bratabex.cphone.entity

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bratabex.cphone.model.ChatModel
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import ru.teltanex.cphone.appclient.messages.TextMessageType
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import java.io.File

class CPChatMessage {
    @AttachTyping
    var attachState: Int? = null

    var time = System.currentTimeMillis()
    var chatId: Long? = null
    var id: Long? = null

    @MessageTyping
    var type: Int = 0

    @SendTyping
    var sendState: Int = 0
    var messageId: String? = null
    var originator: String? = null

    var mimeType: String? = null
    var size: Int = 0

    var message: String? = null
    var tmpPath: String? = null
    var partsCount: Int? = null
    var textType: TextMessageType? = TextMessageType.TEXT
    var isAudio = false

    var isSendOrRead = false

    /**
     * When tmpPath is null, the path is built from message and the chat number; if either of those
     * is missing, the result is null.
     */
    fun resolvePath(context: Context, toChatNumber: String?): String? =
        tmpPath ?: if ((message != null) && (toChatNumber != null)) ChatModel.expectedAttachFile(
            message,
            toChatNumber,
            context
        ).absolutePath else tmpPath

    /**
     * Returns null unless textType is CONTACT and message is non-blank; malformed JSON in message
     * makes Gson throw.
     */
    fun getContact(): UserDto? = if (isContact && !message.isNullOrBlank()) Gson().fromJson(
        message,
        UserDto::class.java
    ) else null

    /**
     * Joins the non-blank first name, last name, phone and email with newlines. For example, first
     * name "Ann", a blank last name and phone "123" give "Ann", a newline, then "123".
     */
    fun getSimplifiedContact(): String? = getContact()?.let { contact ->
        val builder = StringBuilder()
        contact.firstName?.let {
            if (!it.isBlank()) {
                builder.append(it)
            }
        }
        contact.lastName?.let {
            if (!it.isBlank()) {
                if (builder.isNotEmpty()) {
                    builder.append("\n")
                }
                builder.append(it)
            }
        }
        contact.phone?.let {
            if (!it.isBlank()) {
                if (builder.isNotEmpty()) {
                    builder.append("\n")
                }
                builder.append(it)
            }
        }
        contact.email?.let {
            if (!it.isBlank()) {
                if (builder.isNotEmpty()) {
                    builder.append("\n")
                }
                builder.append(it)
            }
        }
        builder.toString()
    }

    fun setContact(userDto: UserDto) {
        textType = TextMessageType.CONTACT
        message = contactDtoToString(userDto)
    }

    fun setSync(pubkey: String) {
        textType = TextMessageType.SYNC
        message = pubkey
    }

    override fun toString(): String =
        "message " + "set " + "id:" + id + " messageId:" + messageId + " originator:" + originator + " type:" + type + " sendState:" + sendState + " messageHash:" + message.hashCode()

    /**
     * Returns true at once when attachState is 3. Otherwise it compares the file's length on disk
     * with size, so a partly written file gives false.
     */
    fun isDownloadFinished(context: Context, toChatNumber: String?): Boolean =
        attachState?.equals(3) == true || File(resolvePath(context, toChatNumber)!!).length() == size.toLong()

    /**
     * Types 2 and 4 are file messages and 1 and 3 are text. Types 1 and 2 are incoming, and 3 and
     * 4 are outgoing.
     */
    fun isFileMessage(): Boolean = type == 2 || type == 4

    /**
     * JvmName keeps this getter from clashing on the JVM with the isFileMessage() method.
     */
    val isFileMessage: Boolean @JvmName("fileMessage") get() = isFileMessage()

    val isAudioMessage: Boolean get() = messageId?.endsWith("@audio") == true || isAudio

    val isKeyErrorType: Boolean get() = type in intArrayOf(13, 14, 15, 16)

    val isInMessage: Boolean get() = type == 1 || type == 2

    val isOutMessage: Boolean get() = type == 3 || type == 4

    val isTextMessage: Boolean get() = type == 1 || type == 3

    val isContact get() = textType == TextMessageType.CONTACT

    val isSync get() = textType == TextMessageType.SYNC

    companion object {
        /**
         * serializeNulls writes missing fields as explicit nulls in the JSON kept in message.
         */
        fun contactDtoToString(userDto: UserDto): String =
            GsonBuilder().serializeNulls().create().toJson(userDto);
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class AttachTyping

    @Retention(AnnotationRetention.SOURCE)
    annotation class SendTyping

    @Retention(AnnotationRetention.SOURCE)
    annotation class MessageTyping
}
