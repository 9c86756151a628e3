// Stand-in for the Epson ePOS2 SDK (not served): the print job result callback.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
