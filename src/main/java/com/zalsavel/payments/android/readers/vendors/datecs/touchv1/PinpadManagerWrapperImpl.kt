/*
 * Wraps a PinpadManager to power on and open the pinpad, lock the screen, drive LEDs and run
 * accessibility and speech. openPinpad polls until the device reports ready, then wraps the raw
 * socket streams. Every UI, LED, accessibility and speech call goes through one lazily chosen
 * PaymentFlowManager, and accessibility enums are mapped to and from the pinpad's integer codes.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context
import com.android.pinpad.PaymentFlowManager
import com.android.pinpad.PinpadManager
import com.android.pinpad.UiLock
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.HighContrastModeType
import java.util.concurrent.TimeUnit

class PinpadManagerWrapperImpl(
    private val bluepadManager: PinpadManager,
    private val context: Context,
    private val areasReader: PinpadTouchAreasReader,
    private val clock: PlatformClock
) : PinpadManagerWrapper {

    /**
     * Passed by reference into each socket so it can build off listeners with this Context.
     */
    internal fun createPinpadOffListener(callback: () -> Unit) = PinpadOffListenerImpl(context, callback)

    /**
     * Returns null if the pinpad is not ready in time or no socket is opened.
     */
    override fun openPinpad(timeout: Long, timeUnit: TimeUnit): PinpadSocket? {
        if(setPinpadReady(timeout, timeUnit)) {
            val pinpadSocket = bluepadManager.openPinpad()
            return pinpadSocket?.let {
                PinpadSocketImpl(inputStream = pinpadSocket.inputStream, outputStream = pinpadSocket.outputStream, createPinpadOffListener = ::createPinpadOffListener)
            }
        } else {
            return null
        }
    }

    /**
     * Returns true once a poll sees status 1, and false after more than timeoutMs has elapsed on
     * the platform clock.
     */
    private fun setPinpadReady(timeout: Long, timeUnit: TimeUnit): Boolean {
        val startTime = clock.timeSinceBoot
        var now: Long
        val timeoutMs = timeUnit.toMillis(timeout)
        // Caps each sleep at 500 ms: a 2-second timeout gives about four polls, while a 200 ms
        // timeout sleeps 200 ms per poll.
        val pollTime = if (timeoutMs < 500) timeoutMs else 500

        do {
            bluepadManager.turnOn()
            Thread.sleep(pollTime)

            // Status 1 means the pinpad is ready
            if (bluepadManager.getStatus() == 1)
                return true

            // The deadline is checked after each poll, so at least one poll always runs and the
            // wait can exceed the timeout by about one pollTime.
            now = clock.timeSinceBoot
        } while ((now - startTime) <= timeoutMs)

        return false
    }

    /**
     * Resolved on first use; a NoSuchMethodError from the getter or a null result selects the
     * inner fallback.
     */
    private val paymentFlowManager: PaymentFlowManager by lazy {
        try {
            bluepadManager.paymentFlowManager
        } catch (err: NoSuchMethodError) {
            null
        } ?: PaymentFlowManagerMock()
    }

    /**
     * Fallback that forwards UI locking and LED visibility to PinpadManager, reports no
     * accessibility modes or types, formats amounts with toString and ignores the other calls.
     */
    inner class PaymentFlowManagerMock: PaymentFlowManager {
        override fun lockUi(lock: UiLock) {
            bluepadManager.lockUiInTransaction(lock)
        }

        override fun setLedLightsVisibility(visible: Boolean) {
            bluepadManager.setLedLightsVisibility(visible)
        }

        override fun setLanguage(language: String?) {

        }

        override fun getSupportedAccessibilityModes(): IntArray {
            return IntArray(0)
        }

        override fun getSupportedAccessibilityTypesForMode(mode: Int): IntArray {
            return IntArray(0)
        }

        override fun setAccessibilityMode(mode: Int, type: Int) {

        }

        override fun formatAmountForTts(amount: Long): String {
            return amount.toString()
        }

        override fun playInstruction(messageId: Long, paymentHint: String?) {

        }

        override fun stopPlayingInstruction(messageId: Long) {

        }
    }

    /**
     * A UiLock built with no locks or touch areas set, sent to undo what lockUi applied.
     */
    override fun unlockUi() {
        val transaction = UiLock.Builder().build()
        paymentFlowManager.lockUi(transaction)
    }

    override fun lockUi() {
        val lockTransactionBuilder = UiLock.Builder()
                .setPowerButtonLocked(true)
                .setGesturesLocked(true)
                .setNotificationsLocked(true)

        // Each rect from the reader becomes a touch area; an empty list still locks the power
        // button, gestures and notifications.
        areasReader.read().forEach {
            lockTransactionBuilder.addTouchArea(
                    it.left, it.top,
                    it.right, it.bottom
            )
        }

        val transaction = lockTransactionBuilder.build()
        paymentFlowManager.lockUi(transaction)
    }

    override fun setLedLightsVisible(visible: Boolean) {
        paymentFlowManager.setLedLightsVisibility(visible)
    }

    /**
     * Codes other than 1 and 2 are dropped, so the fallback's empty array gives an empty list.
     */
    override fun availableAccessibilityModes(): List<AccessibilityModeType> {
        // Pinpad mode codes: 1 = high contrast, 2 = speech
        return paymentFlowManager
            .supportedAccessibilityModes.asList()
            .mapNotNull { datesAccessibilityMode ->
                when(datesAccessibilityMode) {
                    1 ->
                        AccessibilityModeType.HighContrast
                    2 ->
                        AccessibilityModeType.Speech
                    else -> null
                }
            }
    }

    /**
     * Maps the mode to its pinpad code, queries that mode's type codes, and maps codes 1 to 4 back
     * to contrast types, dropping any other code.
     */
    override fun availableConfigurationsForAccessibilityMode(mode: AccessibilityModeType): List<AccessibilityModeConfig> {
        val mode = when(mode) {
            AccessibilityModeType.HighContrast -> 1
            AccessibilityModeType.Speech -> 2
            else -> { return emptyList() }
        }

        // Pinpad type codes: 1 = white on black, 2 = black on yellow, 3 = black on white, 4 = white on blue
        return paymentFlowManager
                .getSupportedAccessibilityTypesForMode(mode).asList()
                .mapNotNull { datesAccessibilityType ->
                    when(datesAccessibilityType) {
                        3 ->
                            HighContrastModeType.HighContrastBlackOnWhite
                        1 ->
                            HighContrastModeType.HighContrastWhiteOnBlack
                        4 ->
                            HighContrastModeType.HighContrastWhiteOnBlue
                        2 ->
                            HighContrastModeType.HighContrastBlackOnYellow
                        else -> null
                    }
                }
    }

    /**
     * A null mode, or a config that is null or unrecognised, becomes -1; HighContrast with
     * BlackOnYellow sends (1, 2), and Speech with no config sends (2, -1).
     */
    override fun setAccessibilityMode(mode: AccessibilityModeType?, config: AccessibilityModeConfig?) {
        val mode = when(mode) {
            null -> -1
            AccessibilityModeType.HighContrast -> 1
            AccessibilityModeType.Speech -> 2
        }

        val type = when(config) {
            HighContrastModeType.HighContrastWhiteOnBlue -> 4
            HighContrastModeType.HighContrastWhiteOnBlack -> 1
            HighContrastModeType.HighContrastBlackOnYellow -> 2
            HighContrastModeType.HighContrastBlackOnWhite -> 3
            else -> -1
        }

        paymentFlowManager.setAccessibilityMode(mode, type)
    }

    override fun formatNumber(number: Long): String {
        return paymentFlowManager.formatAmountForTts(number)
    }

    /**
     * silent passes the same id to stop this instruction.
     */
    override fun say(id: Long, message: CharSequence) {
        paymentFlowManager.playInstruction(id, message.toString())
    }

    override fun silent(id: Long) {
        paymentFlowManager.stopPlayingInstruction(id)
    }
}
