/*
 * Holds a chat id, audio and video parameter strings and a replaceable message; print writes
 * everything except the message to standard output.
 */
package com.bratabex.cphone.model

import ru.teltanex.cphone.app.messages.Message

data class Handshake(
        val chatId: String?,
        val audioParameters: String?,
        val videoParameters: String?,
        var message: Message?
) {
        fun print() {
                println("Handshake(chatId:$chatId, audioParameters: $audioParameters, videoParameters: $videoParameters)")
        }
}
