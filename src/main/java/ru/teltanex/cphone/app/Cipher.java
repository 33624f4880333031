/*
 * Encrypts and decrypts byte arrays with AES under a key the caller supplies. Each call builds a
 * fresh javax.crypto.Cipher, so no cipher state is shared between calls or threads. Any failure,
 * such as a wrong key or damaged input, is rethrown as an unchecked RuntimeException.
 */
package ru.teltanex.cphone.app;

import javax.crypto.SecretKey;

public class Cipher {

    public byte[] encode(byte[] clear, SecretKey key) {
        try {
            // The bare "AES" transformation leaves mode and padding to the provider's defaults, so
            // decode reverses encode only when both sides use the same defaults.
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(clear);
        } catch (Exception e) {
            throw new RuntimeException("Cannot encode data", e);
        }
    }

    public byte[] decode(byte[] encoded, SecretKey key) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(encoded);
        } catch (Exception e) {
            throw new RuntimeException("Cannot encode data", e);
        }
    }
}
