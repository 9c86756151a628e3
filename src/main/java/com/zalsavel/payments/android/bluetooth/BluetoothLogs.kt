/*
 * Lazily created loggers: "Bluetooth" and its child "Scanner".
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.util.Log

val Log.Companion.bluetooth: Log by lazy { Log.get("Bluetooth") }

val Log.Companion.bluetoothScanner: Log by lazy { Log.bluetooth.get("Scanner") }
