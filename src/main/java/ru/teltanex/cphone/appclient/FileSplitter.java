/*
 * Describes a file cut into numbered parts. It exposes each part's bytes and offset, along with
 * the file's name, size and chain id.
 */
package ru.teltanex.cphone.appclient;

import java.io.IOException;

public interface FileSplitter {

    int getPartsCount();

    byte[] getPartContent(int partNo) throws IOException;

    long getPartOffset(int partNo);

    String getFileName();

    long getFileSize();

    String getChainId();

}
