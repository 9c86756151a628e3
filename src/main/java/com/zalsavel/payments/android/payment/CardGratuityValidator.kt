package com.zalsavel.payments.android.payment

import com.zalsavel.android.tipping.core.GratuityAmountValidator

/**
 * Checks an entered gratuity against the payment's gratuity configuration. Every result holds the
 * payment as it was ([old]); Valid and Skipped also hold it with the gratuity applied ([new]).
 */
interface CardGratuityValidator {
    fun validateGratuity(transaction: TransactionInfo, gratuity: Long?): Result

    sealed class Result(val old: TransactionInfo) {
        class Valid(val new: TransactionInfo, old: TransactionInfo) : Result(old)

        class Skipped(val new: TransactionInfo, old: TransactionInfo) : Result(old)

        /** [gratuity] is the total the entry would give. */
        class TooLow(val gratuity: Long, old: TransactionInfo) : Result(old)

        class TooHigh(val gratuity: Long, old: TransactionInfo) : Result(old)

        class Error(old: TransactionInfo) : Result(old)
    }

    companion object {
        fun create(): CardGratuityValidator = CardGratuityValidatorImpl(GratuityAmountValidator.create())
    }
}
