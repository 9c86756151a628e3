/*
 * Exposes the wrapper's available accessibility modes as a no-argument function, so callers can
 * take a plain lambda instead of the wrapper.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.readers.core.AccessibilityModeType

class DatecsReaderTouchV1ManagerAccessibilityServicesProxy(
        private val wrapper: PinpadManagerWrapperImpl
) : () -> List<AccessibilityModeType> {
    override fun invoke(): List<AccessibilityModeType> = wrapper.availableAccessibilityModes()
}
