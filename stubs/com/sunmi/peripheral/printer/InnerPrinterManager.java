// Stand-in for the Sunmi printer library (com.sunmi:printerlibrary, not served). The inner printer
// is a device: this manager binds to the service set in `installedService` (a Sunmi terminal has
// one, other devices none) and hands it to the callback; with none installed, binding fails as it
// does on a device without the Sunmi service.
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {
    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    /** The inner printer service of this device; null on a device without one. */
    public static volatile SunmiPrinterService installedService;

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) throw new InnerPrinterException("parameter must not be null");
        SunmiPrinterService service = installedService;
        if (service == null) return false;
        callback.onConnected(service);
        return true;
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) throw new InnerPrinterException("parameter must not be null");
        callback.onDisconnected();
    }
}
