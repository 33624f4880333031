/*
 * Queues outgoing MessageDto objects and sends them over JMS from two background threads. One
 * thread drains a priority queue of ordinary messages. The other drains a bounded queue of call
 * session frames. sendMessage routes each message into one of the queues by its type, and
 * convertToJmsSendMessage builds the JMS body and properties from the message's
 * ActiveMQMessageType. start launches both threads, and stopOnTxComplete or stop ends them. The
 * volatile flags senderWorks, senderFrameWorks and waitForTxCompleteToStop are shared between
 * callers and both threads, and they decide when the thread loops end.
 */
package ru.teltanex.cphone.appclient.transport;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Comparator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.transport.RequestTimedOutIOException;

import ru.teltanex.cphone.appclient.impl.AppClientActiveMQImpl;
import ru.teltanex.cphone.appclient.messages.ActiveMQMessageType;
import ru.teltanex.cphone.appclient.messages.DataType;
import ru.teltanex.cphone.appclient.messages.MessageType;
import ru.teltanex.cphone.appclient.messages.Property;
import ru.teltanex.cphone.appclient.messages.TransportMessage;
import ru.teltanex.cphone.appclient.messages.dto.MessageDto;
import ru.teltanex.cphone.appclient.messages.dto.json.ChatDto;
import ru.teltanex.cphone.appclient.messages.dto.json.MeetingInfoDto;
import ru.teltanex.cphone.appclient.messages.dto.json.MembersDto;

public class Sender {
    private static final String TAG = Sender.class.getSimpleName();
    private final AppClientActiveMQImpl clientActiveMQ;
    /**
     * Ordered by the comparator given to the constructor. A PriorityBlockingQueue is unbounded, so
     * offer on it always succeeds; 10 is only the initial capacity.
     */
    private final PriorityBlockingQueue<TransportMessage> messageQueue;
    private SenderThread senderThread;
    private volatile Boolean senderWorks = false;
    /**
     * Holds at most 35 frames. When it is full, offer returns false and sendMessage drops the
     * frame without blocking the caller.
     */
    private ArrayBlockingQueue<TransportMessage> frameQueue = new ArrayBlockingQueue<>(35);
    private SenderFrameThread senderFrameThread;
    private volatile Boolean senderFrameWorks = false;
    /**
     * True while a graceful stop drains the queues. While it is set, sendMessage rejects new
     * messages and both threads switch from a blocking take to a non-blocking poll.
     */
    private volatile Boolean waitForTxCompleteToStop = false;

    public Sender(AppClientActiveMQImpl clientActiveMQ, Comparator<TransportMessage> comparator) {
        this.clientActiveMQ = clientActiveMQ;
        messageQueue = new PriorityBlockingQueue<>(10, comparator);
    }

    /**
     * The body is chosen by type.messageType, then the command, sender and id properties are set,
     * then each property listed in type.properties. A text type whose targetJson is none of the
     * three handled DTO classes leaves content null, and that ends in a JMSException.
     */
    public static Message convertToJmsSendMessage(Session session, MessageDto messageDto) throws JMSException {
        Log.i(TAG, "send message " + messageDto.getAMQMType().action);
        ActiveMQMessageType type = messageDto.getAMQMType();

        javax.jms.Message jmsMessage;
        if (type.messageType.equals(MessageType.BYTE_MESSAGE)) {
            // The bytes body is exactly the array returned by getAesEncryptedPayload.
            jmsMessage = session.createBytesMessage();
            ((BytesMessage) jmsMessage).writeBytes(messageDto.getAesEncryptedPayload());
        } else if (type.messageType.equals(MessageType.TEXT_MESSAGE)) {
            jmsMessage = session.createTextMessage();
            Gson gson = new Gson();
            String content = null;
            // Compares Class objects by identity, so only these exact classes match, not their
            // subclasses.
            if (type.targetJson == ChatDto.class)
                content = gson.toJson(new ChatDto(messageDto));
            else if (type.targetJson == MembersDto.class)
                content = gson.toJson(new MembersDto(messageDto));
            else if (type.targetJson == MeetingInfoDto.class)
                content = gson.toJson(new MeetingInfoDto(messageDto));

            if (content == null)
                throw new JMSException("Invalid message type to send");

            ((TextMessage) jmsMessage).setText(content);
        } else
            jmsMessage = session.createMessage();

        jmsMessage.setStringProperty(Property.COMMAND.property, type.action);
        jmsMessage.setStringProperty(Property.SENDER.property, messageDto.getOriginator());
        jmsMessage.setStringProperty(Property.MESSAGE_ID.property, messageDto.getId());
        jmsMessage.setJMSTimestamp(messageDto.getCreateTimestamp());

        // Only the properties listed for this type are written. A Property with no case below is
        // skipped silently.
        for (Property property : type.properties) {
            switch (property) {
                case CHAT_ID:
                    jmsMessage.setStringProperty(property.property, messageDto.getChatId());
                    break;
                case USER_ID:
                    jmsMessage.setStringProperty(property.property, messageDto.getOriginalId());
                    break;
                // USER_ID and CHAIN_ID both take their value from getOriginalId.
                case CHAIN_ID:
                    jmsMessage.setStringProperty(property.property, messageDto.getOriginalId());
                    break;
                case FILE_NAME:
                    // The file cases expect the matching header or part payload to be present. If
                    // it is null, the call throws and the message is not built.
                    jmsMessage.setStringProperty(property.property, messageDto.getFileHeaderPayload().getFileName());
                    break;
                case FILE_SIZE:
                    jmsMessage.setLongProperty(property.property, messageDto.getFileHeaderPayload().getFileSize());
                    break;
                case OFFSET:
                    jmsMessage.setLongProperty(property.property, messageDto.getFilePartPayload().getOffset());
                    break;
                case PARTS_COUNT:
                    jmsMessage.setIntProperty(property.property, messageDto.getFileHeaderPayload().getPartsCount());
                    break;
                case PART_INDEX:
                    jmsMessage.setIntProperty(property.property, messageDto.getFilePartPayload().getPartIndex());
                    break;
                case KEY:
                    // JMS string properties cannot hold raw bytes, so the key is sent as Base64
                    // text. Base64.DEFAULT output may contain line breaks.
                    jmsMessage.setStringProperty(property.property, Base64.encodeToString(messageDto.getRsaEncryptedSessionKey(), Base64.DEFAULT));
                    break;
                case VERSION:
                    jmsMessage.setStringProperty(property.property, messageDto.getVideoParameters());
                    break;
                case EXT_INFO:
                    jmsMessage.setStringProperty(property.property, messageDto.getName());
                    break;
                case DATA_TYPE:
                    // When no data type is set, the value defaults to DataType.FILE.
                    if (messageDto.getDataType() == null)
                        jmsMessage.setStringProperty(property.property, DataType.FILE.property);
                    else
                        jmsMessage.setStringProperty(property.property, messageDto.getDataType().property);
                    break;
                case MIME_TYPE:
                    jmsMessage.setStringProperty(property.property, messageDto.getMimeType());
                    break;
                case USERS:
                    // USERS is written as a JSON array only when members is non-empty; otherwise
                    // the property is absent.
                    if (messageDto.getMembers() != null && !messageDto.getMembers().isEmpty())
                        jmsMessage.setStringProperty(property.property, new Gson().toJson(messageDto.getMembers()));
                    break;
                case SEARCH_CLAUSE:
                    // SEARCH_CLAUSE is absent when the text is null or empty.
                    if (messageDto.getTextMessage() != null && !messageDto.getTextMessage().isEmpty())
                        jmsMessage.setStringProperty(property.property, messageDto.getTextMessage());
                    break;
                case FIRST_NAME:
                    jmsMessage.setStringProperty(property.property, messageDto.getOtherParameter(Property.FIRST_NAME));
                    break;
                case LAST_NAME:
                    jmsMessage.setStringProperty(property.property, messageDto.getOtherParameter(Property.LAST_NAME));
                    break;
                case PHONE:
                    jmsMessage.setStringProperty(property.property, messageDto.getOtherParameter(Property.PHONE));
                    break;
                case TYPE:
                    jmsMessage.setStringProperty(property.property, messageDto.getMessageType().name());
                    break;
                case FIREBASE_TOKEN:
                    jmsMessage.setStringProperty(property.property, messageDto.getOtherParameter(Property.FIREBASE_TOKEN));
                    break;
                case CLIENT_VERSION:
                    jmsMessage.setStringProperty(property.property, messageDto.getOtherParameter(Property.CLIENT_VERSION));
                    break;
                case CLIENT_PLATFORM:
                    jmsMessage.setStringProperty(property.property, messageDto.getOtherParameter(Property.CLIENT_PLATFORM));
                    break;
            }
        }

        return jmsMessage;
    }

    /**
     * Only enqueues; the actual send happens on a sender thread. Errors are logged and never
     * thrown to the caller. Messages are rejected during a graceful stop and before a session
     * exists.
     */
    public void sendMessage(MessageDto messageDto, long ttl) {
        if (waitForTxCompleteToStop) {
            Log.w(TAG, "Message will not sent during stopping...");
            return;
        }
        if (clientActiveMQ == null || clientActiveMQ.getSession() == null) {
            Log.e(TAG, "Session not initialised");
            return;
        }
        try {
            TransportMessage transportMessage = new TransportMessage(messageDto, ttl);
            // A frame uses frameQueue only while a call session exists. Otherwise it falls through
            // to the ordinary queue and goes out through the main producer.
            if (messageDto.getAMQMType() == ActiveMQMessageType.SESSION_FRAME_V1 && clientActiveMQ.getCallSession() != null)
                frameQueue.offer(transportMessage);
            else {
                // A ping is skipped when an equal one is already queued. Equality comes from
                // TransportMessage.equals, and contains scans the whole queue.
                if (messageDto.getAMQMType() == ActiveMQMessageType.PING_MESSAGE_V1 && messageQueue.contains(transportMessage))
                    return;
                messageQueue.offer(transportMessage);
            }
        } catch (Throwable th) {
            Log.e(TAG, "error sending message", th);
        }
    }

    /**
     * Creates fresh thread objects on each call, because a Thread cannot be started twice. The
     * flags are set before the threads start, so their loop conditions see true.
     */
    public synchronized void start() {
        waitForTxCompleteToStop = false;
        senderWorks = true;
        senderFrameWorks = true;
        senderThread = new SenderThread();
        senderFrameThread = new SenderFrameThread();
        senderThread.start();
        senderFrameThread.start();
    }

    /**
     * Graceful stop. It rejects new messages, offers empty TransportMessage entries so a thread
     * blocked in take wakes up, then checks every 30 ms until each thread has cleared its flag or
     * died. Because the method is synchronized, start and stop called from other threads block
     * until it returns. If this waiting thread is interrupted, it falls back to stop, which
     * discards the queues.
     */
    public synchronized void stopOnTxComplete() {
        Log.w("UM", "Sender prepare to stop");
        waitForTxCompleteToStop = true;
        frameQueue.offer(new TransportMessage());
        messageQueue.offer(new TransportMessage());
        try {
            while ((senderWorks && senderThread != null && senderThread.isAlive())
                    || (senderFrameWorks && senderFrameThread != null && senderFrameThread.isAlive())) {
                Thread.sleep(30);
            }
            senderThread = null;
            senderFrameThread = null;
            Log.w("UM", "Sender stop completed");
        } catch (InterruptedException e) {
            stop();
        }
        // Cleared even after the threads have ended. sendMessage then accepts messages again, and
        // they wait in the queues until the next start.
        waitForTxCompleteToStop = false;
    }

    /**
     * Hard stop. Queued messages are discarded and both threads are interrupted, but this method
     * does not wait for them. A send already in progress may still finish after it returns.
     */
    public synchronized void stop() {
        senderWorks = false;
        senderFrameWorks = false;
        frameQueue.clear();
        messageQueue.clear();
        if (senderThread != null)
            senderThread.interrupt();
        if (senderFrameThread != null)
            senderFrameThread.interrupt();
        senderThread = null;
        senderFrameThread = null;
    }

    private class SenderThread extends Thread {
        public SenderThread() {
            super(SenderThread.class.getSimpleName());
        }

        @Override
        public void run() {
            // Kept across iterations so a message whose send failed is retried
            TransportMessage pendingMessage = null;
            // The loop also ends as soon as either producer becomes null, even with senderWorks
            // still true; senderWorks is then left true, so stopOnTxComplete also checks that the
            // thread is alive.
            while (senderWorks && clientActiveMQ.getProducer() != null && clientActiveMQ.getServerProducer() != null) {
                try {
                    // Waits for the connection in 100 ms steps. The message held in pendingMessage
                    // stays there, so it is sent after reconnect.
                    while (!clientActiveMQ.isConnectionActive()) {
                        sleep(100);
                        if (isInterrupted() || waitForTxCompleteToStop)
                            throw new InterruptedException();
                    }
                    if (pendingMessage == null)
                        pendingMessage = waitForTxCompleteToStop ? messageQueue.poll() : messageQueue.take();
                    if (pendingMessage != null && !pendingMessage.isDummy()) {
                        MessageDto messageDto = pendingMessage.messageDto;
                        ActiveMQMessageType type = messageDto.getAMQMType();
                        // CLIENT_DATA_V2 and the two background/foreground notices go through the
                        // server producer; all other types use the normal producer.
                        MessageProducer p = (type == ActiveMQMessageType.CLIENT_DATA_V2 ||
                                type == ActiveMQMessageType.WENT_TO_BACKGROUND_V2 ||
                                type == ActiveMQMessageType.RETURNED_TO_FOREGROUND_V2) ? clientActiveMQ.getServerProducer() : clientActiveMQ.getProducer();
                        // Expired messages are dropped unsent. For example, a message created at
                        // 1000 ms with a ttl of 5000 is sent only while the current time is below
                        // 6000.
                        if (messageDto != null && messageDto.getCreateTimestamp() + pendingMessage.ttl > System.currentTimeMillis()) {
                            Message jmsMessage;
                            try {
                                jmsMessage = convertToJmsSendMessage(clientActiveMQ.getSession(), messageDto);
                            } catch (Throwable th) {
                                // A message that cannot be converted is dropped
                                pendingMessage = null;
                                Log.e(TAG, "Error in converting message", th);
                                throw th;
                            }
                            if (ActiveMQMessageType.PING_MESSAGE_V1 == messageDto.getAMQMType()) {
                                // The ping time is recorded with nanoTime just before the send.
                                // The ping is sent non-persistent at priority 0, with the ttl as
                                // its JMS time to live, so the broker can discard a stale ping.
                                // Other messages use the producer's defaults.
                                clientActiveMQ.setLastPingSentTimestamp(System.nanoTime());
                                p.send(jmsMessage, DeliveryMode.NON_PERSISTENT, 0, pendingMessage.ttl);
                            } else {
                                p.send(jmsMessage);
                            }
                        }
                        // This is reached only after a successful send or an expiry. A send that
                        // throws keeps pendingMessage, so the next iteration retries the same
                        // message.
                        pendingMessage = null;
                    }
                } catch (InterruptedException e) {
                    // An interrupt, or a drain stop while the connection is down, ends the loop at
                    // once. continue goes straight to the now false loop condition, and any
                    // messages still queued stay unsent.
                    senderWorks = false;
                    continue;
                } catch (Throwable th) {
                    // Any other failure is only logged. Whether the message is retried depends on
                    // whether pendingMessage was cleared before the throw.
                    Log.e(TAG, "Error in sending message", th);
                }
                // The thread finishes only once the drain is complete; a failed message still held
                // in pendingMessage does not block this exit.
                if (waitForTxCompleteToStop && messageQueue.isEmpty()) {
                    Log.w("UM", "SenderThread stopped on TX empty");
                    senderWorks = false;
                }
            }
        }
    }

    /**
     * Sends call frames through the call producer on the call session. Unlike SenderThread, it
     * does not wait for the connection and does not retry: a frame whose send fails is lost.
     */
    private class SenderFrameThread extends Thread {
        /**
         * Time of the previous completed send, used only to log the interval between frames.
         */
        long lastSend = System.currentTimeMillis();

        public SenderFrameThread() {
            super(SenderFrameThread.class.getSimpleName());
        }

        @Override
        public void run() {
            // The loop depends on the main producer, not the call producer. A null call producer
            // does not end the thread; it only logs an error for each frame.
            while (senderFrameWorks && clientActiveMQ.getProducer() != null) {
                try {
                    TransportMessage transportMessage = waitForTxCompleteToStop ? frameQueue.poll() : frameQueue.take();
                    if (transportMessage != null && !transportMessage.isDummy()) {
                        MessageDto messageDto = transportMessage.messageDto;
                        MessageProducer mp = clientActiveMQ.getCallProducer();
                        if (mp != null && messageDto != null) {
                            // Conversion runs before the expiry check, so an expired frame is
                            // still converted and then discarded.
                            Message message = convertToJmsSendMessage(clientActiveMQ.getCallSession(), messageDto);
                            if (messageDto.getCreateTimestamp() + transportMessage.ttl > System.currentTimeMillis()) {
                                try {
                                    mp.send(message);
                                } catch (JMSException jmse) {
                                    // A send whose cause is RequestTimedOutIOException counts as
                                    // done, and lastSend is updated as for a success. Any other
                                    // JMSException goes to the outer catch, and the frame is
                                    // dropped.
                                    if (!(jmse.getCause() instanceof RequestTimedOutIOException)) {
                                        throw jmse;
                                    }
                                }
                                long newTime = System.currentTimeMillis();
                                Log.i(TAG, "Send timeout " + (newTime - lastSend) + " frameQueue size: " + frameQueue.size());
                                lastSend = newTime;
                            } else {
                                Log.i(TAG, "Frame expired");
                            }
                        } else {
                            Log.e(TAG, "CallProducer not init or message empty");
                        }
                    }
                } catch (Throwable e) {
                    // Also catches the InterruptedException from take when stop interrupts the
                    // thread. The loop then sees senderFrameWorks as false and ends.
                    Log.e(TAG, "Error in sending frame", e);
                }
                // The drain ends once the frame queue is empty. Frames offered after the stop
                // began were already rejected by sendMessage.
                if (waitForTxCompleteToStop && frameQueue.isEmpty()) {
                    Log.w("UM", "SenderFrameThread stopped on TX empty");
                    senderFrameWorks = false;
                }
            }
        }
    }
}
