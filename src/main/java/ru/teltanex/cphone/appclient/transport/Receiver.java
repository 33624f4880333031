/*
 * Buffers incoming JMS messages and converts them on two worker threads into MessageDto objects
 * passed to AppClientActiveMQImpl.dataReceived. handleMessage wraps each message in a
 * TransportMessage and routes it: session frames go to a small bounded queue, everything else to a
 * priority queue ordered by the supplied comparator. start() launches one thread per queue. Each
 * thread takes a message, reads the JMS properties listed for its ActiveMQMessageType into the
 * DTO, then decodes the body as raw bytes or as text or JSON. One volatile flag controls both
 * loops; stop() clears it, discards queued frames and interrupts both threads.
 */
package ru.teltanex.cphone.appclient.transport;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Comparator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import ru.teltanex.cphone.app.messages.FileHeaderPayload;
import ru.teltanex.cphone.app.messages.FilePartPayload;
import ru.teltanex.cphone.appclient.impl.AppClientActiveMQImpl;
import ru.teltanex.cphone.appclient.messages.ActiveMQMessageType;
import ru.teltanex.cphone.appclient.messages.DataType;
import ru.teltanex.cphone.appclient.messages.MessageType;
import ru.teltanex.cphone.appclient.messages.Property;
import ru.teltanex.cphone.appclient.messages.TextMessageType;
import ru.teltanex.cphone.appclient.messages.TransportMessage;
import ru.teltanex.cphone.appclient.messages.dto.MessageDto;
import ru.teltanex.cphone.appclient.messages.dto.json.ChatDto;
import ru.teltanex.cphone.appclient.messages.dto.json.ChatsDataDto;
import ru.teltanex.cphone.appclient.messages.dto.json.JsonDto;
import ru.teltanex.cphone.appclient.messages.dto.json.MeetingInfoDto;
import ru.teltanex.cphone.appclient.messages.dto.json.MembersDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserInvitationDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserStatusesDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UsersDataDto;

public class Receiver {
    private static final String TAG = Receiver.class.getSimpleName();
    private final AppClientActiveMQImpl clientActiveMQ;
    private final PriorityBlockingQueue<TransportMessage> messageQueue;
    // session frames are handled separately by ReceiveFrameThread
    private ArrayBlockingQueue<TransportMessage> frameQueue = new ArrayBlockingQueue<>(50);
    /**
     * Volatile because the worker threads read it in their loop conditions without a lock, while
     * start, stop and clearFlagIfCurrent write it under the monitor.
     */
    private volatile boolean receiverWorks = false;
    private ReceiverThread receiverThread;
    private ReceiveFrameThread receiveFrameThread;

    public Receiver(AppClientActiveMQImpl clientActiveMQ, Comparator<TransportMessage> comparator) {
        this.clientActiveMQ = clientActiveMQ;
        // 10 is only the initial capacity; the queue grows without bound, so offer never rejects.
        // take returns the least element by the comparator, not the oldest.
        this.messageQueue = new PriorityBlockingQueue<>(10, comparator);
    }

    /**
     * Delivers on the caller's thread and bypasses both queues, so this message can reach
     * dataReceived before messages still queued.
     */
    public void handleMessageOutOfOrder(MessageDto messageDto) {
        clientActiveMQ.dataReceived(messageDto);
    }

    /**
     * Only enqueues; conversion happens later on a worker thread. Any Throwable, including one
     * from building the TransportMessage, is logged and the message is lost instead of propagating
     * to the caller.
     */
    public void handleMessage(javax.jms.Message message) {
        try {
            if (message != null) {
                TransportMessage transportMessage = new TransportMessage(message);
                // Calling equals on the constant means a null action routes the message to the
                // main queue.
                if (ActiveMQMessageType.SESSION_FRAME_V1.action.equals(transportMessage.getAction())){
                    frameQueue.offer(transportMessage);
                } else {
                    messageQueue.offer(transportMessage);
                }
            } else {
                Log.e(TAG, "Cannot receive message");
            }
        } catch (Throwable t) {
            Log.e(TAG, "error receive message", t);
        }
    }


    /**
     * Builds a MessageDto owned by the current user. The JMS id and timestamp are set first and
     * may be overwritten by the MESSAGE_ID or DATE property. The type's property list then fills
     * fields one at a time, and finally the body is read according to type.messageType. Throws
     * JMSException when the body class does not match the declared message type.
     */
    private MessageDto convertJmsMessageToMessageDto(Message message, ActiveMQMessageType type, String owner) throws JMSException {
        if (type == null) {
            throw new IllegalArgumentException("Cant handle message type.");
        }
        // Remaps a search request to the response type, so the response type's property list and
        // JSON target apply from here on.
        if (type == ActiveMQMessageType.SEARCH_USERS_V1) {
            type = ActiveMQMessageType.SEARCH_USERS_RESPONSE_V1;
        }
        Log.i(TAG, "receive message type " + type.action);
        MessageDto dto = new MessageDto(owner);
        dto.setType(type);
        dto.setId(message.getJMSMessageID());
        dto.setOriginalTimestamp(message.getJMSTimestamp());
        // File payloads must exist before the loop because FILE_NAME, FILE_SIZE, PARTS_COUNT,
        // PART_INDEX and OFFSET write into them. For any other type those cases hit a null
        // payload, and the catch below handles that.
        if (type == ActiveMQMessageType.FILE_MESSAGE_V2_HEADER) {
            dto.setFileHeaderPayload(new FileHeaderPayload());
        }
        if (type == ActiveMQMessageType.FILE_MESSAGE_V2_PART) {
            dto.setFilePartPayload(new FilePartPayload());
        }
        for (Property property : type.properties) {
            // Only the value matching property.type is read and the others keep these defaults;
            // for example, a Long property leaves intValue at -1 and stringValue at "".
            int intValue = -1;
            long longValue = -1L;
            String stringValue = "";
            try {
                if (property.type == Long.class) {
                    longValue = message.getLongProperty(property.property);
                }
                if (property.type == Integer.class) {
                    intValue = message.getIntProperty(property.property);
                }
                if (property.type == String.class) {
                    stringValue = message.getStringProperty(property.property);
                    // A missing string property becomes an exception, so the switch is skipped and
                    // the DTO field keeps its earlier value.
                    if (stringValue == null) {
                        throw new IllegalArgumentException();
                    }
                }
                switch (property) {
                    case CHAT_ID:
                        dto.setChatId(stringValue);
                        break;
                    case USER_ID:
                    case SENDER:
                        dto.setOriginator(stringValue);
                        break;
                    case MESSAGE_ID:
                        // MESSAGE_ID replaces the JMS id and also seeds originalId; CHAIN_ID
                        // overrides originalId if it is processed afterwards.
                        dto.setId(stringValue);
                        dto.setOriginalId(stringValue);
                        break;
                    case CHAIN_ID:
                        dto.setOriginalId(stringValue);
                        break;
                    case FILE_NAME:
                        dto.getFileHeaderPayload().setFileName(stringValue);
                        break;
                    case FILE_SIZE:
                        dto.getFileHeaderPayload().setFileSize(longValue);
                        break;
                    case PARTS_COUNT:
                        dto.getFileHeaderPayload().setPartsCount(intValue);
                        break;
                    case PART_INDEX:
                        dto.getFilePartPayload().setPartIndex(intValue);
                        break;
                    case OFFSET:
                        dto.getFilePartPayload().setOffset(longValue);
                        break;
                    case KEY:
                        // Decodes with Android Base64 DEFAULT flags. A non-null key later makes
                        // the byte body be stored as an AES-encrypted payload.
                        dto.setRsaEncryptedSessionKey(Base64.decode(stringValue, Base64.DEFAULT));
                        break;
                    case DATE:
                        dto.setOriginalTimestamp(longValue);
                        break;
                    case VERSION:
                        dto.setVideoParameters(stringValue);
                        break;
                    case EXT_INFO:
                        dto.setName(stringValue);
                        break;
                    case DATA_TYPE:
                        dto.setDataType(DataType.valueOfProperty(stringValue));
                        break;
                    case MIME_TYPE:
                        dto.setMimeType(stringValue);
                        break;
                    case MESSAGE_CODE:
                    case ERROR_CODE:
                        dto.setCode(intValue);
                        break;
                    case TYPE:
                        // Any failure in valueOf is caught below, leaving messageType unset.
                        dto.setMessageType(TextMessageType.valueOf(stringValue));
                        break;
                    case SERVER_TIMESTAMP:
                        dto.setServerTimestamp(longValue);
                        break;
                    default:
                        break;
                }
            } catch (Throwable t) {
                // Each property's failure is contained, so the remaining properties are still
                // read. For a version "1" file part the failure is ignored silently. Otherwise it
                // is logged as an error with stack trace when the USER_ID property differs from
                // owner, and as a warning without trace when it matches.
                if (type.equals (ActiveMQMessageType.FILE_MESSAGE_V2_PART) && message.getStringProperty(Property.VERSION.property).equals("1")) {
                } else {
                    String moreInfo = "";
                    String messageOriginator = message.getStringProperty(Property.USER_ID.property);
                    if (!owner.equals(messageOriginator)) {
                        moreInfo =" not found originator " + messageOriginator;
                        Log.e(TAG, "Property " + property.property + moreInfo, t);
                    } else {
                        moreInfo =" not found originator " + messageOriginator;
                        Log.w(TAG, "Property " + property.property + moreInfo);
                    }
                }
            }
        }
        // Message types that are neither byte nor text messages get no body at all.
        if (type.messageType == MessageType.BYTE_MESSAGE) {
            if (!(message instanceof BytesMessage)) {
                throw new JMSException(
                        "invalid actual message type: expected ByteMessage, actual " + message.getClass().getSimpleName());
            }
            BytesMessage byteMessage = (BytesMessage) message;
            // The body length is cast to int and the whole body is read into a single array.
            byte[] payload = new byte[(int) byteMessage.getBodyLength()];
            byteMessage.readBytes(payload);
            // Session frames and messages carrying a decoded key keep the bytes as an
            // AES-encrypted payload; all others store them as a plain payload.
            if (dto.getRsaEncryptedSessionKey() != null || type.equals(ActiveMQMessageType.SESSION_FRAME_V1)) {
                dto.setAesEncryptedPayload(payload);
            } else {
                dto.setPayload(payload);
            }
        } else if (type.messageType == MessageType.TEXT_MESSAGE) {
            // A new Gson instance is created for each text message.
            Gson gson = new Gson();
            if (!(message instanceof TextMessage)) {
                throw new JMSException(
                        "invalid actual message type: expected TextMessage, actual " + message.getClass().getSimpleName());
            }
            TextMessage textMessage = (TextMessage) message;
            String textMessagePayload = textMessage.getText();
            // With a JSON target, the text is parsed into that class and dispatched by runtime
            // type to the matching MessageDto setter. A target outside these seven classes is
            // parsed but then discarded. Without a target, the raw text is kept.
            if (type.targetJson != null) {
                JsonDto jsonDto = (JsonDto) gson.fromJson(textMessagePayload, type.targetJson);
                if (jsonDto instanceof ChatsDataDto) {
                    dto.setChatsDataDto((ChatsDataDto) jsonDto);
                } else if (jsonDto instanceof ChatDto) {
                    dto.setChatDto((ChatDto) jsonDto);
                } else if (jsonDto instanceof MeetingInfoDto) {
                    dto.setMeetingInfoDto((MeetingInfoDto) jsonDto);
                } else if (jsonDto instanceof MembersDto) {
                    dto.setMembersDto((MembersDto) jsonDto);
                } else if (jsonDto instanceof UserStatusesDto) {
                    dto.setUserStatusesDto((UserStatusesDto) jsonDto);
                } else if (jsonDto instanceof UsersDataDto) {
                    dto.setMembersData(((UsersDataDto) jsonDto).getUsersData());
                } else if (jsonDto instanceof UserInvitationDto) {
                    dto.setUserInvitationDto((UserInvitationDto) jsonDto);
                }
            } else {
                dto.setTextMessage(textMessagePayload);
            }
        }
        return dto;
    }

    /**
     * Raises the flag before starting the threads so their loops don't exit at once. Each call
     * creates fresh threads and replaces the stored references.
     */
    public synchronized void start() {
        receiverWorks = true;
        receiverThread = new ReceiverThread();
        receiveFrameThread = new ReceiveFrameThread();
        receiverThread.start();
        receiveFrameThread.start();
    }

    /**
     * Clears the flag first, then discards queued frames (the main queue is kept). It interrupts
     * both threads, which normally makes their blocking take() throw InterruptedException. Nulling
     * the references afterwards means the old threads no longer count as current in
     * clearFlagIfCurrent, so they cannot reset the flag of a later start().
     */
    public synchronized void stop() {
        receiverWorks = false;
        frameQueue.clear();
        if (receiveFrameThread != null) {
            receiveFrameThread.interrupt();
        }
        if (receiverThread != null) {
            receiverThread.interrupt();
        }
        receiverThread = null;
        receiveFrameThread = null;
    }

    /**
     * Synchronized with start and stop so the identity check sees consistent references. Only a
     * registered thread clears the flag, and because both loops share it, one worker ending stops
     * the other at its next check.
     */
    private synchronized void clearFlagIfCurrent(Thread thread) {
        if (thread == receiverThread || thread == receiveFrameThread) {
            receiverWorks = false;
        }
    }

    /**
     * Blocks until a message is available. The current user name is passed as owner, which sets
     * the default originator and decides the log level for failed properties. Conversion and
     * delivery exceptions propagate to the thread loop.
     */
    private void handleInternally(BlockingQueue<TransportMessage> blockingQueue) throws InterruptedException, JMSException {
        TransportMessage transportMessage = blockingQueue.take();
        MessageDto messageDto = convertJmsMessageToMessageDto(
                transportMessage.message, transportMessage.type, clientActiveMQ.getUserName());
        clientActiveMQ.dataReceived(messageDto);
    }

    private class ReceiverThread extends Thread {
        public ReceiverThread() {
            super(ReceiverThread.class.getSimpleName());
        }

        @Override
        public void run() {
            // Keeps draining while messages remain even after the flag drops, though an interrupt
            // still ends the loop at once.
            while (receiverWorks || !messageQueue.isEmpty()) {
                try {
                    handleInternally(messageQueue);
                } catch (InterruptedException e) {
                    clearFlagIfCurrent(this);
                    break;
                } catch (Throwable t) {
                    Log.e(TAG, "Error in receiving message", t);
                }
            }
            clearFlagIfCurrent(this);
        }
    }

    private class ReceiveFrameThread extends Thread {
        public ReceiveFrameThread() {
            super(ReceiveFrameThread.class.getSimpleName());
        }

        @Override
        public void run() {
            // Stops as soon as the flag drops, without draining, in line with stop() clearing
            // frameQueue.
            while (receiverWorks) {
                try {
                    handleInternally(frameQueue);
                } catch (InterruptedException e) {
                    clearFlagIfCurrent(this);
                    break;
                } catch (Throwable t) {
                    Log.e(TAG, "Error in receiving frame", t);
                }
            }
            clearFlagIfCurrent(this);
        }
    }
}
