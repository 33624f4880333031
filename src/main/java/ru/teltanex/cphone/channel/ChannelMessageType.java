/*
 * Channel-level message kinds; ClientChannel compares incoming type codes with their ordinals.
 */
package ru.teltanex.cphone.channel;

public enum ChannelMessageType {
    UNKNOWN,
    APPLICATION_MESSAGE,
    PING,
    PONG
}
