package com.zalsavel.payments.android.payment.accessibility

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.view.accessibility.AccessibilityManager
import com.zalsavel.payments.android.readers.core.AccessibilityModeType

/**
 * Offers the initial accessibility modes only when accessibility is on and at least one
 * service of any feedback type is enabled.
 */
internal class AccessibilityServicesProxyImpl(private val context: Context, private val modes: () -> List<AccessibilityModeType>) : AccessibilityServicesProxy {
    private fun areAccessibilityServicesEnabled(): Boolean {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return am.isEnabled && am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK).isNotEmpty()
    }

    override fun availableInitialAccessibilityModes(): List<AccessibilityModeType> {
        val servicesEnabled = areAccessibilityServicesEnabled()

        // modes() is called only when services are enabled; otherwise an empty list is returned,
        // which means no initial mode is offered.
        return if (servicesEnabled) modes() else listOf()
    }
}
