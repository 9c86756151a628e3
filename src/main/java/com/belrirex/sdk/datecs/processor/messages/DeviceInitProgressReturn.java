/*
 * Value holder for one device-initialisation stage; the no-argument constructor leaves the stage
 * null, and the other constructor sets it directly.
 */
package com.belrirex.sdk.datecs.processor.messages;

public class DeviceInitProgressReturn {
    public enum ProgressMessageType{
        DEVICE_INIT_NA,
        DEVICE_DOWNLOADING_CONFIGS,
        DEVICE_CONFIGURING_DEVICE
    }

    public ProgressMessageType progressMessageType;

    public DeviceInitProgressReturn()
    {

    }

    public DeviceInitProgressReturn(ProgressMessageType progressMessageType)
    {
        this.progressMessageType = progressMessageType;
    }
}
