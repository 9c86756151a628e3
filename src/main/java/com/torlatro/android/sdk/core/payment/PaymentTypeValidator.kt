/*
 * create wires the validator to the auth library's user config, read again on each validate call.
 * validate checks for the config, the currency entry, the payment type entry, the minimum and the
 * maximum in that order, returning the first one missing as its Result, so only a complete
 * configuration reaches the range check.
 */
package com.torlatro.android.sdk.core.payment

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.PaymentType
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.core.data.result.Success

/** Checks an amount (minor units) against the user's limits for one payment type. */
interface PaymentTypeValidator {
    fun validate(amount: Long): Result

    sealed class Result {
        object Ok : Result()
        /** [amount] is the lowest amount allowed. */
        class BelowMinimum(val amount: Long) : Result()
        /** [amount] is the highest amount allowed. */
        class AboveMaximum(val amount: Long) : Result()
        object EmptyConfigurationForPaymentType : Result()
        object EmptyConfigurationForCurrency : Result()
        object NotAuthenticated : Result()
        object EmptyMaximumAmount : Result()
        object EmptyMinimumAmount : Result()
    }

    companion object {
        /**
         * A userConfig that is not a Success gives null here, so validate answers
         * NotAuthenticated.
         */
        fun create(type: PaymentType, auth: TorlatroAuth): PaymentTypeValidator =
            PaymentTypeValidatorImpl(type) { (auth.userConfig as? Success)?.value }
    }
}

internal class PaymentTypeValidatorImpl(
    private val type: PaymentType,
    private val userConfig: () -> UserConfig?
) : PaymentTypeValidator {

    override fun validate(amount: Long): PaymentTypeValidator.Result {
        val config = userConfig() ?: return PaymentTypeValidator.Result.NotAuthenticated
        val byMethod = config.transactionConfig.configByCurrency[config.userInfo.currency]
            ?: return PaymentTypeValidator.Result.EmptyConfigurationForCurrency
        // Limits are looked up by type.name within the entry for the user's own currency.
        val limits = byMethod[type.name] ?: return PaymentTypeValidator.Result.EmptyConfigurationForPaymentType
        val min = limits.minTransactionAmount ?: return PaymentTypeValidator.Result.EmptyMinimumAmount
        val max = limits.maxTransactionAmount ?: return PaymentTypeValidator.Result.EmptyMaximumAmount
        // Both bounds are inclusive: with min 100 and max 5000, amounts 100 and 5000 give Ok, and
        // 99 gives BelowMinimum(100).
        return when {
            amount < min -> PaymentTypeValidator.Result.BelowMinimum(min)
            amount > max -> PaymentTypeValidator.Result.AboveMaximum(max)
            else -> PaymentTypeValidator.Result.Ok
        }
    }
}
