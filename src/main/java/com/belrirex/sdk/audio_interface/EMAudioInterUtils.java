package com.belrirex.sdk.audio_interface;

import com.belrirex.sdk.helper.TransactionHelper;

class EMAudioInterUtils {
    /**
     * Hex of the bytes, for logging packets.
     */
    static String byteArrConverter(byte[] data) {
        return TransactionHelper.convertToHex(data);
    }
}
