/*
 * Checks a transaction against the payment method configurations in a fixed order and returns the
 * first failure found, or Ok. The order is: empty list, currency match, first EMV configuration,
 * positive minimum, positive maximum, amount above maximum, then amount below minimum. Each
 * failure carries a translated reason.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.Translations

class PaymentMethodValidatorImpl(
        private val translations: Translations
) : PaymentMethodValidator {

    override fun validate(transactionInfo: TransactionInfo, configs: List<PaymentMethodConfiguration>): PaymentMethodValidator.Result {
        if (configs.isEmpty()) {
            return PaymentMethodValidator.Result.Failed(TransactionFailureReason.EmptyConfiguration(translations))
        }

        // Matches each configuration's currency string against the transaction currency's ISO
        // code, e.g. "EUR".
        val validCurrencyConfigs = configs.filter { it.currency == transactionInfo.currency.currencyCode }

        if (validCurrencyConfigs.isEmpty()) {
            return PaymentMethodValidator.Result.Failed(TransactionFailureReason.CurrencyNotSupported(translations))
        }

        // Only the first EMV configuration for the currency is used; any later EMV entries are
        // ignored.
        val paymentMethodConfiguration = validCurrencyConfigs.firstOrNull { it.type == "EMV" }
                ?: return PaymentMethodValidator.Result.Failed(TransactionFailureReason.PaymentMethodNotSupported(translations))

        // A null minimum or maximum throws a NullPointerException instead of returning a failure.
        val minimumAmount = paymentMethodConfiguration.minimum!!
        if (minimumAmount <= 0) {
            return PaymentMethodValidator.Result.Failed(TransactionFailureReason.EmptyMinimumAmount(translations))
        }

        val maximumAmount = paymentMethodConfiguration.maximum!!
        // A non-positive maximum is reported as needing bank verification, not as an empty amount.
        if (maximumAmount <= 0) {
            return PaymentMethodValidator.Result.Failed(TransactionFailureReason.RequireBankVerification(translations))
        }

        // The bounds are inclusive: with a minimum of 100 and a maximum of 5000, an amount of 5000
        // passes and 5001 fails as AboveMaximum.
        if (transactionInfo.amount > maximumAmount) {
            val title = translations.translate(Translations.LocaleSource.Device, R.string.amount_too_high_title)
            val message = translations.translate(Translations.LocaleSource.Device, R.string.amount_too_high_message)
            // The result carries the limit and currency, so the caller can show the allowed
            // amount.
            return PaymentMethodValidator.Result.Failed(TransactionFailureReason.AboveMaximum(title, message, maximumAmount, transactionInfo.currency))
        }

        if (transactionInfo.amount < minimumAmount) {
            val title = translations.translate(Translations.LocaleSource.Device, R.string.amount_too_low_title)
            val message = translations.translate(Translations.LocaleSource.Device, R.string.amount_too_low_message)
            return PaymentMethodValidator.Result.Failed(TransactionFailureReason.BelowMinimum(title, message, minimumAmount, transactionInfo.currency))
        }

        return PaymentMethodValidator.Result.Ok
    }
}
