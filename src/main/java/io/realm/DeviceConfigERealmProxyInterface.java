/*
 * Declares paired getter and setter accessors for six device configuration fields: type, version,
 * check bytes, creation date, enabled flag and a data string.
 */
package io.realm;

import java.util.Date;

public interface DeviceConfigERealmProxyInterface {
    public String realmGet$type();
    public void realmSet$type(String value);
    public int realmGet$version();
    public void realmSet$version(int value);
    public byte[] realmGet$check();
    public void realmSet$check(byte[] value);
    public Date realmGet$created_date();
    public void realmSet$created_date(Date value);
    public boolean realmGet$enabled();
    public void realmSet$enabled(boolean value);
    public String realmGet$data();
    public void realmSet$data(String value);
}
