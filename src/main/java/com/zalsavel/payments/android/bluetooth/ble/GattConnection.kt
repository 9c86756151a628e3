/*
 * Declares the operations of a GATT connection. Through its companion, it also provides a factory
 * callable as GattConnection(name, context, device, lock). The factory gives each connection its
 * own started handler thread and uses that Handler for both GattExecutorImpl and
 * GattCallbackWrapper. The same GattConnectionImpl is handed to the wrapper as its callback
 * target.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.Service
import java.io.IOException

interface GattConnection {
    companion object : Function4<String, Context, BluetoothDevice, ConnectionLock, GattConnection> {
        override fun invoke(name: String, context: Context, device: BluetoothDevice, connectionLock: ConnectionLock): GattConnection {

            // Started before looper is read, since a HandlerThread supplies its looper only once
            // it is running.
            val handlerThread = MonitoredThreads.handlerThread("$name-gatt-worker").also { it.start() }
            val looper = handlerThread.looper
            val handler = Handler(looper)

            val bluetoothGattWrapper = GattConnectionImpl(device.address, GattExecutorImpl(handler), connectionLock, ServicesFactoryImpl())
            // autoConnect is false. If connectGatt returns null, the worker thread is quit so it
            // does not linger, and then IOException is thrown.
            device.connectGatt(context, false, GattCallbackWrapper(handler, bluetoothGattWrapper)) ?: run {
                handlerThread.quit()
                throw IOException("Can't open GATT connection")
            }
            return bluetoothGattWrapper
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    fun getServices(): List<Service>
    fun isValid(): Boolean
    fun disable()
    fun addUsage()
    fun releaseUsage()

    fun requestData(characteristic: BluetoothGattCharacteristic)

    fun setNotificationsEnabled(characteristic: BluetoothGattCharacteristic, enabled: Boolean)

    fun shutdown()

    fun writeData(characteristic: BluetoothGattCharacteristic, data: ByteArray, writeType: Int)
}
