// Stand-in for the Sunmi printer library (com.sunmi:printerlibrary, not served): per-call result
// callback of the inner printer service (the app always passes null).
package com.sunmi.peripheral.printer;

public interface InnerResultCallback {
    void onRunResult(boolean isSuccess);
}
