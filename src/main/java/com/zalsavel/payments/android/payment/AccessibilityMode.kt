/*
 * A payment's accessibility mode: not requested, or high contrast or speech, both configured by a
 * HighContrastModeType.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.HighContrastModeType

/** Accessibility mode the payment runs in. */
sealed class AccessibilityMode {
    object NotRequested : AccessibilityMode()

    class HighContrast(val config: HighContrastModeType) : AccessibilityMode()

    class SpeechMode(val config: HighContrastModeType) : AccessibilityMode()
}
