/*
 * Callbacks that take a user id string on connect and disconnect.
 */
package ru.teltanex.cphone.channel;

public interface UsersListener {
    void userConnected(String userId);
    void userDisconnected(String userId);
}
