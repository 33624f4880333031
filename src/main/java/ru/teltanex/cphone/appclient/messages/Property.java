/*
 * Names the message header properties. Each constant carries a header name, formed by swapping
 * underscores in its name for hyphens (CHAT_ID → "CHAT-ID", FIREBASE_TOKEN → "FIREBASE-TOKEN"),
 * and the Java type its value is expected to have. ActiveMQMessageType lists these per message
 * kind. TransportMessage reads four of them to find a message's action.
 */
package ru.teltanex.cphone.appclient.messages;

public enum Property {

    CHAT_ID(String.class), USER_ID(String.class), MESSAGE_ID(String.class), DATE(Long.class),
    CHAIN_ID(String.class), FILE_NAME(String.class), FILE_SIZE(Long.class), OFFSET(Long.class),
    PARTS_COUNT(Integer.class), PART_INDEX(Integer.class), MIME_TYPE(String.class),
    DATA_TYPE(String.class), KEY(String.class), VERSION(String.class), EXT_INFO(String.class),
    SEARCH_CLAUSE(String.class), USERS(String.class), FIRST_NAME(String.class), LAST_NAME(String.class),
    PHONE(String.class), MESSAGE_CODE(Integer.class), ERROR_CODE(Integer.class), TYPE(String.class),
    FIREBASE_TOKEN(String.class), CLIENT_VERSION(String.class), CLIENT_PLATFORM(String.class),
    SERVER_TIMESTAMP(Long.class),
    TARGET_USER_ID(String.class), COMMAND(String.class), NOTIFICATION_TYPE(String.class),
    MESSAGE_TYPE(String.class), RESPONSE(String.class), SENDER(String.class)
    ;

    public final String property;
    public final Class<?> type;

    /**
     * Computed per constant from name(), so renaming a constant changes the header name used on
     * the wire.
     */
    Property(Class<?> type) {
        property = name().replace("_", "-");
        this.type = type;
    }

}
