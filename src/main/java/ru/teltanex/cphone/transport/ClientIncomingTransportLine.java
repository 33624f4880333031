/*
 * Thread that keeps a connection open and reads packets from the server in a loop, reconnecting
 * whenever the line drops. Each received packet is acknowledged unless it is a session frame or a
 * heartbeat. Only APPLICATION packets are passed on to the TransportDataListener.
 */
package ru.teltanex.cphone.transport;

import java.io.IOException;
import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientIncomingTransportLine extends ClientTransportLine {
    private static Logger LOG = LoggerFactory.getLogger(ClientIncomingTransportLine.class);

    TransportDataListener dataListener;

    public ClientIncomingTransportLine(InetAddress address, int port, int connectTimeout, int soTimeout,
                                       TransportDataListener dataListener, ClientSocketInterceptor clientSocketInterceptor) {
        super("ClientIncomingTransportLine[" + address + "]", address, port, connectTimeout, soTimeout,
                clientSocketInterceptor);
        this.dataListener = dataListener;
    }

    @Override
    public void run() {
        while (!terminated) {
            try {
                checkConnect();
                if (isActive()) {
                    try {
                        TransportPacket packet = Protocol.receivePacket(dis);
                        // Session frames and heartbeats are not confirmed; the outgoing line
                        // likewise does not wait for a confirmation of SESSION_FRAME_V1 frames.
                        if (packet.getAppMessageType() != AppMessageType.SESSION_FRAME_V1
                                && packet.getTransportPacketType() != TransportPacketType.HEART_BEAT) {
                            Protocol.sendConfirmation(dos, socket);
                        }
                        // Other packet types are read and possibly confirmed, then dropped.
                        if (packet.getTransportPacketType() == TransportPacketType.APPLICATION) {
                            dataListener.lineDataReceived(packet.getAppMessageType(),
                                    packet.getChannelMessageType(), packet.getData());
                        }
                    } catch (IOException e) {
                        // Any read or confirm failure closes the socket, including a read that
                        // exceeds the socket's soTimeout, since SocketTimeoutException is an
                        // IOException; the next loop pass reconnects through checkConnect.
                        LOG.warn("ClientIncomingTransportLine error", e);
                        deactivate();
                        continue;
                    }
                }
            } catch (Throwable e) {
                LOG.error("Error", e);
                deactivate();
            }
        }
    }

    @Override
    protected SocketType getSocketType() {
        return SocketType.INCOMING;
    }
}
