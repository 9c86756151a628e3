/*
 * Holds what the app knows about the connected pinpad: its firmware and application names and
 * versions, serial number, battery readings, whether it is a production unit, and the versions of
 * its contact and contactless configuration and CAPK data. It is a plain mutable bean with no
 * checks, and each field stays null, 0 or false until its setter is called.
 */
package ua.tallerex.dio.minipos.pinpad;

public class PinpadInfo {
    private String firmwareVersion;
    private String applicationVersion;
    private String deviceSerialNumber;
    private String applicationName;
    private String firmwareName;
    /**
     * Voltage, capacity and the low-battery flag are stored exactly as given; none of them is
     * derived from another.
     */
    private float voltage;
    private int capacity;
    private boolean lowBattery;
    /**
     * Matches the production flag that IMposService.versions sends along with the version values.
     */
    private boolean production;
    private String mposVersion;
    /**
     * The four configuration and CAPK versions are ints, but IMposService.versions takes them as
     * strings, so they must be converted before that call.
     */
    private int contactConfigurationVersion;
    private int contactlessConfigurationVersion;
    private int contactCAPKVersion;
    private int contactlessCAPKVersion;

    public String getFirmwareVersion() { return firmwareVersion; }
    public void setFirmwareVersion(String v) { firmwareVersion = v; }
    public String getApplicationVersion() { return applicationVersion; }
    public void setApplicationVersion(String v) { applicationVersion = v; }
    public String getDeviceSerialNumber() { return deviceSerialNumber; }
    public void setDeviceSerialNumber(String v) { deviceSerialNumber = v; }
    public String getApplicationName() { return applicationName; }
    public void setApplicationName(String v) { applicationName = v; }
    public String getFirmwareName() { return firmwareName; }
    public void setFirmwareName(String v) { firmwareName = v; }
    public float getVoltage() { return voltage; }
    public void setVoltage(float v) { voltage = v; }
    public int getCapacity() { return capacity; }
    public void setCapacity(int v) { capacity = v; }
    public boolean isLowBattery() { return lowBattery; }
    public void setLowBattery(boolean v) { lowBattery = v; }
    public boolean isProduction() { return production; }
    public void setProduction(boolean v) { production = v; }
    public String getMposVersion() { return mposVersion; }
    public void setMposVersion(String v) { mposVersion = v; }
    public int getContactConfigurationVersion() { return contactConfigurationVersion; }
    public void setContactConfigurationVersion(int v) { contactConfigurationVersion = v; }
    public int getContactlessConfigurationVersion() { return contactlessConfigurationVersion; }
    public void setContactlessConfigurationVersion(int v) { contactlessConfigurationVersion = v; }
    public int getContactCAPKVersion() { return contactCAPKVersion; }
    public void setContactCAPKVersion(int v) { contactCAPKVersion = v; }
    public int getContactlessCAPKVersion() { return contactlessCAPKVersion; }
    public void setContactlessCAPKVersion(int v) { contactlessCAPKVersion = v; }
}
