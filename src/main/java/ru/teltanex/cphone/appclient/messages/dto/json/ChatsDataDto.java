/*
 * Holds an array of chats parsed from JSON; MessageDto.setChatsDataDto turns each entry into a
 * ChatDTO.
 */
package ru.teltanex.cphone.appclient.messages.dto.json;

public class ChatsDataDto implements JsonDto {
    private ChatDto[] chatsData;

    public ChatDto[] getChatsData() {
        return chatsData;
    }

    public void setChatsData(ChatDto[] chatsData) {
        this.chatsData = chatsData;
    }
}
