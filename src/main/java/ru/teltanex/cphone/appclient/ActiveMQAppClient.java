/*
 * Extends AppClient with requests for invitations, background and foreground state, editing and
 * deleting messages, history and sync, contacts, client data and user search. injectIntoRxQueue
 * takes a MessageDto directly instead of sending anything.
 */
package ru.teltanex.cphone.appclient;

import ru.teltanex.cphone.appclient.messages.dto.MessageDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto;

public interface ActiveMQAppClient extends AppClient {

    String sendUserInvitationForExisted(String phone);

    String sendUserInvitation(String chatId, String phone, String name);

    String sendWentToBackground();

    String sendReturnedToForeground();

    String editTextMessage(String chatId, String messageId, String text);

    String deleteMessage(String chatId, String messageId);

    String requestHistory(String chatId);

    String sendSync(String chatId, String syncLastMessageId);

    String sendContact(String chatId, UserDto contact);

    String sendClientData(String chatId, String clientId);

    /**
     * exceptChatId is a varargs parameter, so callers may leave it out and the implementation then
     * receives an empty array.
     */
    String searchUsers(String query, String... exceptChatId);

    void injectIntoRxQueue(MessageDto dto);

}
