package com.zalsavel.payments.android.bluetooth

import java.io.Closeable
import java.util.concurrent.TimeUnit

/**
 * A blocking stream of scan events; next() returns null once the scanner is closed or the scan
 * session ends, and a timed next() throws TimeoutException.
 */
interface BluetoothScanner : Closeable {
    fun next(): ScanEvent?
    fun next(timeout: Long, timeUnit: TimeUnit): ScanEvent?
}
