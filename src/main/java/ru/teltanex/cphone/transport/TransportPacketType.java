/*
 * Protocol sends these ordinals on the wire, so reordering the constants changes the protocol.
 */
package ru.teltanex.cphone.transport;

public enum TransportPacketType {

    APPLICATION,
    HEART_BEAT,
    PING,
    PONG;
}
