/*
 * Places a call to a number, then opens the matching call screen on the UI dispatcher.
 */
package com.bratabex.cphone.model

import com.bratabex.cphone.utils.UI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.callNumberAndLaunch(phone: CPhone, number:String, callType:Int) {
    phone.callNumber(number, callType)
    launch(UI) { phone.launchScreen() }
}
