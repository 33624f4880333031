/*
 * The outgoing side of the client: start and shutdown, ping timing, session handshake and control,
 * text and file sending, notifications, and chat management. start reports connection failure
 * through IOException and refused access through AccessDeniedException. Many operations come in
 * two overloads, one with and one without a timeout argument. Methods returning String give the
 * caller a value for the request; the void ones return nothing. Large files go through a
 * FileSplitter rather than a single byte array.
 */
package ru.teltanex.cphone.appclient;

import java.io.IOException;
import java.util.List;

import ru.teltanex.cphone.transport.AccessDeniedException;

public interface AppClient {

    void start() throws IOException, AccessDeniedException;

    void shutdown();

    long getMinimumPingTwoWayTimeout();

    long getLastPingTwoWayTimeout();

    String sessionHandshakeAccept(String chatId, String senderId, String mySecret, long timeout);

    /**
     * This decline overload takes a senderId and a timeout. The overload without a timeout takes a
     * token instead, so the two are not simply timeout variants of each other.
     */
    String sessionHandshakeDecline(String chatId, String senderId, long timeout);

    String sessionHandshakeStart(String chatId, String token, String authCode, long timeout);

    String sessionHandshakeAccept(String chatId, String senderId, String mySecret);

    String sessionHandshakeDecline(String chatId, String token);

    String sendFileMessage(String chatId, String fileName, byte[] content);

    /**
     * Unlike the byte-array overload, this one returns nothing and throws IOException, which
     * matches FileSplitter.getPartContent being able to throw it.
     */
    void sendFileMessage(String senderId, FileSplitter fileSplitter) throws IOException;

    void sendFileMessageReceivedNotificationV2(String chatId, String replyToId);

    void sendFileMessageSeenNotification(String chatId, String replyToId);

    void sessionFrame(String chatId, byte[] content);

    String sessionHandshakeStart(String chatId, String token, String authCode);

    String sessionStart(String chatId, String nextBaseMessageId, String clientSessionId);

    String sessionStop(String chatId);

    String sessionStop(String chatId, long timeout);

    String sendTextMessage(String chatId, String text);

    String sessionStart(String chatId, String nextBaseMessageId, String clientSessionId, long timeout);

    void sendTextMessageSeenNotification(String chatId, String seenByMe);

    /**
     * switchToSimpleMode and switchToSessionMode change the client's mode without arguments or a
     * result.
     */
    void switchToSimpleMode();

    void switchToSessionMode();

    String sendPing();

    void sendOnlineRequest(List<String> list);

    void sendChatRequest(String chatId);

    void sendChatsRequest();

    String createChat(String chatName, List<String> users);

    String createChat(List<String> usersToInvite);

    String createChat(String chatName, List<String> chatUsers, boolean isCustomChat);

    void exitChat(String chatId);

    void invite(String chatId, List<String> usersToInvite);

    void removeUsersFromChat(List<String> users, String chatId);

    void changeChatCustomFlag(String chatId, boolean isCustomChat);

    String renameChat(String chatId, String newName);

    void acceptInvitation(String invitationId);

    void removeChat(String chatId);

    /**
     * isConnectionActive and hasLoginFailed let callers poll the client's state.
     */
    boolean isConnectionActive();

    boolean hasLoginFailed();
}
