/*
 * Pairs a TransportPacket with an opaque queue object and a creation timestamp, all fixed at
 * construction. The timestamp arrives as a Long and is unboxed, so passing null throws
 * NullPointerException.
 */
package ru.teltanex.cphone.transport;

public class QueuedTransportPacket {

    private TransportPacket packet;
    private Object queueObject;
    private long packetCreateTimestamp;

    public QueuedTransportPacket(TransportPacket packet, Object queueObject, Long packetCreateTimestamp) {
        this.packet = packet;
        this.queueObject = queueObject;
        this.packetCreateTimestamp = packetCreateTimestamp;
    }

    public TransportPacket getPacket() {
        return packet;
    }

    public Object getQueueObject() {
        return queueObject;
    }

    public long getPacketCreateTimestamp() {
        return packetCreateTimestamp;
    }
}
