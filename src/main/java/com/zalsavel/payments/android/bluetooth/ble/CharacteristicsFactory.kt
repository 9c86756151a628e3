/*
 * Picks the BLE characteristic object that matches what a GATT characteristic can do: read, write,
 * both, or stream notifications, with or without writes. Every object made by one factory gets the
 * same GATT connection and buffers factory. Each characteristic therefore talks over the one link
 * its factory was built for. The flag repeatLast is passed unchanged to the two streamable kinds.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.zalsavel.payments.android.bluetooth.BuffersFactory

interface CharacteristicsFactory {
    fun createReadable(characteristic: BluetoothGattCharacteristic): BleCharacteristic
    fun createWritable(characteristic: BluetoothGattCharacteristic): BleCharacteristic
    fun createReadableWriteable(characteristic: BluetoothGattCharacteristic): BleCharacteristic
    /**
     * With repeatLast, a reader opened later starts with the last value received.
     */
    fun createStreamable(characteristic: BluetoothGattCharacteristic, repeatLast: Boolean): BleCharacteristic
    fun createStreamableWritable(characteristic: BluetoothGattCharacteristic, repeatLast: Boolean): BleCharacteristic
}

/**
 * Holds nothing but its two dependencies; each call returns a new characteristic object.
 */
internal class CharacteristicsFactoryImpl(
    private val gatt: GattConnection,
    private val buffersFactory: BuffersFactory
) : CharacteristicsFactory {
    override fun createReadable(characteristic: BluetoothGattCharacteristic): BleCharacteristic =
        ReadableBleCharacteristic(gatt, characteristic, buffersFactory)

    override fun createWritable(characteristic: BluetoothGattCharacteristic): BleCharacteristic =
        WritableBleCharacteristic(gatt, characteristic, buffersFactory)

    override fun createReadableWriteable(characteristic: BluetoothGattCharacteristic): BleCharacteristic =
        ReadableWritableBleCharacteristic(gatt, characteristic, buffersFactory)

    override fun createStreamable(characteristic: BluetoothGattCharacteristic, repeatLast: Boolean): BleCharacteristic =
        StreamableBleCharacteristic(gatt, characteristic, buffersFactory, repeatLast)

    override fun createStreamableWritable(characteristic: BluetoothGattCharacteristic, repeatLast: Boolean): BleCharacteristic =
        StreamableWritableBleCharacteristic(gatt, characteristic, buffersFactory, repeatLast)
}
