/*
 * Provides an AppClientListener in which every callback has an empty body, so the client can be
 * given a listener that ignores all events. The class is open and none of its overrides is final,
 * so a subclass can override only the callbacks it needs and keep the do-nothing behavior for the
 * rest. No state is kept and no call order is required, because no method reads or changes
 * anything.
 */
package ru.teltanex.cphone.appclient.messages

import ru.teltanex.cphone.app.ChatDTO
import ru.teltanex.cphone.app.messages.FileHeaderPayload
import ru.teltanex.cphone.app.messages.FilePartPayload
import ru.teltanex.cphone.app.messages.Message
import ru.teltanex.cphone.appclient.AppClientListener

/**
 * A subclass that overrides a callback need not call super, since each body here does nothing.
 */
open class FakeAppClientListener : AppClientListener {
    override fun onInviteAccepted(originator: String, chatId: String, message: Message) {
    }

    override fun onChatLeft(originator: String, chatId: String, message: Message) {
    }

    override fun onChatRemoved(
        chatId: String,
        chatName: String,
        originator: String,
        message: Message
    ) {
    }

    override fun onUserRemovedFromChat(
        userId: String,
        chatId: String,
        originator: String,
        message: Message
    ) {
    }

    override fun onUserOnlineAgain(userId: String, message: Message) {
    }

    override fun chatRenamed(message: Message) {
    }

    override fun onChatInvited2(originator: String, chatId: String, message: Message) {
    }

    /**
     * Both the list and the message may be null; this body never touches them, so an overriding
     * subclass must handle a null list itself.
     */
    override fun onChatsResponse(chatsDTO: MutableList<ChatDTO>?, message: Message?) {
    }

    override fun onChatResponse(chatInfo: ChatDTO, message: Message) {
    }

    override fun onOnlineResponse(onlineUsers: MutableList<String>?, message: Message?) {
    }

    override fun onChatNotFoundMessage(chatId: String?, message: Message?) {
    }

    /**
     * Both timeout values are discarded by this empty body.
     */
    override fun onPongV1(twoWayTimeout: Long, minimumTwoWayTimeout: Long) {
    }

    override fun onTextMessageSeenNotification(originator: String, originalId: String?, message: Message) {
    }

    override fun onReceivedTextMessageNotification(chatId: String?, message: Message?) {
    }

    override fun onReceivedFileMessageNotification(chatId: String?, message: Message?) {
    }

    override fun onReceivedFileMessageNotificationV2(chatId: String?, message: Message?) {
    }

    override fun onFileMessageSeenNotification(originator: String?, originalId: String?, message: Message?) {
    }

    override fun chatInvited(message: Message) {
    }

    override fun chatCreated(message: Message) {
    }

    override fun decryptError(originator: String?, chatId: String?, message: Message?) {
    }

    override fun publicKeyNotFound(originator: String?, chatId: String?, message: Message?) {
    }

    override fun onTextMessageV1(chatId: String?, originator: String, text: String, message: Message) {
    }

    override fun onYouMissedTheSession(
        originator: String,
        chatId: String,
        chatName: String,
        timestamp: Long,
        message: Message
    ) {
    }

    /**
     * onFileHeader has two overloads, one with only identifiers and one that also takes a
     * FileHeaderPayload; overriding one leaves calls to the other ignored.
     */
    override fun onFileHeader(chatId: String, originator: String, chainId: String) {
    }

    /**
     * The index-only and payload forms of onFilePart are separate overloads, so a subclass must
     * override the form the client actually calls.
     */
    override fun onFilePart(
        chatId: String,
        originator: String,
        chainId: String,
        partIndex: Int
    ) {
    }

    override fun onFileHeader(
        chatId: String,
        originator: String,
        chainId: String,
        fileHeaderPayload: FileHeaderPayload
    ) {
    }

    override fun onFilePart(
        chatId: String,
        originator: String,
        chainId: String,
        filePartPayload: FilePartPayload
    ) {
    }

    /**
     * Every parameter is nullable, including the file data, so an override must check each one
     * before use.
     */
    override fun onFileMessageV1(chatId: String?, originator: String?, fileName: String?, data: ByteArray?, message: Message?) {
    }


    /**
     * The session handshake and session callbacks below also do nothing; their audio and video
     * parameter strings may be null.
     */
    override fun onSessionHandshakeStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
    }

    override fun onSessionHandshakeAccept(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
    }

    override fun onSessionHandshakeDecline(chatId: String, reason: String, message: Message) {
    }

    override fun onSessionStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) {
    }

    /**
     * The frame array is accepted and dropped without being read.
     */
    override fun onSessionFrame(chatId: String, frame: ByteArray, message: Message) {
    }

    override fun onSessionStop(chatId: String, message: Message) {
    }
}
