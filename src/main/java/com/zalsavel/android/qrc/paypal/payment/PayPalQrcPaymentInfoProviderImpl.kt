/*
 * Supplies the two text blocks of the PayPal QR payment "learn more" info. It picks US-specific
 * strings when the country resolved from auth and external config is US, and generic strings for
 * any other country.
 */
package com.zalsavel.android.qrc.paypal.payment

import android.content.Context
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.qrc.paypal.activation.getCountryId
import com.zalsavel.android.qrc.paypal.sdk.R

internal class PayPalQrcPaymentInfoProviderImpl(
    private val externalConfig: ExternalConfig,
    private val context: Context,
    private val auth: TorlatroAuth
) : PayPalQrcPaymentInfoProvider {

    /**
     * The country is looked up again on every call, so both getters follow a country change
     * without a new instance being built.
     */
    override fun getLearnMoreBody() = when (getCountryId(auth, externalConfig)) {
            CountryId.US -> R.string.paypal_qrc_payment_info_lean_more_body_us
            else -> R.string.paypal_qrc_payment_info_lean_more_body 
        }.let(context::getString)


    override fun getLearnMoreFooter() = when (getCountryId(auth, externalConfig)) {
            CountryId.US -> R.string.paypal_qrc_payment_info_lean_more_body_2_us
            else -> R.string.paypal_qrc_payment_info_lean_more_body_2
        }.let(context::getString)
}
