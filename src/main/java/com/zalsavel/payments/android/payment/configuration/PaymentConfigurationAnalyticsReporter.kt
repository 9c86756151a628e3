/*
 * Declares a reporter that compares an old and a new configuration manager state. The companion is
 * invocable, so PaymentConfigurationAnalyticsReporter(analytics) builds the implementation. The
 * constants below name the tipping settings event and its metadata keys.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.payments.android.analytics.Analytics

interface PaymentConfigurationAnalyticsReporter {
    fun report(
        old: PaymentConfigurationManager.State,
        state: PaymentConfigurationManager.State
    )

    companion object : (Analytics) -> PaymentConfigurationAnalyticsReporter {
        override fun invoke(analytics: Analytics): PaymentConfigurationAnalyticsReporter {
            return PaymentConfigurationAnalyticsReporterImpl(analytics)
        }
    }
}

internal const val DOMAIN = "Settings"
internal const val SUBDOMAIN = "Tipping"
internal const val PAGE = "TippingSettings"
internal const val ACTION_EDIT_TIPPING_PRESETS = "EditedPresetValues"
internal const val KEY_CHANGES = "percentages"
internal const val KEY_CHANGED_PRESETS = "changedValues"
