/*
 * Two queues, high-priority and main. Each is read by peeking a QueuedTransportPacket and then
 * removing it by passing that same wrapper back.
 */
package ru.teltanex.cphone.transport;

public interface TransportPacketsQueue {

    QueuedTransportPacket peekNextPacketFromHiPriorityQueue();

    QueuedTransportPacket peekNextPacketFromMainQueue();

    void removeFromHiPriorityQueue(QueuedTransportPacket packet);

    void removeFromMainQueue(QueuedTransportPacket packet);

    void putPacketToHiPriorityQueue(TransportPacket packet);

    void putPacketToMainQueue(TransportPacket packet);
}
