/*
 * Callback contract for Bluetooth scanners: found devices are reported one by one, and the end of
 * a pass carries 0 for modern or 1 for legacy, an IntDef-checked value.
 */
package com.brarilio.transport.controllers.finder.bluetooth

import android.bluetooth.BluetoothDevice
import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention

interface ScannerListener {
    fun onNewDevice(device: BluetoothDevice)
    fun onSearchEnded(@SearchEndType type: Int)

    companion object {
        const val MODERN_SEARCH_ENDED = 0
        const val LEGACY_SEARCH_ENDED = 1

        @Retention(AnnotationRetention.SOURCE)
        @IntDef(MODERN_SEARCH_ENDED, LEGACY_SEARCH_ENDED)
        annotation class SearchEndType
    }
}
