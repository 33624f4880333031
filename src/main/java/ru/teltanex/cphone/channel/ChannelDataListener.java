/*
 * Callback that receives application payloads from a ClientChannel.
 */
package ru.teltanex.cphone.channel;

public interface ChannelDataListener {
    public void channelDataReceived(ClientChannel channel, byte[] data);
}
