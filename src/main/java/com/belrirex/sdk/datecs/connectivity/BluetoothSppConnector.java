/*
 * Adapts the library's classic Bluetooth SPP connector to AbstractConnector and inherits all
 * connection behaviour unchanged.
 */
package com.belrirex.sdk.datecs.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * RFCOMM (SPP) connection to a classic Bluetooth reader.
 */
public class BluetoothSppConnector extends ua.tallerex.dio.minipos.connectivity.BluetoothSppConnector implements AbstractConnector {
    /**
     * Only passes its arguments to the superclass.
     */
    public BluetoothSppConnector(Context context, BluetoothAdapter adapter, BluetoothDevice device) {
        super(context, adapter, device);
    }
}
