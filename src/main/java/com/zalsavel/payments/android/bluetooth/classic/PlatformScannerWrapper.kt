/*
 * Starts and stops a classic scan; start reports whether it began.
 */
package com.zalsavel.payments.android.bluetooth.classic

interface PlatformScannerWrapper {
    fun start(): Boolean
    fun stop()
}
