/*
 * Resolves chat_update_no_response through the given Context, wraps it in an Exception and reports
 * it via syncChatList.errorCallback, so a missing reply is handled as an error.
 */
package com.bratabex.cphone.model

import android.content.Context
import com.bratabex.cphone.R
import kotlinx.coroutines.CoroutineScope

/**
 * Reports that the chat list update got no response.
 */
internal class SyncChatListNoResponseCallback(
	private val syncChatList: SyncChatListCoroutine,
	private val launchScope: CoroutineScope
) : (Context) -> Unit {
	
	override fun invoke(context: Context) {
		syncChatList.errorCallback(Exception(context.getString(R.string.chat_update_no_response)))
	}
	
}
