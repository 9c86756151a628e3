// Stand-in for the Datecs SDK's com.datecs.pinpad.DeviceInfo (vendor SDK, not served): the pinpad's
// identification as it answers it.
package com.datecs.pinpad;

public class DeviceInfo {
    private final String[] f;

    DeviceInfo(String[] fields) {
        f = fields;
    }

    public String getDeviceType() { return f[0]; }
    public String getDeviceSerialNumber() { return f[1]; }
    public String getCPUSerialNumber() { return f[2]; }
    public String getFirmwareName() { return f[3]; }
    public String getFirmwareVersion() { return f[4]; }
    public String getApplicationName() { return f[5]; }
    public String getApplicationVersion() { return f[6]; }
    public String getLoaderName() { return f[7]; }
    public String getLoaderVersion() { return f[8]; }
    public String getPKAAVersion() { return f[9]; }
}
