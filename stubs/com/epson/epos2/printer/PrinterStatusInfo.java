// Stand-in for the Epson ePOS2 SDK (not served): the printer status, filled from the status bytes
// the printer answers to DLE EOT (see Printer.sendData).
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int UNKNOWN = -1;

    int connection = FALSE;
    int online = UNKNOWN;
    int coverOpen = UNKNOWN;
    int paper = UNKNOWN;
    int errorStatus = UNKNOWN;
    int autoRecoverError = UNKNOWN;

    public int getConnection() { return connection; }

    public int getOnline() { return online; }

    public int getCoverOpen() { return coverOpen; }

    /** 0 paper ok, 1 near end, 2 empty. */
    public int getPaper() { return paper; }

    /** 0 no error, 1 mechanical, 2 autocutter, 3 unrecoverable, 4 auto-recoverable. */
    public int getErrorStatus() { return errorStatus; }

    /** 0 head overheat, 1 motor overheat, 2 battery overheat, 3 wrong paper, 4 cover open. */
    public int getAutoRecoverError() { return autoRecoverError; }
}
