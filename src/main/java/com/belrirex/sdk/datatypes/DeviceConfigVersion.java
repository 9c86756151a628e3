package com.belrirex.sdk.datatypes;

/**
 * A config file type and the version the server holds for it (getConfigFileVersions).
 */
public class DeviceConfigVersion {
    private String type;
    private int version;

    public DeviceConfigVersion(String type, int version) {
        this.type = type;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public String toString() {
        return type + " version: " + Integer.toHexString(version);
    }
}
