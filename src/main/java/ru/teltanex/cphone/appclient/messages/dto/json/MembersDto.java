/*
 * Holds logins as an array. The message-based constructor copies the members collection into a new
 * array, and leaves the field null when the message has no members.
 */
package ru.teltanex.cphone.appclient.messages.dto.json;

import ru.teltanex.cphone.appclient.messages.dto.MessageDto;

/**
 * JSON payload carrying a list of user logins.
 */
public class MembersDto implements JsonDto {
    private String[] members;

    public MembersDto() {
    }

    public MembersDto(MessageDto msg) {
        if (msg.getMembers() != null) {
            this.setMembers(msg.getMembers().toArray(new String[0]));
        }
    }

    public String[] getMembers() {
        return members;
    }

    public void setMembers(String[] members) {
        this.members = members;
    }
}
