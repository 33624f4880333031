/*
 * Serializable bean that pairs a file name with the file's entire content in one byte array, so
 * the whole file must fit in memory at once. The array is stored and returned by reference, not
 * copied.
 */
package ru.teltanex.cphone.app.messages;

import java.io.Serializable;

/**
 * A whole file in one message, as the first protocol version sent it.
 */
public class FileMessagePayload implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private byte[] content;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
