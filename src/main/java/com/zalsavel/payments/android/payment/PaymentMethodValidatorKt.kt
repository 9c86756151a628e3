@file:JvmName("PaymentMethodValidatorKt")

package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.TransactionConfig

private const val PAYMENT_METHOD_CARD = "EMV"

/**
 * Builds one entry per currency and method pair, flattened into a single list.
 */
fun TransactionConfig.toPaymentMethodConfiguration(): List<PaymentMethodConfiguration> =
        configByCurrency
                .map { (currency, config) ->
                    config.toList().map {
                        PaymentMethodConfiguration(
                                it.first,
                                currency.name,
                                it.second.minTransactionAmount ?: 0L,
                                it.second.maxTransactionAmount ?: 0L
                        )
                    }
                }.flatten()
