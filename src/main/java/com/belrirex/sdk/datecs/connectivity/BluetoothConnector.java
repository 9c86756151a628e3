package com.belrirex.sdk.datecs.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The cash drawer's connection (DrawerManager): the SPP connector under the name it uses.
 */
public class BluetoothConnector extends BluetoothSppConnector {
    public BluetoothConnector(Context context, BluetoothAdapter adapter, BluetoothDevice device) {
        super(context, adapter, device);
    }
}
