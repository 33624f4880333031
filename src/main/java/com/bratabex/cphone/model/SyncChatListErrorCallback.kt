/*
 * Wraps the localized chat_update_error text from the given Context in an Exception and hands it
 * to the sync coroutine's errorCallback.
 */
package com.bratabex.cphone.model

import android.content.Context
import com.bratabex.cphone.R

/**
 * Reports a chat list update error.
 */
internal class SyncChatListErrorCallback(
	private val syncChatList: SyncChatListCoroutine
) : (Context) -> Unit {
	
	override fun invoke(context: Context) {
		syncChatList.errorCallback(Exception(context.getString(R.string.chat_update_error)))
	}
	
}
