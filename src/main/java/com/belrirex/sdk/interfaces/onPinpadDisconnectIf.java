package com.belrirex.sdk.interfaces;

/**
 * Told when the pinpad link is released (Datecs.doDeviceInit hands it to the pinpad listener).
 */
public interface onPinpadDisconnectIf {
    void onPinpadDisconnect();
}
