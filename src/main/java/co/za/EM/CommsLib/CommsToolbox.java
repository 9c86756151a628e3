/*
 * Turns a byte array into an uppercase hex string, two characters per byte, high nibble first.
 */
package co.za.EM.CommsLib;

public class CommsToolbox {

    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {

        char[] hexChars = new char[bytes.length * 2];

        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255 and maps to FF.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }
}
