/*
 * An I/O failure that carries the GATT status code behind it.
 */
package com.zalsavel.payments.android.bluetooth.ble

import java.io.IOException

class GattException(val status: Int, message: String) : IOException(message)
