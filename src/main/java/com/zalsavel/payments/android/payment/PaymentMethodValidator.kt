/*
 * Declares the check of a payment against payment method limits, and flattens the auth config's
 * per-currency settings into one PaymentMethodConfiguration per method type in each currency,
 * named by the currency's name.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.TransactionConfig

/** Checks a payment against the payment method limits of its currency. */
interface PaymentMethodValidator {
    fun validate(transactionInfo: TransactionInfo, configs: List<PaymentMethodConfiguration>): Result

    sealed class Result {
        object Ok : Result()

        class Failed(val reason: TransactionFailureReason) : Result()
    }
}

private const val PAYMENT_METHOD_CARD = "EMV"

fun TransactionConfig.toPaymentMethodConfiguration(): List<PaymentMethodConfiguration> =
        configByCurrency
                .map { (currency, config) ->
                    config.toList().map {
                        // A missing minimum or maximum becomes 0, which is also what serialize
                        // writes for a null limit.
                        PaymentMethodConfiguration(
                                it.first,
                                currency.name,
                                it.second.minTransactionAmount ?: 0L,
                                it.second.maxTransactionAmount ?: 0L
                        )
                    }
                }.flatten()
