@file:JvmName("PaymentConfigurationManagerKt")

package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.commons.util.Log
import java.util.concurrent.TimeUnit

/**
 * 12 hours, which is 43,200,000 ms.
 */
internal val CACHE_TTL = TimeUnit.HOURS.toMillis(12)

/**
 * Created once on first access and shared by every caller.
 */
internal val Log.Companion.paymentConfiguration: Log by lazy { Log.create("PaymentConfiguration") }

/**
 * In seconds, unlike CACHE_TTL, which is in milliseconds.
 */
private const val REQUEST_RETRY_INTERVAL_SEC = 10L

private const val REQUEST_RETRY_TAG = "PaymentConfigurationManager::Action::Retry"

private const val CACHE_VERSION = 2

private const val GRATUITY_STYLE_TOTAL = "TOTAL_AMOUNT"
private const val GRATUITY_STYLE_EXTRA = "EXTRA_AMOUNT"

private const val CONFIG_URL = "cardpayment/getconfig"

private const val TIPPING_FEATURE = "GRATUITY"

private const val TIPPING_PRESETS_BETA_FEATURE = "terminal-percentage-tipping"
