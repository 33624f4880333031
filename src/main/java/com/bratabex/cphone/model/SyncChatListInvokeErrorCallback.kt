/*
 * Builds an Exception from the chat_update_error string resolved through the given Context and
 * passes it to syncChatList.errorCallback, so the message follows the device locale.
 */
package com.bratabex.cphone.model

import android.content.Context
import com.bratabex.cphone.R
import kotlinx.coroutines.CoroutineScope

/**
 * Reports a chat list update error.
 */
internal class SyncChatListInvokeErrorCallback(
	private val syncChatList: SyncChatListCoroutine,
	private val launchScope: CoroutineScope
) : (Context) -> Unit {
	
	override fun invoke(context: Context) {
		syncChatList.errorCallback(Exception(context.getString(R.string.chat_update_error)))
	}
	
}
