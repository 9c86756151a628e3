// Stand-in for the Datecs SDK's com.datecs.pinpad.EMV2Info (vendor SDK, not served): versions of the
// EMV kernel's loaded configurations and CA keys.
package com.datecs.pinpad;

public class EMV2Info {
    public int configurationVersion;
    public int contactConfigurationVersion;
    public int contactCAPKVersion;
    public int contactlessConfigurationVersion;
    public int contactlessCAPKVersion;
}
