/*
 * Places a call by chat id, then opens the matching call screen on the UI dispatcher.
 */
package com.bratabex.cphone.model

import com.bratabex.cphone.utils.UI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.callChatAndLaunch(phone: CPhone, chatId:String, callType:Int) {
    phone.callChatId(chatId, callType)
    launch(UI) { phone.launchScreen() }
}
