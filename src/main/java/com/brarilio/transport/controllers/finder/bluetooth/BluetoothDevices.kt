/*
 * Wraps a platform Bluetooth device as a Device, using its alias-or-name and hardware address with
 * connection kind Bluetooth; the subclasses fix the type, and printers default to escpos.
 */
package com.brarilio.transport.controllers.finder.bluetooth

import com.brarilio.transport.controllers.finder.Device
import com.brarilio.transport.future.aliasOrName

interface BluetoothDevices {

       open class BluetoothDevice(device: android.bluetooth.BluetoothDevice, type: String, deviceClass: String): Device(device.aliasOrName, device.address, type, deviceClass,"Bluetooth")

       class  BluetoothPrinter(device: android.bluetooth.BluetoothDevice, deviceClass: String = "escpos"):BluetoothDevice(device, "printer", deviceClass)
       class  BluetoothPayTerminal(device: android.bluetooth.BluetoothDevice, deviceClass: String):BluetoothDevice(device, "payTerminal", deviceClass)
}
