/*
 * Pairs an optional scan event with an optional exception for classic scanning; both default to
 * null.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.ScanEvent

data class ClassicScanEvent(val event: ScanEvent? = null,
                            val exception: Exception? = null)
