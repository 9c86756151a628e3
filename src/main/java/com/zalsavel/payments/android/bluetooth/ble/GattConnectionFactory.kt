/*
 * Lets GattConnection construction serve as a function from a string, binding the context, device
 * and connection lock so that callers supply only that string.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.zalsavel.payments.android.bluetooth.ConnectionLock

internal class GattConnectionFactory(
    private val context: Context,
    private val device: BluetoothDevice,
    private val connectionLock: ConnectionLock
) : (String) -> GattConnection {
    override fun invoke(address: String) = GattConnection(address, context, device, connectionLock)
}
