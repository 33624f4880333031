/*
 * Three kinds of text message: TEXT, CONTACT and SYNC.
 */
package ru.teltanex.cphone.appclient.messages;

public enum TextMessageType {

    TEXT, CONTACT, SYNC

}
