/*
 * Callback that receives both message types and the payload bytes of incoming data.
 */
package ru.teltanex.cphone.transport;

import ru.teltanex.cphone.channel.ChannelMessageType;

public interface TransportDataListener {

    void lineDataReceived(AppMessageType appType, ChannelMessageType channelType, byte[] data);
}
