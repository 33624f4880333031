/*
 * Gives PhoneHandler an open class to extend. It covers the call-session callbacks (handshake
 * start, accept and decline, session start and stop, frames), replies to online-status requests
 * and chat-not-found notices, all of which CPTransport passes on from the messaging client.
 */
package com.bratabex.cphone.transport

import ru.teltanex.cphone.app.messages.Message

open class BasePhoneHandler : PhoneHandler {
    override fun onSessionStop(chatId: String, message: Message) {
        TODO("not implemented")
    }

    override fun onOnlineResponse(onlineUsers: List<String>?) {
        TODO("not implemented")
    }

    override fun onSessionHandshakeAccept(
        chatId: String,
        audioParameters: String?,
        videoParameters: String?,
        message: Message
    ) {
        TODO("not implemented")
    }

    override fun onSessionStart(
        chatId: String,
        audioParameters: String?,
        videoParameters: String?,
        message: Message
    ) {
        TODO("not implemented")
    }

    override fun onSessionFrame(chatId: String, originator: String, frame: ByteArray) {
        TODO("not implemented")
    }

    /**
     * CPTransport takes originator from the received message's originator rather than from a
     * separate argument.
     */
    override fun onSessionHandshakeStart(
        chatId: String,
        audioParameters: String?,
        videoParameters: String?,
        originator: String?,
        message: Message
    ) {
        TODO("not implemented")
    }

    override fun onSessionHandshakeDecline(chatId: String, reason: String?, message: Message) {
        TODO("not implemented")
    }

    /**
     * CPTransport calls this right after ChatRepo.onChatNotFoundMessage, with the same chat id.
     */
    override fun onChatNotFoundMessage(chatId: String?) {
        TODO("not implemented")
    }
}
