/*
 * Wraps one unit of traffic together with a ttl and its resolved ActiveMQMessageType. The unit is
 * either a received JMS message or an outgoing MessageDto. The no-argument constructor builds a
 * marker holding neither. The nested comparator orders instances by getPriority, highest first,
 * and then by creation sequence. That sequence comes from a static counter that all instances
 * share.
 */
package ru.teltanex.cphone.appclient.messages;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;

import ru.teltanex.cphone.appclient.messages.dto.MessageDto;

public class TransportMessage {

    public final Message message;
    public final MessageDto messageDto;
    public final long ttl;
    /**
     * Can be null for a JMS message whose action matches no constant, because getValueByAction
     * returns null then.
     */
    public final ActiveMQMessageType type;

    /**
     * Static and atomic, so every instance in the process gets a distinct, increasing number, even
     * when threads create them concurrently.
     */
    private static final AtomicLong created = new AtomicLong();

    /**
     * Counted at construction and used as the tie-breaker in the comparator, so messages of equal
     * priority go out in creation order, also those made in the same millisecond.
     */
    private final long createTime = created.incrementAndGet();

    public TransportMessage() {
        this.message = null;
        this.messageDto = null;
        this.ttl = 0;
        this.type = ActiveMQMessageType.UNKNOWN_MESSAGE_TYPE;
    }

    /**
     * message must be assigned before getAction runs, because getAction reads its headers.
     */
    public TransportMessage(Message message, long ttl) throws JMSException {
        this.message = message;
        this.messageDto = null;
        this.ttl = ttl;
        this.type = ActiveMQMessageType.getValueByAction(getAction());
    }

    public TransportMessage(MessageDto message, long ttl) {
        this.message = null;
        this.messageDto = message;
        this.ttl = ttl;
        this.type = message.getAMQMType();

    }

    public TransportMessage(Message message) throws JMSException {
        this(message, 0);
    }

    /**
     * True for instances made by the no-argument constructor.
     */
    public Boolean isDummy() {
        return (this.message == null && messageDto == null);
    }

    /**
     * Tries four headers in a fixed order, and the first non-null one wins. A message carrying
     * both NOTIFICATION-TYPE and COMMAND resolves to the NOTIFICATION-TYPE value. This
     * dereferences message, so it only works for instances built from a JMS message.
     */
    public String getAction() throws JMSException {
        String action = message.getStringProperty(Property.NOTIFICATION_TYPE.property);
        if (action == null) action = message.getStringProperty(Property.RESPONSE.property);
        if (action == null) action = message.getStringProperty(Property.MESSAGE_TYPE.property);
        if (action == null) action = message.getStringProperty(Property.COMMAND.property);
        if (action == null) {
            // a bytes message without an action header is a session frame
            if (!(message instanceof BytesMessage)) {
                throw new JMSException("action not found");
            }
            action = ActiveMQMessageType.SESSION_FRAME_V1.action;
        }
        return action;
    }

    /**
     * File parts get 8, session handshake and control messages get 10, and everything else gets 9,
     * including a null type. So a SESSION_START_V1 sorts before a TEXT_MESSAGE_V1, which sorts
     * before a FILE_MESSAGE_V2_PART.
     */
    public int getPriority() {
        if (type != null) {
            if (type == ActiveMQMessageType.FILE_MESSAGE_V2_PART)
                return 8;
            else if (type.isOneOf(
                    ActiveMQMessageType.SESSION_HANDSHAKE_START_V1,
                    ActiveMQMessageType.SESSION_HANDSHAKE_ACCEPT_V1,
                    ActiveMQMessageType.SESSION_HANDSHAKE_DECLINE_V1,
                    ActiveMQMessageType.SESSION_START_V1,
                    ActiveMQMessageType.SESSION_STOP_V1))
                return 10;
        }
        return 9;
    }

    @Override
    public boolean equals(Object other) {
        // Equality looks only at type. Two different messages of the same kind are equal, and so
        // are two instances whose type is null.
        return other instanceof TransportMessage && ((TransportMessage) other).type == type;
    }

    public static class TransportMessageComparator implements Comparator<TransportMessage> {

        // higher priority first, then older first
        @Override
        public int compare(TransportMessage left, TransportMessage right) {
            // Integer.compare returns only -1, 0 or 1, so negating it cannot overflow. Negation
            // makes priority 10 sort ahead of 9.
            int result = -Integer.compare(left.getPriority(), right.getPriority());
            if (result == 0)
                result = Long.compare(left.createTime, right.createTime);
            return result;
        }

    }

}
