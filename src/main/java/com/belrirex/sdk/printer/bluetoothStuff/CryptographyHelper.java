package com.belrirex.sdk.printer.bluetoothStuff;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the block that loads a data key into the printer's encrypted card reader (EMSR).
 */
class CryptographyHelper {
    /** The AES key the card reader encrypts track data with. */
    static final byte[] AES_DATA_KEY_BYTES = {
            0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77,
            (byte) 0x88, (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF };

    /**
     * Key type, key index, version and key bytes, followed by the first four bytes of the SHA-1 of
     * what precedes them as a check value. The key goes in the clear when no key-encryption key is
     * given.
     */
    static byte[] createKeyExchangeBlock(int keyType, int keyIndex, int keyVersion, byte[] keyData, byte[] keyEncryptionKey) {
        if (keyEncryptionKey != null) {
            throw new UnsupportedOperationException("encrypted key exchange");
        }
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(keyType);
        block.write(keyIndex);
        block.write(keyVersion);
        block.write(keyData, 0, keyData.length);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(block.toByteArray());
            block.write(digest, 0, 4);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return block.toByteArray();
    }
}
