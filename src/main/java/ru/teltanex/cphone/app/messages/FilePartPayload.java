/*
 * Serializable bean for one slice of a file. The offset is a long, so it can address positions
 * past the int range, while the index is an int. The byte array is held by reference as set.
 */
package ru.teltanex.cphone.app.messages;

import java.io.Serializable;

/**
 * One part of a file sent in parts: its index, where it starts in the file, and its bytes.
 */
public class FilePartPayload implements Serializable {
    private static final long serialVersionUID = 1L;

    private int partIndex;
    private long offset;
    private byte[] partContent;

    public int getPartIndex() {
        return partIndex;
    }

    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public byte[] getPartContent() {
        return partContent;
    }

    public void setPartContent(byte[] partContent) {
        this.partContent = partContent;
    }
}
