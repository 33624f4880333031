/*
 * Callbacks the client raises for incoming traffic. Most of them pass extracted fields together
 * with the original Message as raw, so an implementer can read anything not broken out. The
 * callbacks cover session frames and handshakes, chat membership events, text and file content,
 * received and seen notifications, ping replies, error cases, and online and chat query results.
 * Implementations must supply every method, including both overloads of onFileHeader and
 * onFilePart.
 */
package ru.teltanex.cphone.appclient;

import java.util.List;

import ru.teltanex.cphone.app.ChatDTO;
import ru.teltanex.cphone.app.messages.FileHeaderPayload;
import ru.teltanex.cphone.app.messages.FilePartPayload;
import ru.teltanex.cphone.app.messages.Message;

public interface AppClientListener {

    void onSessionFrame(String chatId, byte[] content, Message raw);

    void onSessionStart(String chatId, String nextBaseMessageId, String clientSessionId, Message raw);

    void onSessionStop(String chatId, Message raw);

    /**
     * Besides the String ids, this callback carries a separate long id.
     */
    void onYouMissedTheSession(String chatId, String sessionId, String myLastSeenMessageId, long id, Message raw);

    void onSessionHandshakeStart(String chatId, String clientSessionId, String token, Message raw);

    void onSessionHandshakeAccept(String chatId, String clientSessionId, String token, Message raw);

    void onSessionHandshakeDecline(String chatId, String clientSessionId, Message raw);

    void onChatLeft(String chatId, String clientId, Message raw);

    void onChatRemoved(String chatId, String clientId, String messageId, Message raw);

    void onChatInvited2(String chatId, String clientId, Message raw);

    void onInviteAccepted(String chatId, String clientId, Message raw);

    void onUserRemovedFromChat(String chatId, String clientId, String userId, Message raw);

    void onTextMessageV1(String chatId, String clientId, String content, Message raw);

    /**
     * This overload receives only names and ids. The overload below also passes a
     * FileHeaderPayload, so a listener has to handle both if either may be called.
     */
    void onFileHeader(String clientId, String fileName, String chainFileId);

    void onFileHeader(String senderId, String chainId, String fileName, FileHeaderPayload payload);

    /**
     * As with onFileHeader, one onFilePart overload gives only the part number, and the other
     * gives the whole FilePartPayload.
     */
    void onFilePart(String senderId, String chainId, String fileName, int partNo);

    void onFilePart(String senderId, String chainId, String fileName, FilePartPayload payload);

    void onReceivedTextMessageNotification(String clientId, Message raw);

    void onReceivedFileMessageNotification(String clientId, Message raw);

    void onReceivedFileMessageNotificationV2(String clientId, Message raw);

    /**
     * Text seen notifications identify the chat participant by clientId, while
     * onFileMessageSeenNotification below takes a chatId in the same position.
     */
    void onTextMessageSeenNotification(String clientId, String messageId, Message raw);

    void onFileMessageV1(String chatId, String clientId, String fileName, byte[] content, Message raw);

    /**
     * This is one of the few callbacks without a raw Message. It receives only two long values.
     */
    void onPongV1(long timeSent, long currentTimeMillis);

    void onFileMessageSeenNotification(String chatId, String messageId, Message raw);

    /**
     * publicKeyNotFound and decryptError take clientId before chatId, which is the reverse of most
     * callbacks here, so arguments are easy to swap by mistake.
     */
    void publicKeyNotFound(String clientId, String chatId, Message raw);

    void decryptError(String clientId, String chatId, Message raw);

    void onChatNotFoundMessage(String chatId, Message raw);

    void onOnlineResponse(List<String> online, Message raw);

    void onChatResponse(ChatDTO chat, Message raw);

    void onChatsResponse(List<ChatDTO> chats, Message raw);

    void chatCreated(Message raw);

    void chatInvited(Message raw);

    void chatRenamed(Message raw);

    void onUserOnlineAgain(String chatId, Message raw);

}
