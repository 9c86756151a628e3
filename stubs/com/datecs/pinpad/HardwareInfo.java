// Stand-in for the Datecs SDK's com.datecs.pinpad.HardwareInfo (vendor SDK, not served): battery state.
package com.datecs.pinpad;

public class HardwareInfo {
    private final int millivolts, capacity;
    private final boolean lowBattery;

    HardwareInfo(int millivolts, int capacity, boolean lowBattery) {
        this.millivolts = millivolts;
        this.capacity = capacity;
        this.lowBattery = lowBattery;
    }

    /** Battery voltage in volts. */
    public float getVoltage() { return millivolts / 1000f; }
    /** Battery charge in percent. */
    public int getCapacity() { return capacity; }
    public boolean isLowBattery() { return lowBattery; }
}
