/*
 * Holds one configuration file's fields, with a timestamp taken when the object is built, and
 * exposes them read-only.
 */
package com.belrirex.sdk.datatypes;

import java.util.Date;

/**
 * A config file as downloaded by getDeviceConfig, before it is stored (RealmDataHelper).
 */
public class DeviceConfig {
    private String type;
    private int version;
    private String data;
    private byte[] check;
    private Date created_date;

    public DeviceConfig(String type, int version, String data, byte[] check) {
        this.type = type;
        this.version = version;
        this.data = data;
        this.check = check;
        // Set to the moment of construction, not to any time sent by the server.
        this.created_date = new Date();
    }

    public String getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public String getData() {
        return data;
    }

    /**
     * Returns the stored array itself, so a caller's changes show up in this object.
     */
    public byte[] getCheck() {
        return check;
    }

    public Date getCreated_date() {
        return created_date;
    }

    public String toString() {
        // The version is printed in hex, so version 26 shows as 1a.
        return "Device config file:" + type + " version: " + Integer.toHexString(version);
    }
}
