/*
 * Shared helpers for the BLE GATT code: a connection timeout, the UUID used to find the descriptor
 * that turns characteristic notifications on or off, readable names for connection-state codes,
 * and two lazily built loggers whose setup depends on whether the build is a debug build.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothProfile

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.BuildConfig
import com.zalsavel.payments.android.bluetooth.bluetooth

import java.util.UUID

const val INITIAL_CONNECTION_TIMEOUT_MILLIS = 5000L

val NOTIFICATIONS_UUID = UUID(45088566677504L, -9223371485494954757L)

/**
 * Any code other than the four listed states, including unknown future ones, maps to
 * "STATE_UNKNOWN".
 */
internal fun Int.toConnectionStatus() = when (this) {
    BluetoothProfile.STATE_CONNECTED -> "STATE_CONNECTED "
    BluetoothProfile.STATE_CONNECTING -> "STATE_CONNECTING "
    BluetoothProfile.STATE_DISCONNECTED -> "STATE_DISCONNECTED "
    BluetoothProfile.STATE_DISCONNECTING -> "STATE_DISCONNECTING "
    else -> "STATE_UNKNOWN"
}

/**
 * Built once, on first access; debug builds call wrap() on the wrapper logger, and other builds
 * call debug(true) on it.
 */
private val Log.Companion.bluetoothGattDelegate by lazy {
    if(BuildConfig.DEBUG) {
        Log.bluetoothGattWrapper.wrap()
    } else{
        Log.bluetoothGattWrapper.debug(true)
    }
}

private val Log.Companion.bluetoothGattWrapperDelegate by lazy {
    if(BuildConfig.DEBUG) {
        Log.bluetooth.wrap()
    } else{
        Log.bluetooth.debug(true)
    }
}

/**
 * The getter returns the same lazy instance every time, so bluetoothGatt is derived from
 * bluetoothGattWrapper, which is derived from Log.bluetooth.
 */
internal val Log.Companion.bluetoothGatt get() = bluetoothGattDelegate

internal val Log.Companion.bluetoothGattWrapper get() = bluetoothGattWrapperDelegate
