/*
 * Adds three final fields to the plain header. The constructor copies name, size and part count
 * out of an existing header instead of keeping that object, so later changes to the base do not
 * show here.
 */
package ru.teltanex.cphone.appclient.messages;

import ru.teltanex.cphone.app.messages.FileHeaderPayload;

/**
 * A file header of the second protocol version: the header's fields, read from the message
 * properties, with what kind of data the file holds, its MIME type and when it was sent.
 */
public class NewApiFileHeaderPayload extends FileHeaderPayload {
    private static final long serialVersionUID = 1L;

    private final DataType dataType;
    private final String mimeType;
    private final long originalTimestamp;

    /**
     * The base must not be null, since its getters are called at once. The inherited fields stay
     * changeable through the base class setters, while the three new ones are fixed.
     */
    public NewApiFileHeaderPayload(FileHeaderPayload base, DataType dataType, String mimeType,
                                   long originalTimestamp) {
        setFileName(base.getFileName());
        setFileSize(base.getFileSize());
        setPartsCount(base.getPartsCount());
        this.dataType = dataType;
        this.mimeType = mimeType;
        this.originalTimestamp = originalTimestamp;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getOriginalTimestamp() {
        return originalTimestamp;
    }
}
