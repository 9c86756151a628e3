package com.zalsavel.android.tipping.core

/**
 * Validators that checks if provided tip value is valid.
 */
interface GratuityAmountValidator {
    /**
     * Checks if provided [gratuity] is valid.
     *
     * @param tippingType type of tipping [GratuityRequestType]
     * @param gratuity tip value for validation
     * @param originalAmount total original amount
     * @param maxPercentage max relative percentage
     */
    fun validateGratuity(tippingType: GratuityRequestType, gratuity: Long, originalAmount: Long, maxPercentage: Long): Result

    /**
     * Skipped means a zero gratuity. TooLow comes only from Total below the original amount.
     */
    enum class Result {
        Valid, Skipped, TooHigh, TooLow
    }

    companion object {
        /**
         * Each call returns a new instance.
         */
        fun create(): GratuityAmountValidator {
            return GratuityAmountValidatorImpl()
        }
    }
}
