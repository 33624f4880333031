/*
 * Serializes a message with Encoder and hands the bytes, the message's type and the ttl to a
 * ClientChannel. The two methods differ only in which send method of the channel receives the
 * data.
 */
package ru.teltanex.cphone.appclient.impl;

import ru.teltanex.cphone.app.Encoder;
import ru.teltanex.cphone.app.messages.Message;
import ru.teltanex.cphone.channel.ClientChannel;

public class Sender {

    public static void sendMessage(ClientChannel channel, Message message, long ttl) {
        byte[] data = Encoder.serialize(message);
        channel.sendMessage(message.getType(), data, ttl);
    }

    public static void sendHiPriorityMessage(ClientChannel channel, Message message, long ttl) {
        byte[] data = Encoder.serialize(message);
        channel.sendHiPriorityMessage(message.getType(), data, ttl);
    }

}
