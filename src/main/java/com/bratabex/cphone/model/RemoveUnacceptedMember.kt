package com.bratabex.cphone.model

import com.bratabex.cphone.entity.CPChat
import com.bratabex.cphone.utils.delay
import java.util.concurrent.TimeUnit

// Removes an invited number from the group if it has not become active within the accept timeout.
suspend fun CPhone.removeUnacceptedMember(chat: CPChat, number:String, chatId:String) {
    // Gives the invitee ACCEPT_TIMEOUT milliseconds to join before checking membership.
    delay(ACCEPT_TIMEOUT, TimeUnit.MILLISECONDS)
    val aum = activeMembers
    // A null member list skips removal, so nobody is dropped when membership is unknown.
    if (aum != null && !aum.contains(number)) {
        removeGroupMember(chatId, number)
        (chatModel.get() as IChatModel).removeUsersFromChat(listOf(number), chatId)
    }
}
