package ua.tallerex.dio.minipos.pinpad;

public final class PinpadUtils {
    /** EMV data sent for online authorisation (ARQC and the terminal data it covers). */
    public static final int[] ONLINE_REQUEST_TAGS = {
            0x5A, 0x5F34, 0x82, 0x84, 0x95, 0x9A, 0x9C, 0x5F2A, 0x9F02, 0x9F03, 0x9F10, 0x9F1A,
            0x9F26, 0x9F27, 0x9F33, 0x9F34, 0x9F35, 0x9F36, 0x9F37
    };

    private PinpadUtils() {
    }
}
