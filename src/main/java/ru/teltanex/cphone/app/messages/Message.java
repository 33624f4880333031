/*
 * Only stores values: no encryption, validation or copying happens here. Whoever builds a message
 * chooses which payload arrays to fill, and whoever reads it must check which ones are non-null.
 * The type field is the only hint of which optional fields, such as members or the audio and video
 * parameters, mean anything for a given message.
 */
package ru.teltanex.cphone.app.messages;

import java.io.Serializable;
import java.util.List;

import ru.teltanex.cphone.transport.AppMessageType;

/**
 * A message of the chat protocol: who sent it to which chat, its ids and times, and its payload,
 * either plain or AES-encrypted with the session key that travels RSA-encrypted beside it.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String chatId;
    private String originator;
    private String originalId;
    private String name;
    private AppMessageType type;
    /**
     * Two independent primitive times; an unset one reads as 0, so 0 cannot be told apart from a
     * missing value.
     */
    private long originalTimestamp;
    private long createTimestamp;
    /**
     * Held by reference as passed, so later changes to the caller's list show through this
     * message.
     */
    private List<String> members;
    private String audioParameters;
    private String videoParameters;
    /**
     * Nothing here keeps this array and the encrypted pair below apart; all three can be set, or
     * all three null, at the same time.
     */
    private byte[] payload;
    private byte[] aesEncryptedPayload;
    /**
     * The encrypted payload cannot be opened without this wrapped key, so a message that sets one
     * needs the other as well.
     */
    private byte[] rsaEncryptedSessionKey;
    /**
     * Primitive, so a message built without setting it reads as not flagged.
     */
    private boolean customFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getOriginator() {
        return originator;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AppMessageType getType() {
        return type;
    }

    public void setType(AppMessageType type) {
        this.type = type;
    }

    public long getOriginalTimestamp() {
        return originalTimestamp;
    }

    public void setOriginalTimestamp(long originalTimestamp) {
        this.originalTimestamp = originalTimestamp;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public String getAudioParameters() {
        return audioParameters;
    }

    public void setAudioParameters(String audioParameters) {
        this.audioParameters = audioParameters;
    }

    public String getVideoParameters() {
        return videoParameters;
    }

    public void setVideoParameters(String videoParameters) {
        this.videoParameters = videoParameters;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getAesEncryptedPayload() {
        return aesEncryptedPayload;
    }

    public void setAesEncryptedPayload(byte[] aesEncryptedPayload) {
        this.aesEncryptedPayload = aesEncryptedPayload;
    }

    public byte[] getRsaEncryptedSessionKey() {
        return rsaEncryptedSessionKey;
    }

    public void setRsaEncryptedSessionKey(byte[] rsaEncryptedSessionKey) {
        this.rsaEncryptedSessionKey = rsaEncryptedSessionKey;
    }

    public boolean isCustomFlag() {
        return customFlag;
    }

    public void setCustomFlag(boolean customFlag) {
        this.customFlag = customFlag;
    }
}
