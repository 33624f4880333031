/*
 * Thread that sends queued packets to the server over one connection and reconnects when it drops.
 * On each pass it sends a ping if more than 400 ms have passed, then tries one high-priority
 * packet. Only if none was sent does it try one main-queue packet. A packet leaves its queue only
 * after it has been sent and, where required, confirmed. The queue and both locks are shared with
 * the channel's other outgoing lines, and tryLock lets a line skip a queue another line is serving
 * instead of blocking on it.
 */
package ru.teltanex.cphone.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientOutcomingTransportLine extends ClientTransportLine {
    private static Logger LOG = LoggerFactory.getLogger(ClientOutcomingTransportLine.class);

    /**
     * Volatile because the mode switches are called from threads other than this line's run loop.
     */
    private volatile boolean sessionMode;
    private TransportPacketsQueue queue;
    private Lock mainQueueLock;
    private Lock framesQueueLock;
    /**
     * Set at construction, so the first ping waits until 400 ms have passed since the line was
     * created.
     */
    private long lastHeartPing;

    public ClientOutcomingTransportLine(InetAddress address, int port, int connectTimeout, int soTimeout,
                                        ClientSocketInterceptor clientSocketInterceptor, TransportPacketsQueue queue,
                                        Lock mainQueueLock, Lock framesQueueLock) {
        super("ClientOutcomingTransportLine[" + address + "]", address, port, connectTimeout,
                soTimeout < 200 ? 200 : soTimeout, clientSocketInterceptor);
        this.queue = queue;
        this.mainQueueLock = mainQueueLock;
        this.framesQueueLock = framesQueueLock;
        this.lastHeartPing = System.currentTimeMillis();
    }

    @Override
    public void run() {
        while (!terminated) {
            try {
                checkConnect();

                if (isActive()) {
                    try {
                        heartPing();
                        boolean sentFrame = false;
                        // If another line holds this lock it is serving the high-priority queue,
                        // so this pass goes on to the main queue.
                        if (framesQueueLock.tryLock()) {
                            try {
                                QueuedTransportPacket frame = queue.peekNextPacketFromHiPriorityQueue();
                                if (frame != null && frame.getPacket() != null) {
                                    Protocol.sendPacket(frame.getPacket(), dos, socket);
                                    // Session frames are sent without waiting for a confirmation,
                                    // matching the incoming side, which does not confirm them.
                                    if (frame.getPacket().getAppMessageType() != AppMessageType.SESSION_FRAME_V1) {
                                        Protocol.receiveConfirmation(dis, frame.getPacket().getAppMessageType().toString());
                                    }
                                    LOG.info("Transport frame packet {} sent to {}", frame.getPacket().getAppMessageType(), getRemoteAddress());
                                    sentFrame = true;
                                    // Removed only after a successful send, so on IOException the
                                    // frame stays at the head of the queue for this or another
                                    // line to send again.
                                    queue.removeFromHiPriorityQueue(frame);
                                }
                            } finally {
                                framesQueueLock.unlock();
                            }
                        }
                        // At most one packet per pass: a sent frame skips the main queue until the
                        // next pass, which gives high-priority packets precedence.
                        if (!sentFrame) {
                            if (mainQueueLock.tryLock()) {
                                try {
                                    QueuedTransportPacket packet = queue.peekNextPacketFromMainQueue();
                                    if (packet != null && packet.getPacket() != null) {
                                        Protocol.sendPacket(packet.getPacket(), dos, socket);
                                        Protocol.receiveConfirmation(dis, packet.getPacket().getAppMessageType().toString());
                                        queue.removeFromMainQueue(packet);
                                        LOG.info("Transport packet {} sent to {}", packet.getPacket().getAppMessageType(), getRemoteAddress());
                                    } else {
                                        // Idle wait when the main queue is empty: 1 ms in session
                                        // mode, 500 ms otherwise. The main lock stays held during
                                        // the wait, so other lines cannot take main-queue packets
                                        // meanwhile.
                                        if (sessionMode) {
                                            Thread.sleep(1);
                                        } else {
                                            Thread.sleep(500);
                                        }
                                    }
                                } finally {
                                    mainQueueLock.unlock();
                                }
                            } else {
                                // Another line holds the main queue, so this line waits the same
                                // mode-dependent time before trying again.
                                if (sessionMode) {
                                    Thread.sleep(1);
                                } else {
                                    Thread.sleep(500);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Ping, send or confirm failures close the socket; the loop then
                        // reconnects through checkConnect, and any unconfirmed packet is still
                        // queued.
                        LOG.warn("ClientOutcomingTransportLine error", e);
                        deactivate();
                        continue;
                    }
                } else {
                    if (framesQueueLock.tryLock()) {
                        framesQueueLock.unlock();
                    }
                }
            } catch (Throwable e) {
                LOG.error("Error", e);
                deactivate();
            } finally {
                if (framesQueueLock.tryLock()) {
                    framesQueueLock.unlock();
                }
            }
        }
    }

    /**
     * The ping must be confirmed like any packet; a missing reply throws IOException and drops the
     * line.
     */
    private void heartPing() throws IOException {
        // Checked once per pass, so in simple mode, where an idle pass sleeps 500 ms, pings go out
        // about every 500 ms rather than every 400.
        if (System.currentTimeMillis() - lastHeartPing > 400) {
            Protocol.sendPing(dos, socket);
            Protocol.receiveConfirmation(dis, "ping");
            lastHeartPing = System.currentTimeMillis();
            LOG.info("PING");
        }
    }

    @Override
    protected SocketType getSocketType() {
        return SocketType.OUTCOMING;
    }

    public void switchToSessionMode() {
        sessionMode = true;
    }

    public void switchToSimpleMode() {
        sessionMode = false;
    }
}
