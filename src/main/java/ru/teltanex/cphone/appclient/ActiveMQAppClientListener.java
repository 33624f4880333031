/*
 * Extends AppClientListener with callbacks for special messages, server time, history requests,
 * chat changes, user search results, invitation results, file headers and message deletion.
 */
package ru.teltanex.cphone.appclient;

import java.util.List;

import ru.teltanex.cphone.appclient.messages.dto.MessageDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserInvitationDto;

public interface ActiveMQAppClientListener extends AppClientListener {

    void onSpecialMessage(String chatId, int type);

    void onServerData(long servertime);

    void onChatHistoryRequest(String chatId, String clientId);

    void onChatChanged(MessageDto dto);

    void onSearchUsersResult(List<UserDto> dto, String text);

    void onUserInvitationResult(UserInvitationDto activeMQResult, int result, String message);

    /**
     * fileSize is a boxed Long, so implementations must handle null.
     */
    void onFileHeader(String chatId, String fileId, String fileName, Long fileSize);

    void onDeleteMessage(String chatId, String senderId, String messageId);

}
