/*
 * Declares the classic Bluetooth side of characteristics. A factory builds one channel per UUID
 * for a device under a shared connection lock. Alongside it are the socket type that a channel's
 * readers and writers share, the not-bonded error and a named log.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.bluetooth.bluetooth
import java.io.Closeable
import java.io.IOException
import java.util.UUID

/**
 * An RFCOMM channel: readers get the bytes streamed by the device, writers send to it.
 */
interface ClassicCharacteristic : StreamableCharacteristic, WritableCharacteristic, Closeable {
    /**
     * Told of each link state change of the device.
     */
    fun onLinkStateChanged(state: Int)
}

interface CharacteristicsFactory {
    fun create(uuid: UUID): ClassicCharacteristic
}

internal class CharacteristicsFactoryImpl(
    private val device: BluetoothDevice,
    private val connectionLock: ConnectionLock
) : CharacteristicsFactory {
    /**
     * Every characteristic gets the same device and connection lock; only the UUID differs.
     */
    override fun create(uuid: UUID): ClassicCharacteristic = ClassicCharacteristicImpl(device, uuid, connectionLock)
}

/**
 * One socket shared by the readers and writers of a characteristic.
 */
interface Connection : Closeable {
    /**
     * Declared to throw IOException, so opening a reader can fail.
     */
    @Throws(IOException::class)
    fun newReader(): CharacteristicValueReader
    fun newWriter(): CharacteristicValueWriter
}

/**
 * An IOException, so callers already handling I/O failures catch it too.
 */
class DeviceIsNotBondedException : IOException("Device is not bonded")

/**
 * Built on first use from the bluetooth log under the name ClassicCharacteristic.
 */
internal val Log.Companion.bluetoothClassicCharacteristic: Log by lazy { Log.bluetooth.get("ClassicCharacteristic") }
