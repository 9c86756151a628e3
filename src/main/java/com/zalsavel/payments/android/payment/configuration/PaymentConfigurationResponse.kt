package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import org.json.JSONObject
import java.io.IOException

/**
 * The backend's card payment configuration (cardpayment/getconfig): its RESPONSE_CODE, whether the
 * card holder picks the account type, installments and gratuity settings.
 */
class PaymentConfigurationResponse(
    val code: Int,
    managerMode: Boolean,
    installmentsConfig: InstallmentsConfiguration?,
    val gratuity: GratuityConfiguration?
) {
    val accountTypeSelectionEnabled: Boolean = managerMode
    val installments: InstallmentsConfiguration? = installmentsConfig

    /** GRATUITY_TYPE (TOTAL_AMOUNT, EXTRA_AMOUNT), minimum reader software and the currency exponent. */
    class GratuityConfiguration(type: String, minPaVersion: String, val currencyExponent: String) {
        val style: String = type
        val minimumVersion: String = minPaVersion
    }

    class InstallmentsConfiguration(val options: IntArray, minAmount: Int) {
        val minAmount: Long = minAmount.toLong()
    }
}

interface PaymentConfigurationResponseParser {
    @Throws(IOException::class)
    fun parse(json: String): PaymentConfigurationResponse

    companion object {
        fun create(): PaymentConfigurationResponseParser = PaymentConfigurationResponseParserImpl()
    }
}

/** The request for the configuration: who asks (app and device). */
class PaymentConfigurationRequest private constructor(private val appInfo: AppInfo, private val platformInfo: PlatformInfo) {

    fun build(): JSONObject = JSONObject().apply {
        put("appId", appInfo.appId)
        put("appVersion", appInfo.appVersion)
        put("sdkVersion", appInfo.sdkVersion)
        put("deviceId", appInfo.deviceId)
        put("osVersion", platformInfo.versionCode)
    }

    override fun toString(): String = "PaymentConfigurationRequest"

    companion object {
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo) = PaymentConfigurationRequest(appInfo, platformInfo)
    }
}
