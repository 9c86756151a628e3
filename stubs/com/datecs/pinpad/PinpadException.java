// Stand-in for the Datecs SDK's com.datecs.pinpad.PinpadException (vendor SDK, not served):
// the pinpad refused a command with an error code.
package com.datecs.pinpad;

import java.io.IOException;

public class PinpadException extends IOException {
    private final int code;

    public PinpadException(int code, String message) {
        super(message + " (" + code + ")");
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
