/*
 * Signals success by calling syncChatList.success(). The Context argument is ignored, so invoke
 * reads no resources.
 */
package com.bratabex.cphone.model

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/**
 * Reports a successful chat list update.
 */
internal class SyncChatListSuccessCallback(
	private val syncChatList: SyncChatListCoroutine,
	private val launchScope: CoroutineScope
) : (Context) -> Unit {
	
	override fun invoke(context: Context) {
		syncChatList.success()
	}
	
}
