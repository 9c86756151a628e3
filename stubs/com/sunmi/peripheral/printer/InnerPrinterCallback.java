// Stand-in for the Sunmi printer library (com.sunmi:printerlibrary, not served): the callback that
// gets the inner printer service once it is bound.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
