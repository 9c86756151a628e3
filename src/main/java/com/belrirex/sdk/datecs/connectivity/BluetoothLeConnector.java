/*
 * Adapts the library's Bluetooth LE connector to AbstractConnector and inherits all connection
 * behaviour unchanged.
 */
package com.belrirex.sdk.datecs.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * GATT serial connection to a Bluetooth LE reader.
 */
public class BluetoothLeConnector extends ua.tallerex.dio.minipos.connectivity.BluetoothLeConnector implements AbstractConnector {
    /**
     * Only passes its arguments to the superclass.
     */
    public BluetoothLeConnector(Context context, BluetoothAdapter adapter, BluetoothDevice device) {
        super(context, adapter, device);
    }
}
