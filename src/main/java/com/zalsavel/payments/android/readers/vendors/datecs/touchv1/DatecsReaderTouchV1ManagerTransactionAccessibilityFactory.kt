/*
 * Adapts the wrapper's per-mode configuration lookup to a plain function type. Callers pass an
 * accessibility mode and get back whatever configurations the wrapper lists for it.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType

class DatecsReaderTouchV1ManagerTransactionAccessibilityFactory(
        private val wrapper: PinpadManagerWrapperImpl
) : (AccessibilityModeType) -> List<AccessibilityModeConfig> {
    override fun invoke(type: AccessibilityModeType): List<AccessibilityModeConfig> = wrapper.availableConfigurationsForAccessibilityMode(type)
}
