/*
 * The three payload kinds an ActiveMQMessageType constant can carry.
 */
package ru.teltanex.cphone.appclient.messages;

public enum MessageType {

    META_MESSAGE, BYTE_MESSAGE, TEXT_MESSAGE;

}
