/*
 * Collects history files from historyReadyFileChannel until no listed member is pending or the
 * scope stops; each message is kept in historyFiles and its originator removed from the pending
 * list.
 */
package com.bratabex.cphone.model

import com.bratabex.cphone.entity.CPChatMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Отримання файлів-історії чату, поки не відповіли всі учасники
 */
internal class RequestHistoryLoop(
	private val model: ChatModel,
	private val membersNotSentChat: ArrayList<String>?,
	private val historyFiles: ArrayList<CPChatMessage>,
) : suspend (CoroutineScope) -> Unit {
	
	/**
	 * Обробка отриманого файлу історії
	 */
	private fun handle(historyMessage: CPChatMessage?) {
		historyMessage?.let {
			membersNotSentChat?.remove(historyMessage.originator)
			historyFiles.add(it)
		}
		
	}
	
	override suspend fun invoke(coroutineScope: CoroutineScope) {
		// A null or empty list ends the loop at once, before any receive.
		while (
			!membersNotSentChat.isNullOrEmpty()
			&& coroutineScope.isActive
		) {
			handle(model.historyReadyFileChannel?.receive())
		}
	}
	
}
