/*
 * Handles a user lookup result. For each chat held in privateChatsToRestoreOnServer whose toNumber
 * equals a returned userName, it logs a warning and asks the model to create a transport chat.
 * Other chats are only logged as having no companion. A null result leaves the name list empty, so
 * every chat takes the second branch.
 */
package com.bratabex.cphone.model

import com.bratabex.cphone.entity.CPChat
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.warn
import kotlin.jvm.internal.Ref
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto

internal class RestorePrivateChatsCallback(
	private val privateChatsToRestoreOnServer: Ref.ObjectRef<*>,
	private val logger: Ref.ObjectRef<*>,
	private val syncChatList: SyncChatListCoroutine,
	private val launchScope: CoroutineScope
) : (List<UserDto>?) -> Unit {
	override fun invoke(result: List<UserDto>?) {
		val users = arrayListOf<String?>()
		result?.forEach { users.add(it.userName) }
		
		for (privateChatToRestore in privateChatsToRestoreOnServer.element as ArrayList<CPChat>) {
			val foundUser = users.firstOrNull { it == privateChatToRestore.toNumber }
			
			if (foundUser != null) {
				(logger.element as AnkoLogger).warn(
					"Restore missed private chat on server: ${privateChatToRestore.toLog()}"
				)
				syncChatList.model.createTransportChat(privateChatToRestore)
			} else {
				(logger.element as AnkoLogger).warn(
					"Companion for private chat does not exists: ${privateChatToRestore.toLog()}"
				)
			}
		}
	}
}
