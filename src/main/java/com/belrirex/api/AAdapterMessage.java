package com.belrirex.api;

import com.belrirex.api.debug.eMergeDebugResponse;
import com.elrora.sdk.msg.Message;

/**
 * A message of the adapter protocol: an API message or a debug message. Both start with a one-byte
 * BCD command ID; debug command IDs are 0xC0 and above (eMergeDebug.CmdId).
 */
public abstract class AAdapterMessage extends Message {
    private static final int FIRST_DEBUG_COMMAND = 0xC0;

    public AAdapterMessage(int max) {
        super(max);
    }

    public AAdapterMessage(Message source) {
        super(source);
    }

    /**
     * The empty response message that can unpack the packet at offset, chosen by its command ID.
     */
    public static AAdapterMessage getResponseMessage(byte[] buff, int offset, int length) {
        if (length > 0 && (buff[offset] & 0xFF) >= FIRST_DEBUG_COMMAND) {
            return new eMergeDebugResponse();
        }
        return new eMergeApiResponse();
    }
}
