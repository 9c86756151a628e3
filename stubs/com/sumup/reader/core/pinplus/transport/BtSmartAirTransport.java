// Stand-in for the SumUp merchant SDK (not served): the BLE service UUID its Air card readers
// advertise, which the legacy Bluetooth scanner filters on. The value here is this stand-in's own.
package com.sumup.reader.core.pinplus.transport;

import java.util.UUID;

public final class BtSmartAirTransport {
    public static final UUID AIR_PIN_SERVICE_UUID = UUID.fromString("5d1c2e4a-0c6b-4f6e-9a53-7a1f0e2b3c41");

    private BtSmartAirTransport() { }
}
