/*
 * Used in two ways: created empty and filled through the setters, or rebuilt from a MessageDto.
 * When rebuilt from a message, the id, name, originator (as owner), other parameters and members
 * are taken over. The members' user records and the last activity time have no source in a
 * message, so they stay null and must be set afterwards.
 */
package ru.teltanex.cphone.appclient.messages.dto.json;

import java.util.List;
import java.util.Map;

import ru.teltanex.cphone.appclient.messages.dto.MessageDto;

/**
 * JSON payload describing one chat: its id, name, owner, members, extended parameters (such as
 * "isPrivate"), the members' user records and the time of its last activity.
 */
public class ChatDto implements JsonDto {
    private String chatId;
    private String chatName;
    private String owner;
    private String[] members;
    private Map<String, String> extendedParameters;
    private List<UserDto> membersData;
    private Long lastActivity;

    /**
     * Needed to create an empty instance that the setters then fill.
     */
    public ChatDto() {
    }

    /**
     * Builds the chat payload back from a message; it mirrors MessageDto.setChatDto.
     */
    public ChatDto(MessageDto msg) {
        this.setChatId(msg.getChatId());
        this.setChatName(msg.getName());
        this.setOwner(msg.getOriginator());
        // The map reference returned by the message is stored as is; no copy is made here.
        this.setExtendedParameters(msg.getOtherParameters());
        // Members stay null when the message has none; otherwise toArray builds a new array, so
        // later changes to the message's collection do not reach this object.
        if (msg.getMembers() != null) {
            this.setMembers(msg.getMembers().toArray(new String[0]));
        }
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String[] getMembers() {
        return members;
    }

    public void setMembers(String[] members) {
        this.members = members;
    }

    public Map<String, String> getExtendedParameters() {
        return extendedParameters;
    }

    public void setExtendedParameters(Map<String, String> extendedParameters) {
        this.extendedParameters = extendedParameters;
    }

    public List<UserDto> getMembersData() {
        return membersData;
    }

    public void setMembersData(List<UserDto> membersData) {
        this.membersData = membersData;
    }

    public Long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(Long lastActivity) {
        this.lastActivity = lastActivity;
    }
}
