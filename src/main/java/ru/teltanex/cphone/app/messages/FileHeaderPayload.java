/*
 * Plain serializable bean with no checks. The name, byte size and part count are stored exactly as
 * set, so this class does not reject a zero or negative count, or a size that does not match the
 * parts.
 */
package ru.teltanex.cphone.app.messages;

import java.io.Serializable;

/**
 * The first message of a file sent in parts: its name, size and number of parts.
 */
public class FileHeaderPayload implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    private long fileSize;
    private int partsCount;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getPartsCount() {
        return partsCount;
    }

    public void setPartsCount(int partsCount) {
        this.partsCount = partsCount;
    }
}
