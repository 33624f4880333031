/*
 * Produces the wire forms that Decoder reads. It Java-serializes objects, writes big-endian int
 * and long values into an array the caller supplies, and encodes strings as UTF-8 preceded by
 * their byte length. encodeInt and encodeLong write in place and need room at the offset: four
 * bytes for an int, eight for a long. Checked exceptions are rethrown as RuntimeException.
 */
package ru.teltanex.cphone.app;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class Encoder {

    public static byte[] serialize(Serializable serializable) {
        try (
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos)
        ) {
            oos.writeObject(serializable);
            // Flushing moves any bytes still buffered in the ObjectOutputStream into baos; without
            // it, toByteArray could return a truncated stream.
            oos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Cannot serialize", e);
        }
    }

    public static byte[] encodeString(String string) {
        byte[] utf = toUtf(string);
        // The prefix counts UTF-8 bytes, not chars. For example, "hé" encodes to 3 bytes, so the
        // result is 00 00 00 03 68 C3 A9.
        byte[] result = new byte[4 + utf.length];
        encodeInt(result, 0, utf.length);
        System.arraycopy(utf, 0, result, 4, utf.length);
        return result;
    }

    /**
     * Writes the most significant byte first, so 258 becomes 00 00 01 02. This is exactly the
     * layout that Decoder.decodeInt reads.
     */
    public static void encodeInt(byte[] bytes, int offset, int value) {
        bytes[offset + 0] = (byte) ((value >>> 24) & 0xFF);
        bytes[offset + 1] = (byte) ((value >>> 16) & 0xFF);
        bytes[offset + 2] = (byte) ((value >>>  8) & 0xFF);
        bytes[offset + 3] = (byte) ((value >>>  0) & 0xFF);
    }

    /**
     * Writes the same big-endian layout across eight bytes, which is the layout Decoder.decodeLong
     * reads.
     */
    public static void encodeLong(byte[] bytes, int offset, long value) {
        bytes[offset + 0] = (byte)((value >>> 56) & 0xFF);
        bytes[offset + 1] = (byte)((value >>> 48) & 0xFF);
        bytes[offset + 2] = (byte)((value >>> 40) & 0xFF);
        bytes[offset + 3] = (byte)((value >>> 32) & 0xFF);
        bytes[offset + 4] = (byte)((value >>> 24) & 0xFF);
        bytes[offset + 5] = (byte)((value >>> 16) & 0xFF);
        bytes[offset + 6] = (byte)((value >>>  8) & 0xFF);
        bytes[offset + 7] = (byte)((value >>>  0) & 0xFF);
    }

    public static byte[] toUtf(String string) {
        try {
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Cannot encode string", e);
        }
    }

    /**
     * Prints the four encoded bytes of a fixed value in hex, one per line. Integer.toHexString
     * sign-extends each byte, so a byte of 0x80 or above prints with a leading ffffff.
     */
    public static void main(String[] args) {
        byte[] bytes = new byte[4];
        encodeInt(bytes, 0, 1195725856);
        for (int i = 0; i < bytes.length; i++) {
            System.out.println(Integer.toHexString(bytes[i]));
        }
    }

}
