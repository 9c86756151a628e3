// Stand-in for the Sunmi printer library (com.sunmi:printerlibrary, not served): bind failures.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
