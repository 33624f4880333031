/*
 * Completes an incoming file message: it saves the bytes under the chat's evaluated name, updates
 * the message's states and temporary path, then stores it, passes it to onMessage and reports it
 * seen for the chat.
 */
package com.bratabex.cphone.model

import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage

import java.io.ByteArrayInputStream

import ru.teltanex.cphone.app.messages.FileHeaderPayload

internal class OnFileMessageLambda(
	private val message: CPChatMessage, private val chat: CPChat,
	private val model: ChatModel, private val originator: String?,
	private val messageId: String?, private val chatId: String?,
	private val fileName: String, private val size: Int,
	private val fileHeaderPayload: FileHeaderPayload?, private val data: ByteArray,
) : suspend () -> Unit {
	override suspend fun invoke() {
		// Write received file
		val file = model.saveFile(fileName, ByteArrayInputStream(data), chat.evaluateChatName())
		message.attachState = 3
		message.sendState = 2
		// Stays null when saving returns no file, yet the message is still stored and reported.
		message.tmpPath = file?.absolutePath
		model.setMessage(message)
		model.onMessage(message)
		// mark message as seen
		model.postMessageSeen(message, chatId)
	}

}
