/*
 * Turns the raw text of a configuration response into a `PaymentConfigurationResponse` using
 * org.json. `parse` requires a top-level object with `RESPONSE_CODE`. An optional `PAYLOAD` object
 * feeds the manager-mode flag and the two helpers, and each helper returns null when its required
 * keys are missing or null. Every `JSONException` becomes an `IOException`, so callers handle a
 * single exception type for bad input.
 */
package com.zalsavel.payments.android.payment.configuration

import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal class PaymentConfigurationResponseParserImpl : PaymentConfigurationResponseParser {

    /**
     * `isNull` is true for a missing key as well as a JSON null, so all three keys must be present
     * for a result. `getString` also converts numeric values to text.
     */
    private fun parseGratuityConfiguration(payload: JSONObject?): PaymentConfigurationResponse.GratuityConfiguration? {
        if (payload == null ||
            payload.isNull("GRATUITY_TYPE") ||
            payload.isNull("GRATUITY_MIN_PA_VERSION") ||
            payload.isNull("GRATUITY_CURRENCY_EXPONENT")
        ) {
            return null
        }

        return PaymentConfigurationResponse.GratuityConfiguration(
            type = payload.getString("GRATUITY_TYPE"),
            minPaVersion = payload.getString("GRATUITY_MIN_PA_VERSION"),
            currencyExponent = payload.getString("GRATUITY_CURRENCY_EXPONENT")
        )
    }

    private fun parseInstallmentsConfiguration(payload: JSONObject?): PaymentConfigurationResponse.InstallmentsConfiguration? {
        if (payload == null || payload.isNull("INSTALLMENT_CONFIG")) {
            return null
        }

        val installmentConfig = payload.getJSONObject("INSTALLMENT_CONFIG")
        // Either key missing or null drops the whole installments block instead of returning it
        // half-filled.
        if (installmentConfig.isNull("MIN_AMOUNT") || installmentConfig.isNull("OPTIONS")) {
            return null
        }

        val installmentConfigOptionsArray = installmentConfig.getJSONArray("OPTIONS")

        // For example, `OPTIONS` `[3, 6, 12]` becomes `intArrayOf(3, 6, 12)`; a non-numeric
        // element makes `getInt` throw, which `parse` turns into an `IOException`.
        val installmentConfigOptions = (0 until installmentConfigOptionsArray.length())
            .map { i -> installmentConfigOptionsArray.getInt(i) }
            .toIntArray()

        val minAmount = installmentConfig.getInt("MIN_AMOUNT")

        return PaymentConfigurationResponse.InstallmentsConfiguration(
            options = installmentConfigOptions,
            minAmount = minAmount
        )
    }

    override fun parse(json: String): PaymentConfigurationResponse {
        try {
            // `nextValue` may return an array, string or number; the safe cast turns any of these
            // into null, which is rejected below. Empty input throws `JSONException` and is
            // reported as a syntax error.
            val responseInfo = JSONTokener(json)
                .nextValue()
                .let { it as? JSONObject }

            if (responseInfo == null) {
                throw IOException("Invalid response [$json]")
            }

            // Checked before `getInt` so a missing code gets its own message; a non-numeric code
            // still throws `JSONException`.
            if (!responseInfo.has("RESPONSE_CODE")) {
                throw IOException("RESPONSE_CODE field is missed")
            }

            val responseCode = responseInfo.getInt("RESPONSE_CODE")
            // `optJSONObject` yields null when `PAYLOAD` is absent or not an object, and both
            // helpers then return null.
            val payload = responseInfo.optJSONObject("PAYLOAD")
            // False when there is no payload or no flag; `getBoolean` accepts `true` or the string
            // "true", and any non-boolean value throws.
            val managerMode = payload
                ?.run { has("ACCOUNT_TYPE_SELECTION") && getBoolean("ACCOUNT_TYPE_SELECTION") }
                ?: false

            return PaymentConfigurationResponse(
                code = responseCode,
                managerMode = managerMode,
                installmentsConfig = parseInstallmentsConfiguration(payload),
                gratuity = parseGratuityConfiguration(payload)
            )
        } catch (e: JSONException) {
            throw IOException("Syntax error", e)
        }
    }
}
