/*
 * Timestamped scan result that may carry a ScanEvent, an exception, or neither.
 */
package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.payments.android.bluetooth.ScanEvent

internal data class BleScanEvent(
    val timestamp: Long,
    val event: ScanEvent? = null,
    val exception: Exception? = null
)
