/*
 * Dispatches one analytics event when a state change alters the Percent tipping presets. The event
 * carries the new percentages and, per position, whether that preset changed. Any other transition
 * is ignored.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import org.json.JSONArray
import org.json.JSONObject

internal class PaymentConfigurationAnalyticsReporterImpl(
    private val analytics: Analytics
) : PaymentConfigurationAnalyticsReporter {

    override fun report(
        old: PaymentConfigurationManager.State,
        state: PaymentConfigurationManager.State
    ) {
        // Both states must hold a configuration with a Percent-style gratuity, and their option
        // lists must differ. A change of style, a missing gratuity or an unconfigured state sends
        // nothing.
        if (
            old is PaymentConfigurationManager.State.HasConfiguration &&
            state is PaymentConfigurationManager.State.HasConfiguration &&
            old.configuration.gratuityConfiguration?.style is GratuityRequestType.Percent &&
            state.configuration.gratuityConfiguration?.style is GratuityRequestType.Percent &&
            (old.configuration.gratuityConfiguration.style as GratuityRequestType.Percent).options !=
            (state.configuration.gratuityConfiguration.style as GratuityRequestType.Percent).options
        ) {
            val percentages = (state.configuration.gratuityConfiguration.style as GratuityRequestType.Percent).options
            // zip pairs presets by index and stops at the shorter list. For example, old [10, 15,
            // 20] and new [10, 18, 20] give [false, true, false], while a new list with an extra
            // fourth preset yields only three flags.
            val changedPresets =
                (old.configuration.gratuityConfiguration.style as GratuityRequestType.Percent).options.zip(
                    (state.configuration.gratuityConfiguration.style as GratuityRequestType.Percent).options
                ).map { it.first != it.second }

            // The metadata holds the full new list under "percentages" and the per-index change
            // flags under "changedValues".
            val metaData = JSONObject().apply {
                put(KEY_CHANGES, JSONArray(percentages))
                put(KEY_CHANGED_PRESETS, JSONArray(changedPresets))
            }

            analytics.dispatch(
                Gdp.Event(
                    DOMAIN,
                    SUBDOMAIN,
                    PAGE,
                    ACTION_EDIT_TIPPING_PRESETS,
                    metaData
                )
            )
        }
    }
}
