/*
 * Waits, blocking the calling thread for at most one minute, while a RequestHistoryLoop fills a
 * list with history messages for the chat's other members, then imports them. Each collected
 * message names a zip archive whose first entry is UTF-8 JSON for a ChatHistoryDto. New entries
 * that are not files become CPChatMessages, stored through the model under the repository lock.
 * Every archive is deleted afterwards, and onFinish runs last even when nothing arrived.
 */
package com.bratabex.cphone.model

import android.util.Log
import com.google.gson.Gson
import com.bratabex.cphone.data.ChatHistoryDto
import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.entity.CPChatMessage
import com.bratabex.cphone.utils.withTimeoutOrNull
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking

internal class HistoryImporter(
	private val model: ChatModel,
	private val chat: CPChat,
	private val onFinish: () -> Unit,
) {
	
	fun run() {
		// Holds the members other than the own account; it is null when actualMembers is null or
		// the filtered list is not an ArrayList.
		val toNumbers = chat.actualMembers?.filter { it != model.accountNumber } as? ArrayList<String>
		val downloadHistory = arrayListOf<CPChatMessage>()
		
		runBlocking {
			withTimeoutOrNull(
				1, TimeUnit.MINUTES, historyTimeoutBlock(toNumbers, downloadHistory)
			)
		}
		
		model.waitForHistoryChatId = null
		model.historyReadyFileChannel = null
		
		if (downloadHistory.isNotEmpty()) {
			downloadHistory.forEach {
				// The message text is used as the path of a downloaded archive.
				val zipFile = File(it.message)
				try {
					val stream = BufferedInputStream(FileInputStream(zipFile))
					val history = ZipInputStream(stream).use {
						// position the stream at the first archive entry before reading
						it.nextEntry
						Gson().fromJson(
							InputStreamReader(it, Charset.forName("UTF-8")), ChatHistoryDto::class.java
						)
					}
					
					if (history != null) {
						// Holding the repository lock keeps the existence check and the insert
						// together for any other code that locks the same object.
						synchronized(model.repository) {
							// Entries whose messageId already exists, or whose type is "file", are
							// skipped, so importing the same archive twice adds no duplicates.
							history.messages?.forEach { histMess ->
								if (model.repository.getMessage(histMess.messageId) == null && histMess.type != "file") {
									val message = CPChatMessage()
									message.chatId = chat.id
									message.messageId = histMess.messageId
									message.time = histMess.sendDate
									message.isSendOrRead = true
									message.sendState = 3
									message.message = histMess.text
									message.originator = histMess.sender
									message.type = if (histMess.sender == model.accountNumber) 3 else 1
									model.setMessage(message)
								}
							}
						}
					}
				} catch (ex: Throwable) {
					Log.e(TAG, ex.message, ex)
				} finally {
					zipFile.delete()
				}
			}
		}
		onFinish()
	}
	
	private fun historyTimeoutBlock(toNumbers: ArrayList<String>?, downloadHistory: ArrayList<CPChatMessage>) =
		RequestHistoryLoop(model, toNumbers, downloadHistory)
	
}
