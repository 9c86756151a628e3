/*
 * Sorts a tip into Skipped, TooLow, TooHigh or Valid. It turns the tip into hundredths of a
 * percent of the sale and compares that with the whole-percent cap times 100. A negative tip
 * raises an AssertionError.
 */
package com.zalsavel.android.tipping.core

class GratuityAmountValidatorImpl : GratuityAmountValidator {
    override fun validateGratuity(
        tippingType: GratuityRequestType,
        gratuity: Long,
        originalAmount: Long,
        maxPercentage: Long
    ): GratuityAmountValidator.Result {
        // Example: Total 1200 on a sale of 1000 gives (200*10000)/1000 = 2000, which is 20%, and
        // Percent 15 gives 1500.
        val relativePercentage = when (tippingType) {
            is GratuityRequestType.Total -> ((gratuity - originalAmount) * 10_000) / originalAmount
            is GratuityRequestType.Extra -> (gratuity * 10_000) / originalAmount
            is GratuityRequestType.Percent -> gratuity * 100
        }
        if (gratuity < 0L) {
            throw AssertionError("Negative gratuity is not valid")
        }
        // A zero tip is checked first, so it is Skipped under any cap.
        return when {
            gratuity == 0L -> GratuityAmountValidator.Result.Skipped
            gratuity < originalAmount && tippingType is GratuityRequestType.Total -> GratuityAmountValidator.Result.TooLow
            relativePercentage > maxPercentage * 100 -> GratuityAmountValidator.Result.TooHigh
            else -> GratuityAmountValidator.Result.Valid
        }
    }
}
