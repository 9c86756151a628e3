package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import java.util.concurrent.TimeUnit

/**
 * The terminal's pinpad and payment flow services as the SDK uses them.
 */
interface PinpadManagerWrapper {
    /**
     * Turns the pinpad on and opens its socket; null when it is not ready in time.
     */
    fun openPinpad(timeout: Long, timeUnit: TimeUnit): PinpadSocket?

    fun lockUi()
    fun unlockUi()
    fun setLedLightsVisible(visible: Boolean)
    fun availableAccessibilityModes(): List<AccessibilityModeType>
    fun availableConfigurationsForAccessibilityMode(mode: AccessibilityModeType): List<AccessibilityModeConfig>
    fun setAccessibilityMode(mode: AccessibilityModeType?, config: AccessibilityModeConfig?)
    fun formatNumber(number: Long): String
    fun say(id: Long, message: CharSequence)
    fun silent(id: Long)
}

/**
 * The screen areas the pinpad's keys take, which stay touchable while the UI is locked.
 */
interface PinpadTouchAreasReader {
    fun read(): List<Rect>
}

/**
 * Calls back when the terminal reports its pinpad turned off.
 */
class PinpadOffListenerImpl(private val context: Context, private val callback: () -> Unit) : BroadcastReceiver() {
    fun register() {
        context.registerReceiver(this, IntentFilter(ACTION_PINPAD_OFF))
    }

    fun unregister() {
        try {
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            // Not registered.
        }
    }

    override fun onReceive(context: Context, intent: Intent) = callback()

    companion object {
        const val ACTION_PINPAD_OFF = "com.android.pinpad.action.PINPAD_OFF"
    }
}
