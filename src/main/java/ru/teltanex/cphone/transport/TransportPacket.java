/*
 * Holds the three type tags, the payload and the ttl of one packet, plus a creation time read from
 * System.currentTimeMillis when the object is built.
 */
package ru.teltanex.cphone.transport;

import ru.teltanex.cphone.channel.ChannelMessageType;

public class TransportPacket {

    private long createTimeStamp = System.currentTimeMillis();
    private TransportPacketType transportPacketType;
    private ChannelMessageType channelMessageType;
    private AppMessageType appMessageType;
    private byte[] data;
    private long ttl;

    /**
     * Arguments run app, channel, transport, the reverse of the wire order Protocol uses. The data
     * array is stored and returned as given, not copied.
     */
    public TransportPacket(AppMessageType appMessageType, ChannelMessageType channelMessageType, TransportPacketType transportPacketType, byte[] data, long ttl) {
        this.transportPacketType = transportPacketType;
        this.channelMessageType = channelMessageType;
        this.appMessageType = appMessageType;
        this.data = data;
        this.ttl = ttl;
    }

    public TransportPacketType getTransportPacketType() {
        return transportPacketType;
    }

    public ChannelMessageType getChannelMessageType() {
        return channelMessageType;
    }

    public byte[] getData() {
        return data;
    }

    public AppMessageType getAppMessageType() {
        return appMessageType;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public long getTtl() {
        return ttl;
    }
}
