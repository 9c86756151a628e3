package com.zalsavel.payments.android.payment

/** Checks a payment against the payment method limits of its currency. */
interface PaymentMethodValidator {
    fun validate(transactionInfo: TransactionInfo, configs: List<PaymentMethodConfiguration>): Result

    sealed class Result {
        object Ok : Result()

        class Failed(val reason: TransactionFailureReason) : Result()
    }
}
