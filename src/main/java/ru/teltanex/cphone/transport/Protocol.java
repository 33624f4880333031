/*
 * Frames packets over a socket as four big-endian ints (transport type, channel type and app type
 * ordinals, then payload length) followed by the payload bytes. sendPacket writes a full frame,
 * while sendHeartBeat and sendPing write header-only frames of length 0, which receivePacket reads
 * back with a null payload. receivePacket rebuilds a TransportPacket and rejects any out-of-range
 * ordinal. A separate one-byte confirmation is written by sendConfirmation and awaited by
 * receiveConfirmation, which tolerates a few read timeouts.
 */
package ru.teltanex.cphone.transport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.teltanex.cphone.channel.ChannelMessageType;

public class Protocol {

    private static final Logger LOG = LoggerFactory.getLogger(Protocol.class);

    /**
     * Caps the scratch array readData allocates, so a large declared length does not get a scratch
     * array of that size up front.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    public static void sendPacket(TransportPacket packet, DataOutputStream os, Socket socket) throws IOException {
        // receivePacket reads these fields in this same order, and the payload array must be
        // non-null because its length is written.
        os.writeInt(packet.getTransportPacketType().ordinal());
        os.writeInt(packet.getChannelMessageType().ordinal());
        os.writeInt(packet.getAppMessageType().ordinal());
        os.writeInt(packet.getData().length);
        os.write(packet.getData());
        os.flush();
        // The data stream and then the socket's own stream are flushed, so bytes held in any
        // buffering between them are pushed out.
        socket.getOutputStream().flush();
    }

    public static TransportPacket receivePacket(DataInputStream is) throws IOException {
        int transportPacketTypeOrd = is.readInt();
        int channelMessageTypeOrd = is.readInt();
        int appMessageTypeOrd = is.readInt();
        int dataSize = is.readInt();
        byte[] data = null;
        // A length of 0 or less reads no payload and leaves data null, as heart beat and ping
        // frames do.
        if (dataSize > 0) {
            data = readData(is, dataSize);
        }

        // Ordinals are checked only after the payload is consumed, so a rejected frame has already
        // been read off the stream in full.
        if (appMessageTypeOrd < 0 || appMessageTypeOrd >= AppMessageType.values().length) {
            LOG.error("Unknown AppMessageType ordinal {}", appMessageTypeOrd);
            throw new IOException("Unknown AppMessageType ordinal " + appMessageTypeOrd);
        }
        if (channelMessageTypeOrd < 0 || channelMessageTypeOrd >= ChannelMessageType.values().length) {
            LOG.error("Unknown ChannelMessageType ordinal {}", channelMessageTypeOrd);
            throw new IOException("Unknown ChannelMessageType ordinal " + channelMessageTypeOrd);
        }
        if (transportPacketTypeOrd < 0 || transportPacketTypeOrd >= TransportPacketType.values().length) {
            LOG.error("Unknown TransportPacketType ordinal {}", transportPacketTypeOrd);
            throw new IOException("Unknown TransportPacketType ordinal " + transportPacketTypeOrd);
        }
        AppMessageType appMessageType = AppMessageType.values()[appMessageTypeOrd];
        ChannelMessageType channelMessageType = ChannelMessageType.values()[channelMessageTypeOrd];
        TransportPacketType transportPacketType = TransportPacketType.values()[transportPacketTypeOrd];

        // 365 days is 31,536,000,000 milliseconds.
        TransportPacket packet = new TransportPacket(appMessageType, channelMessageType, transportPacketType, data, TimeUnit.DAYS.toMillis(365));//ttl 1 year

        return packet;
    }

    /**
     * Reads exactly size bytes in chunks of at most READ_CHUNK_SIZE; for size 20000 it reads 8192,
     * 8192, then 3616. readFully blocks until each chunk is filled and throws EOFException if the
     * stream ends first.
     */
    private static byte[] readData(DataInputStream is, int size) throws IOException {
        byte[] chunk = new byte[Math.min(size, READ_CHUNK_SIZE)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = size;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            is.readFully(chunk, 0, count);
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        return buffer.toByteArray();
    }

    /**
     * This is the only byte value receiveConfirmation accepts; writeByte sends just its low eight
     * bits.
     */
    private static final int CONFIRM_PONG = 0x37;

    public static void sendConfirmation(DataOutputStream os, Socket socket) throws IOException {
        os.writeByte(CONFIRM_PONG);
        os.flush();
        socket.getOutputStream().flush();
    }

    public static void receiveConfirmation(DataInputStream is, String packet) throws IOException, ReceiveConfirmationException {
        // Timeouts arise only if the socket has a read timeout set. The third
        // SocketTimeoutException ends the wait.
        int maxConfirmWaitCount = 3;
        while (true) {
            try {
                byte confirm = is.readByte();
                if (confirm != CONFIRM_PONG) {
                    // ReceiveConfirmationException is itself an IOException, so the handler below
                    // catches this and rethrows it wrapped as the cause of a new one.
                    throw new ReceiveConfirmationException("Wrong confirmation byte " + confirm);
                } else {
                    return;
                }
            } catch (SocketTimeoutException e) {
                maxConfirmWaitCount--;
                if (maxConfirmWaitCount <= 0) {
                    throw new ReceiveConfirmationException("No confirmation for " + packet);
                }
            } catch (IOException e) {
                throw new ReceiveConfirmationException(e);
            }
        }


    }

    public static void sendHeartBeat(DataOutputStream outputStream, Socket socket) throws IOException {
        // Uses the same 16-byte header as sendPacket with no payload, so the receiver parses it
        // like any other frame.
        outputStream.writeInt(TransportPacketType.HEART_BEAT.ordinal());
        outputStream.writeInt(ChannelMessageType.UNKNOWN.ordinal());//no message
        outputStream.writeInt(AppMessageType.UNKNOWN_MESSAGE_TYPE.ordinal());//no message
        outputStream.writeInt(0);//no message
        outputStream.flush();
        socket.getOutputStream().flush();
    }

    public static void sendPing(DataOutputStream outputStream, Socket socket) throws IOException {
        outputStream.writeInt(TransportPacketType.PING.ordinal());
        outputStream.writeInt(ChannelMessageType.UNKNOWN.ordinal());//no message
        outputStream.writeInt(AppMessageType.UNKNOWN_MESSAGE_TYPE.ordinal());//no message
        outputStream.writeInt(0);//no message
        outputStream.flush();
        socket.getOutputStream().flush();
    }
}
