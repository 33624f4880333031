/*
 * Tags a socket by direction as INCOMING or OUTCOMING.
 */
package ru.teltanex.cphone.transport;

public enum SocketType {

    INCOMING,
    OUTCOMING;
}
