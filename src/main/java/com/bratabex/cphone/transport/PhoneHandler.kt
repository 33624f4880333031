/*
 * Callbacks for incoming call-session events, each keyed by chatId: handshake start, accept or
 * decline, session start and stop, and media frames.
 */
package com.bratabex.cphone.transport

import ru.teltanex.cphone.app.messages.Message

interface PhoneHandler {
    fun onSessionFrame(chatId: String, originator: String, frame: ByteArray)
    fun onSessionHandshakeAccept(
        chatId: String,
        audioParameters: String?,
        videoParameters: String?,
        message: Message
    )
    fun onSessionHandshakeDecline(
        chatId: String,
        reason: String?,
        message: Message
    )
    fun onSessionHandshakeStart(
        chatId: String,
        audioParameters: String?,
        videoParameters: String?,
        originator: String?,
        message: Message
    )
    fun onSessionStart(
        chatId: String,
        audioParameters: String?,
        videoParameters: String?,
        message: Message
    )
    fun onSessionStop(chatId: String, message: Message)
    /**
     * Also receives the list of online users, which may be null, and a notice that a chat was not
     * found.
     */
    fun onOnlineResponse(onlineUsers: List<String>?)
    fun onChatNotFoundMessage(chatId: String?)
}
