/*
 * Callback contract for incoming server-side messages. Every handler gets the sender's client id
 * and the whole Message, and the implementer reads the payload from it. The handlers cover session
 * frames and handshakes, text and file delivery, received and seen notifications, ping, online and
 * chat queries, and chat membership changes. Each method is abstract, so an implementation must
 * provide all of them, even the ones it ignores.
 */
package ru.teltanex.cphone.app;

import ru.teltanex.cphone.app.messages.Message;

public interface AppServerListener {
    void onSessionFrame(String clientId, Message message);

    void onSessionStart(String clientId, Message message);

    void onSessionStop(String clientId, Message message);

    void onSessionHandshakeStart(String clientId, Message message);

    void onSessionHandshakeAccept(String clientId, Message message);

    void onSessionHandshakeDecline(String clientId, Message message);

    void onTextMessageV1(String clientId, Message message);

    void onFileMessageV1(String clientId, Message message);

    /**
     * File data comes either as a single onFileMessageV1 message or as a header followed by
     * onFileMessagePart calls, so an implementation may need to handle both shapes.
     */
    void onFileMessageHeader(String clientId, Message message);

    void onFileMessagePart(String clientId, Message message);

    void onTextMessageReceivedNotification(String clientId, Message message);

    void onFileMessageReceivedNotification(String clientId, Message message);

    /**
     * This method has the same signature as onFileMessageReceivedNotification, so the two are told
     * apart only by which one the dispatcher calls.
     */
    void onFileMessageReceivedNotificationV2(String clientId, Message message);

    void onTextMessageSeenNotification(String clientId, Message message);

    void onFileMessageSeenNotification(String clientId, Message message);

    void onPingV1(String clientId, Message message);

    void onOnlineRequest(String clientId, Message message);

    void onChatRequest(String clientId, Message message);

    void onChatsRequest(String clientId, Message message);

    void onCreateChat(String clientId, Message message);

    void onChatRename(String clientId, Message message);

    /**
     * The method is named oInviteAccepted, and implementations must override it under exactly that
     * name.
     */
    void oInviteAccepted(String clientId, Message message);

    void onChatLeft(String clientId, Message message);

    void removeChat(String clientId, Message message);

    void onChatInvited(String clientId, Message message);

    void removeUsersFromChat(String clientId, Message message);

    void changeChatCustomFlag(String clientId, Message message);
}
