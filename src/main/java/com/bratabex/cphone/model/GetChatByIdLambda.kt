/*
 * Fetches a chat DTO by id within fetchWaitSeconds and returns it to the caller.
 */
package com.bratabex.cphone.model

import com.bratabex.cphone.entity.CPChat

import kotlin.jvm.internal.Ref

import ru.teltanex.cphone.app.ChatDTO

internal class GetChatByIdLambda(
	private val owner: String, private val model: ChatModel,
	private val chat: Ref.ObjectRef<CPChat?>, private val chatId: String,
	private val fetchWaitSeconds: Long,
) : suspend () -> ChatDTO? {

	override suspend fun invoke(): ChatDTO? {
		val chatDTO: ChatDTO? = model.fetchDto(chatId, fetchWaitSeconds)
		// On a null DTO the shared reference is left untouched; otherwise it receives a chat built
		// for owner.
		chatDTO?.let {
			chat.element = model.createChatByDTO(chatDTO, owner)
		}
		return chatDTO
	}

}
