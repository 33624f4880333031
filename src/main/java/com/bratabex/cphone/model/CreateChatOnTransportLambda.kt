package com.bratabex.cphone.model

import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.utils.withTimeoutOrNull

import java.util.concurrent.TimeUnit

import ru.teltanex.cphone.app.ChatDTO

/**
 * Fills in the chat's id and originator from the next created-chat answer, waiting at most 15
 * seconds.
 */
internal class CreateChatOnTransportLambda(
	private val chat: CPChat, private val model: ChatModel,
	private val chatName: String?,
) : suspend () -> Unit {
	override suspend fun invoke() {
		// The chat is only updated when the answer arrives before the timeout
		withTimeoutOrNull(15, TimeUnit.SECONDS) {
			// A null channel gives a null DTO, which clears chatId and originator.
			val dto: ChatDTO? = model.onChatCreatedChannel?.receive()
			chat.chatId = dto?.id
			chat.originator = dto?.creator
		}
	}
	
}
