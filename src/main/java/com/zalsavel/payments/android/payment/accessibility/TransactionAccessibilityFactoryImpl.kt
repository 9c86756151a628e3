/*
 * Chooses the accessibility mode a transaction starts in. It asks the proxy which modes are
 * available, prefers Speech, and asks the configurator for that mode's configs. It then wraps the
 * first high-contrast config in a SpeechMode or HighContrast result. Whenever a step yields
 * nothing, it returns NotRequested.
 */
package com.zalsavel.payments.android.payment.accessibility

import com.zalsavel.payments.android.payment.AccessibilityMode
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.HighContrastModeType

internal class TransactionAccessibilityFactoryImpl(
    private val accessibilityServicesProxy: AccessibilityServicesProxy,
    private val accessibilityConfigurator: (AccessibilityModeType) -> List<AccessibilityModeConfig>
) : TransactionAccessibilityFactory {
    override fun initialAccessibilityConfig(): AccessibilityMode {
        val availableModes = accessibilityServicesProxy.availableInitialAccessibilityModes()
        if (availableModes.isNullOrEmpty()) return AccessibilityMode.NotRequested

        // Speech wins whenever it is in the list, wherever it sits. Otherwise the first entry is
        // used, so a list holding another mode followed by Speech still picks Speech.
        val preferredMode = if (availableModes.contains(AccessibilityModeType.Speech)) AccessibilityModeType.Speech else availableModes.firstOrNull()
        if (preferredMode == null) return AccessibilityMode.NotRequested

        val config = accessibilityConfigurator(preferredMode)

        val contrastModeConfig = config.filterIsInstance<HighContrastModeType>().firstOrNull()
        // If the configs for the chosen mode contain no HighContrastModeType, no mode is requested
        // at all, even when Speech was chosen.
        if (contrastModeConfig == null) return AccessibilityMode.NotRequested

        return when (preferredMode) {
            AccessibilityModeType.Speech -> AccessibilityMode.SpeechMode(contrastModeConfig)
            else -> AccessibilityMode.HighContrast(contrastModeConfig)
        }
    }

}
