/*
 * Thin wrappers over android.util.Log that write only while the public loggerheadTurtle flag is
 * true. The flag starts true, and disableAndroidLogging turns it off for every method at once.
 * logPacket prints a byte array as lowercase hex.
 */
package com.belrirex.sdk.helper;

import android.util.Log;

public class LoggerHelper {

    public static Boolean loggerheadTurtle = true;


    public static void disableAndroidLogging() { loggerheadTurtle = false; }

    public static void logInfo(String tag, String message) {
        if (loggerheadTurtle)
            Log.i(tag,message);
    }

    public static void logDebug(String tag, String message) {
        if (loggerheadTurtle)
            Log.d(tag,message);
    }

    public static void logError(String tag, String message) {
        if (loggerheadTurtle)
            Log.e(tag,message);
    }

    public static void logWarn(String tag, String message) {
        if (loggerheadTurtle)
            Log.w(tag,message);
    }



    public static void logPacket(String tag, byte[] mRecievedData2) {
        if (loggerheadTurtle) {
            String message = convertToHex(mRecievedData2);
            Log.i(tag, message);
        }
    }

    private static String convertToHex(byte[] data) {

        // A null array is logged as the text Null rather than throwing.
        if (data != null) {
            StringBuffer buf = new StringBuffer();

            for (int i = 0; i < data.length; i++) {
                // The mask is needed because the byte is sign-extended to int. For 0xA7 (-89) the
                // shift gives 0x0FFFFFFA and the mask leaves 0xA, written as a; the low nibble 7
                // follows, giving a7.
                int halfbyte = (data[i] >>> 4) & 0x0F;
                int two_halfs = 0;
                // high nibble first, then low nibble
                do {
                    if ((0 <= halfbyte) && (halfbyte <= 9))
                        buf.append((char) ('0' + halfbyte));
                    else
                        buf.append((char) ('a' + (halfbyte - 10)));
                    // The loop runs twice, with two_halfs at 0 and then 1, so each byte yields
                    // exactly two characters.
                    halfbyte = data[i] & 0x0F;
                } while (two_halfs++ < 1);
            }

            return buf.toString();

        }
        else
            return "Null";

    }

}
