/*
 * Lists transferable data kinds, each with a hyphenated property name, e.g. AUDIO_MESSAGE →
 * "AUDIO-MESSAGE". valueOfProperty returns null for an unknown value.
 */
package ru.teltanex.cphone.appclient.messages;

public enum DataType {

    FILE, AUDIO_MESSAGE, HISTORY;

    public String property = name().replace("_", "-");

    public static DataType valueOfProperty(String value) {
        for (DataType type: DataType.values()) {
            if (type.property.equals(value))
                return type;
        }
        return null;
    }

}
