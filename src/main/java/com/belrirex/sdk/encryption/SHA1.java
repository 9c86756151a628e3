/*
 * Hashes a string's UTF-8 bytes with SHA-1 into a new 20-byte array, a one-way digest with nothing
 * to decrypt.
 */
package com.belrirex.sdk.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
    /**
     * SHA-1 digest of the text's UTF-8 bytes.
     */
    public static byte[] encryptb(String text) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
