/*
 * Writes comms log lines to the Android log, each gated by one shared static flag that starts true
 * and that this class can only switch off. Text messages are prefixed with the current date.
 * Packets are logged as lowercase hex, and a null array is logged as Null.
 */
package co.za.EM.CommsLib;

import android.util.Log;

import java.util.Date;

public class LoggerHelper {

    public static Boolean loggerheadTurtle = true;

    /*
        This function is called to disable all logging in the Comms LIB
     */
    public static void disableCommsLogging() {

        loggerheadTurtle = false;
    }

    /*
        Log comms information
     */
    public static void logCommsInfo(String tag, String msg) {
        if (loggerheadTurtle)
            Log.i(tag, new Date() + " - " + msg);
    }

    /*
        Log comms debug messages
     */
    public static void logCommsDebug(String tag, String msg) {
        if (loggerheadTurtle)
            Log.d(tag, new Date() + " - " + msg);
    }

    /*
        Warn
     */
    public static void logCommsWarn(String tag, String msg) {
        if (loggerheadTurtle)
            Log.w(tag, new Date() + " - " + msg);
    }
    /*
        Log Packet messages
     */
    public static void logCommsPacket(String tag, byte[] msg) {
        if (loggerheadTurtle)
            Log.i(tag, convertToHex(msg));
    }

    /**
     * Support function for logging al packet info in the log
     */
    private static String convertToHex(byte[] buf) {

        if (buf != null) {
            StringBuffer buffer = new StringBuffer();

            for (int j = 0; j < buf.length; j++) {
                // The masked shift works for negative bytes too, so byte 0xA5 yields 'a' first and
                // then '5'.
                int next = (buf[j] >>> 4) & 0xF;
                // The loop runs exactly twice: the first pass appends the high nibble, then next
                // is reloaded with the low nibble and the loop breaks once i reaches 1.
                for (int i = 0;; i++) {
                    if (next >= 0 && next <= 9)
                        buffer.append((char) ('0' + next));
                    else
                        buffer.append((char) ('a' + (next - 10)));
                    next = buf[j] & 0xF;
                    if (i >= 1) break;
                }
            }
            return (buffer.toString());
        }

        return ("Null");
    }
}
