// Stand-in for the Epson ePOS2 SDK (vendor jar with a native library, not served): its exception,
// carrying the SDK's error status (2 = connect error, 3 = timeout, 1 = parameter error...).
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_CONNECT = 2;
    public static final int ERR_TIMEOUT = 3;
    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_FAILURE = 255;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        this(errorStatus, null);
    }

    public Epos2Exception(int errorStatus, Throwable cause) {
        super(null, cause);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
