package ru.teltanex.cphone.appclient.messages.dto.json;

/**
 * Special dto objects that are converted from JSON on receiving a message from ActiveMQ
 */
public interface JsonDto {
}
