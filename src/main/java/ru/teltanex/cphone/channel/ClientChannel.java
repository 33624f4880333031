/*
 * Groups one incoming and one outgoing transport line per resolved address of a host into a single
 * channel. start resolves the name and starts each line's thread. All outgoing lines share one
 * packet queue and two locks, so each send goes through whichever line takes a lock first.
 * Outgoing messages are only queued here. Incoming application data comes from the incoming lines
 * through lineDataReceived and goes to the ChannelDataListener, while isActive, shutdown and the
 * mode switches act on every line.
 */
package ru.teltanex.cphone.channel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.teltanex.cphone.transport.AppMessageType;
import ru.teltanex.cphone.transport.ClientIncomingTransportLine;
import ru.teltanex.cphone.transport.ClientOutcomingTransportLine;
import ru.teltanex.cphone.transport.ClientSocketInterceptor;
import ru.teltanex.cphone.transport.TransportDataListener;
import ru.teltanex.cphone.transport.TransportPacket;
import ru.teltanex.cphone.transport.TransportPacketType;
import ru.teltanex.cphone.transport.TransportPacketsQueue;

public class ClientChannel implements TransportDataListener {
    private static final Logger LOG = LoggerFactory.getLogger(ClientChannel.class);

    private String domainName;
    private int port;
    private int connectTimeout;
    private int soTimeout;
    private ChannelDataListener dataListener;
    private ClientSocketInterceptor clientSocketInterceptor;

    /**
     * Shared with every outgoing line; sendMessage and sendHiPriorityMessage only enqueue into it,
     * and the line threads drain it.
     */
    private TransportPacketsQueue queue;

    private List<ClientIncomingTransportLine> incomingLines;
    private List<ClientOutcomingTransportLine> outcomingLines;

    public ClientChannel(String domainName, int port, int connectTimeout, int soTimeout,
                         ChannelDataListener dataListener, ClientSocketInterceptor clientSocketInterceptor,
                         TransportPacketsQueue queue) {
        this.domainName = domainName;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.soTimeout = soTimeout;
        this.dataListener = dataListener;
        this.clientSocketInterceptor = clientSocketInterceptor;

        this.queue = queue;

        incomingLines = new ArrayList<ClientIncomingTransportLine>();
        outcomingLines = new ArrayList<ClientOutcomingTransportLine>();
    }

    public void start() throws IOException {
        // Throws UnknownHostException, an IOException, when the name does not resolve, before any
        // line is created.
        InetAddress[] addresses = resolveDomainName(domainName);

        // Created once per start and handed to every outgoing line, so at most one line at a time
        // takes from the main queue and one from the high-priority queue.
        ReentrantLock mainQueueLock = new ReentrantLock();
        ReentrantLock framesQueueLock = new ReentrantLock();

        for (InetAddress address : addresses) {
            ClientIncomingTransportLine il = new ClientIncomingTransportLine(address, port, connectTimeout, soTimeout, this,
                    clientSocketInterceptor);
            LOG.info("Created incoming transport line to {}:{} - id: {}", address, port, System.identityHashCode(il));
            incomingLines.add(il);
            // Starting the thread makes it connect and reconnect on its own; failures there are
            // logged by the line, not thrown here.
            il.start();

            ClientOutcomingTransportLine ol = new ClientOutcomingTransportLine(address, port, connectTimeout, soTimeout,
                    clientSocketInterceptor, queue, mainQueueLock, framesQueueLock);
            LOG.info("Created outcoming transport line to {}:{} - id: {}", address, port, System.identityHashCode(ol));
            outcomingLines.add(ol);
            ol.start();
        }
    }

    /**
     * True only when at least one incoming and at least one outgoing line is connected; with no
     * lines at all, for example before start, it is false.
     */
    public boolean isActive() {
        boolean incomingsActive = false;
        for (ClientIncomingTransportLine il : incomingLines) {
            if (il.isActive()) {
                incomingsActive = true;
                break;
            }
        }

        boolean outcomingsActive = false;
        for (ClientOutcomingTransportLine ol : outcomingLines) {
            if (ol.isActive()) {
                outcomingsActive = true;
                break;
            }
        }

        return incomingsActive && outcomingsActive;
    }

    /**
     * The channel type argument, compared with ChannelMessageType ordinals, decides: 1 means
     * APPLICATION_MESSAGE and 3 means PONG.
     */
    public void lineDataReceived(int appMessageTypeInt, int channelMessageTypeInt, byte[] data) {
        // Relies on enum declaration order: a constant inserted before PONG would shift the
        // ordinals this compares against.
        if (channelMessageTypeInt == ChannelMessageType.APPLICATION_MESSAGE.ordinal()) {
            getDataListener().channelDataReceived(this, data);
        } else if (channelMessageTypeInt == ChannelMessageType.PONG.ordinal()) {
            LOG.info("PONG received");
        } else {
            LOG.warn("Unknown message type " + channelMessageTypeInt);
        }
    }

    /**
     * Each line's shutdown is wrapped separately, so one failure is logged and the remaining lines
     * still stop.
     */
    public void shutdown() {
        for (ClientIncomingTransportLine il : incomingLines) {
            try {
                il.shutdown();
            } catch (Exception e) {
                LOG.error("Shutdown error", e);
            }
        }
        for (ClientOutcomingTransportLine ol : outcomingLines) {
            try {
                ol.shutdown();
            } catch (Exception e) {
                LOG.error("Shutdown error", e);
            }
        }
    }

    /**
     * Returns every address the resolver gives, so a name with three addresses yields three pairs
     * of lines in start.
     */
    private InetAddress[] resolveDomainName(String domainName) throws UnknownHostException {
        InetAddress[] addresses;
        // "test" connects to the local machine twice
        if ("test".equals(domainName)) {
            addresses = new InetAddress[] {
                    InetAddress.getByName("127.0.0.1"),
                    InetAddress.getByName("localhost")
            };
        } else {
            addresses = InetAddress.getAllByName(domainName);
        }
        LOG.info("Resolved addresses by domain name {}", domainName);
        for (InetAddress addr : addresses) {
            LOG.info("\t{}", addr);
        }
        return addresses;
    }

    protected ChannelDataListener getDataListener() {
        return dataListener;
    }

    /**
     * Counts incoming lines only, which after start equals the number of resolved addresses; the
     * count is returned boxed as an Integer.
     */
    public Object getLinesCount() {
        return incomingLines.size();
    }

    /**
     * Returns once the packet is queued; the send and the wait for the server's confirmation
     * happen later on an outgoing line thread, which removes the packet only after confirmation.
     */
    public void sendMessage(AppMessageType appMessageType, byte[] data, long correlationId) {
        TransportPacket packet = new TransportPacket(appMessageType,
                ChannelMessageType.APPLICATION_MESSAGE, TransportPacketType.APPLICATION, data, correlationId);
        queue.putPacketToMainQueue(packet);
    }

    /**
     * Outgoing lines check this queue before the main queue on every pass, so these packets go
     * ahead of waiting main-queue packets.
     */
    public void sendHiPriorityMessage(AppMessageType appMessageType, byte[] data, long correlationId) {
        TransportPacket packet = new TransportPacket(appMessageType,
                ChannelMessageType.APPLICATION_MESSAGE, TransportPacketType.APPLICATION, data, correlationId);
        queue.putPacketToHiPriorityQueue(packet);
    }

    /**
     * Called by the incoming lines for APPLICATION packets; it forwards the payload whatever the
     * message types are, unlike the int overload.
     */
    @Override
    public void lineDataReceived(AppMessageType appMessageType, ChannelMessageType channelMessageType, byte[] data) {
        dataListener.channelDataReceived(this, data);
    }

    /**
     * Cuts each outgoing line's idle sleep from 500 ms to 1 ms, so queued packets are picked up
     * almost at once at the cost of busier polling.
     */
    public void switchToSessionMode() {
        if (outcomingLines != null) {
            for (ClientOutcomingTransportLine ol : outcomingLines) {
                ol.switchToSessionMode();
            }
        }
    }

    public void switchToSimpleMode() {
        if (outcomingLines != null) {
            for (ClientOutcomingTransportLine ol : outcomingLines) {
                ol.switchToSimpleMode();
            }
        }
    }
}
