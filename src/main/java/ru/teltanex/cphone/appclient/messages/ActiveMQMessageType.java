/*
 * Describes each application message kind: the action string it carries on the wire, its payload
 * kind, the header properties it uses and, for JSON payloads, the DTO class. The constructor a
 * constant uses fixes its payload kind. Passing a DTO class gives TEXT_MESSAGE, passing only
 * properties gives META_MESSAGE, and passing a MessageType uses that type with no DTO.
 * getValueByAction turns a received action back into a constant, and getOldType maps a constant
 * onto AppMessageType.
 */
package ru.teltanex.cphone.appclient.messages;

import ru.teltanex.cphone.appclient.messages.dto.json.ChatDto;
import ru.teltanex.cphone.appclient.messages.dto.json.ChatsDataDto;
import ru.teltanex.cphone.appclient.messages.dto.json.JsonDto;
import ru.teltanex.cphone.appclient.messages.dto.json.MeetingInfoDto;
import ru.teltanex.cphone.appclient.messages.dto.json.MembersDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserInvitationDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserStatusesDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UsersDataDto;
import ru.teltanex.cphone.transport.AppMessageType;

public enum ActiveMQMessageType {

    /**
     * Uses the no-argument constructor, so its action is its own name and it carries no
     * properties.
     */
    UNKNOWN_MESSAGE_TYPE,

    PING_MESSAGE_V1("PING", Property.KEY),
    /**
     * Shares the action "SET-CHAT-PARAMETERS" with CHAT_RENAME_V1. Because it is declared first,
     * getValueByAction returns this constant for that action.
     */
    CHANGE_CHAT_CUSTOM_FLAG_V1("SET-CHAT-PARAMETERS", ChatDto.class, Property.CHAT_ID),
    CREATE_CHAT_V1("CREATE-CHAT", ChatDto.class),
    CHAT_RENAME_V1("SET-CHAT-PARAMETERS", ChatDto.class, Property.CHAT_ID),
    CHAT_INVITE_V1("INVITE-TO-CHAT", MembersDto.class, Property.CHAT_ID),

    TEXT_MESSAGE_SEEN_V1("MESSAGE-SEEN", Property.CHAT_ID, Property.USER_ID, Property.MESSAGE_ID),
    /**
     * Same action as TEXT_MESSAGE_SEEN_V1, so a lookup by action never yields this constant.
     */
    FILE_MESSAGE_SEEN_V1("MESSAGE-SEEN", Property.CHAT_ID, Property.USER_ID, Property.MESSAGE_ID),

    /**
     * With only an action string, the (String, Property...) constructor is chosen, giving
     * META_MESSAGE and no properties.
     */
    CHATS_REQUEST_V1("GET-MY-CHATS"),
    CHAT_REQUEST_V1("GET-CHAT-DATA", Property.CHAT_ID),
    ONLINE_REQUEST_V1("GET-USERS-STATUS", MembersDto.class),

    ACCEPT_INVITE_V1("ACCEPT-INVITE-TO-CHAT", Property.CHAT_ID),
    CHAT_LEFT_V1("EXIT-FROM-CHAT", Property.CHAT_ID),
    REMOVE_CHAT_V1("REMOVE-CHAT", Property.CHAT_ID),

    GET_MEETING_SERVICE_INFO_V1("GET-MEETING-SERVICE-INFO", Property.CHAT_ID),
    SEARCH_USERS_V1("SEARCH-USERS", Property.SEARCH_CLAUSE, Property.USERS),
    REMOVE_USERS_FROM_CHAT_V1("REMOVE-MEMBERS-FROM-CHAT", MembersDto.class, Property.CHAT_ID),
    INVITE_USER_V1("INVITE-USER", Property.FIRST_NAME, Property.LAST_NAME, Property.PHONE),
    REINVITE_USER_V1("REINVITE-USER", Property.USER_ID),

    CLIENT_DATA_V2("CLIENT-DATA", Property.FIREBASE_TOKEN, Property.CLIENT_VERSION, Property.CLIENT_PLATFORM),

    WENT_TO_BACKGROUND_V2("WENT-TO-BACKGROUND"),
    RETURNED_TO_FOREGROUND_V2("RETURNED-TO-FOREGROUND"),

    TEXT_MESSAGE_V1("MESSAGE",
            MessageType.BYTE_MESSAGE,
            Property.CHAT_ID, Property.USER_ID, Property.MESSAGE_ID, Property.DATE, Property.TYPE, Property.KEY),
    /**
     * Declared before TEXT_MESSAGE_RECEIVED_V1 with the same action, so a lookup of
     * "MESSAGE-RECEIVED" returns this constant.
     */
    FILE_MESSAGE_RECEIVED_V2("MESSAGE-RECEIVED",
            Property.CHAT_ID, Property.USER_ID, Property.MESSAGE_ID),
    TEXT_MESSAGE_RECEIVED_V1("MESSAGE-RECEIVED",
            Property.CHAT_ID, Property.USER_ID, Property.MESSAGE_ID),

    SESSION_HANDSHAKE_START_V1("MEETING-HANDSHAKE-START",
            MeetingInfoDto.class, Property.USER_ID, Property.CHAT_ID, Property.KEY),
    SESSION_HANDSHAKE_ACCEPT_V1("MEETING-HANDSHAKE-ACCEPT",
            MeetingInfoDto.class, Property.USER_ID, Property.CHAT_ID, Property.KEY),
    SESSION_HANDSHAKE_DECLINE_V1("MEETING-HANDSHAKE-DECLINE",
            Property.USER_ID, Property.CHAT_ID, Property.EXT_INFO),
    SESSION_START_V1("SESSION-START",
            MeetingInfoDto.class, Property.USER_ID, Property.CHAT_ID),
    SESSION_STOP_V1("SESSION-EXIT", Property.USER_ID, Property.CHAT_ID),
    SESSION_FRAME_V1("SESSION-FRAME",
            MessageType.BYTE_MESSAGE,
            Property.SENDER, Property.CHAT_ID),

    FILE_MESSAGE_V2_HEADER("FILE-HEADER",
            MessageType.BYTE_MESSAGE,
            Property.CHAT_ID, Property.USER_ID, Property.MESSAGE_ID, Property.DATE, Property.CHAIN_ID,
            Property.MIME_TYPE, Property.DATA_TYPE, Property.FILE_NAME, Property.FILE_SIZE, Property.PARTS_COUNT,
            Property.VERSION, Property.KEY),
    FILE_MESSAGE_V2_PART("FILE-PART",
            MessageType.BYTE_MESSAGE,
            Property.CHAT_ID, Property.USER_ID, Property.MESSAGE_ID, Property.DATE, Property.CHAIN_ID,
            Property.PART_INDEX, Property.OFFSET, Property.VERSION, Property.KEY),

    /**
     * The payload type is given explicitly as TEXT_MESSAGE, so unlike the DTO constructor
     * targetJson stays null.
     */
    SPECIAL_MESSAGE(
            "SPECIAL-MESSAGE",
            MessageType.TEXT_MESSAGE,
            Property.SENDER, Property.MESSAGE_CODE),

    DELETE_MESSAGE("DELETE-MESSAGE", Property.MESSAGE_ID, Property.CHAT_ID, Property.USER_ID),
    GET_HISTORY("GET-HISTORY", Property.CHAT_ID, Property.USER_ID),

    /**
     * Shares "SEARCH-USERS" with SEARCH_USERS_V1, which is declared earlier and wins any lookup by
     * action.
     */
    SEARCH_USERS_RESPONSE_V1("SEARCH-USERS", UsersDataDto.class, Property.MESSAGE_ID),
    PONG_MESSAGE_V1("PONG", Property.MESSAGE_ID),
    CHAT_CREATED_V1("CHAT-CREATED", ChatDto.class, Property.MESSAGE_ID),
    CHAT_INVITED_V2("CHAT-INVITED", ChatDto.class, Property.USER_ID, Property.CHAT_ID),
    CHATS_RESPONSE_V1("CHATS-DATA", ChatsDataDto.class),
    CHAT_RESPONSE_V1("CHAT-DATA", ChatDto.class),
    INVITE_ACCEPTED_V1("INVITE-ACCEPTED", ChatDto.class , Property.CHAT_ID, Property.USER_ID),
    ONLINE_RESPONSE_V1("USERS-STATUS", UserStatusesDto.class),
    ON_CHAT_PARAMS_CHANGE("CHAT-PARAMETERS-CHANGED", ChatDto.class , Property.CHAT_ID),
    CHAT_REMOVED_V1("CHAT-REMOVED", Property.CHAT_ID),
    USER_REMOVED_FROM_CHAT_V1("USER-REMOVED-FROM-CHAT", MembersDto.class, Property.CHAT_ID, Property.USER_ID),
    USER_LEFT_CHAT("USER-LEFT-CHAT", Property.CHAT_ID, Property.USER_ID),

    YOU_MISSED_THE_SESSION_V1("MEETING-MISSED", Property.CHAT_ID),

    USER_ONLINE_V1("USER-ONLINE", Property.USER_ID),

    NEW_USER_PREPARED_V1("NEW-USER-PREPARED", UserInvitationDto.class, Property.MESSAGE_ID),
    NEW_USER_PREPARED_ERROR_V1("NEW-USER-PREPARE-ERROR", MessageType.TEXT_MESSAGE, Property.MESSAGE_ID, Property.ERROR_CODE),
    OLD_USER_PREPARED_V1("OLD-USER-PREPARED", UserInvitationDto.class, Property.MESSAGE_ID),

    MEETING_SERVICE_INFO_V1("MEETING-SERVICE-INFO", MeetingInfoDto.class),
    SERVER_DATA_V1("SERVER-DATA", Property.SERVER_TIMESTAMP),;

    public final String action;
    public final MessageType messageType;
    public final Property[] properties;
    /**
     * Null for every constant built without a DTO class.
     */
    public final Class<? extends JsonDto> targetJson;

    /**
     * Picked whenever the second argument is a DTO class. The payload is then always TEXT_MESSAGE.
     */
    ActiveMQMessageType(String action, Class<? extends JsonDto> targetJson, Property... properties) {
        this.action = action;
        this.messageType = MessageType.TEXT_MESSAGE;
        this.targetJson = targetJson;
        this.properties = properties;
    }

    ActiveMQMessageType(String action, MessageType messageType, Property... properties) {
        this.action = action;
        this.messageType = messageType;
        this.properties = properties;
        targetJson = null;
    }

    /**
     * Picked when only properties follow the action, giving META_MESSAGE.
     */
    ActiveMQMessageType(String action, Property... properties) {
        this.action = action;
        this.messageType = MessageType.META_MESSAGE;
        this.properties = properties;
        targetJson = null;
    }

    ActiveMQMessageType() {
        this.action = "UNKNOWN_MESSAGE_TYPE";
        this.messageType = MessageType.META_MESSAGE;
        this.properties = new Property[]{};
        targetJson = null;
    }

    /**
     * Compares by identity. With no arguments the loop never runs and the result is false.
     */
    public boolean isOneOf(ActiveMQMessageType... types) {
        for (ActiveMQMessageType type: types)
            if (type == this)
                return true;
        return false;
    }

    /**
     * A linear scan in declaration order that returns the first constant whose action matches, so
     * reordering constants that share an action changes the result. Returns null when nothing
     * matches, including for a null actionName.
     */
    public static ActiveMQMessageType getValueByAction(String actionName) {
        for (ActiveMQMessageType type: ActiveMQMessageType.values())
            if (type.action != null && type.action.equals(actionName))
                return type;
        return null;
    }

    // Maps to the legacy transport type; null when there is no counterpart.
    public AppMessageType getOldType() {
        // Types whose name has no AppMessageType constant make valueOf throw, and the catch turns
        // that into null.
        try {
            switch (this) {
                // Both of these map to CHAT_RENAME_V1, and both invite cases below map to
                // INVITE_ACCEPTED_V1, because name-based lookup would not give these results.
                case USER_REMOVED_FROM_CHAT_V1:
                case ON_CHAT_PARAMS_CHANGE:
                    return AppMessageType.CHAT_RENAME_V1;
                case ACCEPT_INVITE_V1:
                    return AppMessageType.INVITE_ACCEPTED_V1;
                case INVITE_ACCEPTED_V1:
                    return AppMessageType.INVITE_ACCEPTED_V1;
                default:
                    return AppMessageType.valueOf(name());
            }
        }
        catch (Throwable ignored) {}
        return null;
    }

}
