/*
 * Reads back the byte layouts that Encoder writes: Java object deserialization, big-endian int and
 * long values at an offset, and UTF-8 strings preceded by a 4-byte big-endian length. Checked
 * exceptions are wrapped in RuntimeException, so callers need no throws clauses. Reads past the
 * end of the array throw ArrayIndexOutOfBoundsException.
 */
package ru.teltanex.cphone.app;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class Decoder {

    public static Object deserialize(byte[] data) {
        try (
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                ObjectInputStream ois = new ObjectInputStream(bais)
        ) {
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Cannot deserialize", e);
        }
    }

    /**
     * Only the first byte is left unmasked, so its sign carries into the result. For example, FF
     * FF FF FE decodes to -2, and 00 00 01 02 decodes to 258. The four shifted parts never
     * overlap, so adding them gives the same result as OR-ing them.
     */
    public static int decodeInt(byte[] bytes, int offset) {
        return (bytes[offset + 0] << 24)
                + ((bytes[offset + 1] & 255) << 16)
                + ((bytes[offset + 2] & 255) << 8)
                + ((bytes[offset + 3] & 255) << 0);
    }

    /**
     * This uses the same big-endian scheme as decodeInt over eight bytes. The last three terms are
     * shifted as int values, which is correct because they stay below 0x1000000 and are therefore
     * never negative.
     */
    public static long decodeLong(byte[] buffer, int offset) {
        return ((long) buffer[0 + offset] << 56) +
                ((long)(buffer[1 + offset] & 255) << 48) +
                ((long)(buffer[2 + offset] & 255) << 40) +
                ((long)(buffer[3 + offset] & 255) << 32) +
                ((long)(buffer[4 + offset] & 255) << 24) +
                ((buffer[5 + offset] & 255) << 16) +
                ((buffer[6 + offset] & 255) <<  8) +
                ((buffer[7 + offset] & 255) <<  0);
    }

    /**
     * The string must start at index 0: the first four bytes give its length, and exactly that
     * many bytes from index 4 are decoded. For example, 00 00 00 02 68 69 gives "hi". Any bytes
     * after that are ignored.
     */
    public static String decodeString(byte[] bytes) {
        int length = decodeInt(bytes, 0);
        return fromUtf8(bytes, 4, length);
    }


    public static String fromUtf8(byte[] bytes) {
        return fromUtf8(bytes, 0, bytes.length);
    }

    public static String fromUtf8(byte[] bytes, int offset, int length) {
        try {
            return new String(bytes, offset, length, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException("Cannot decode string", e);
        }
    }

}
