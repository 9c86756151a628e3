/*
 * Builds locale-aware money text from amounts in minor units. Builder requires a currency and
 * defaults to the device locale. Both format methods shift the amount left by the currency's
 * fraction digits, then print it with digits fraction places, which is 0 with dropCoins.
 */
package com.zalsavel.ui.text

import com.zalsavel.ui.components.totalamount.OttoAmount
import com.zalsavel.ui.components.totalamount.OttoTotalAmountCurrencyPosition
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Formats amounts given in minor units (cents) of [currency] for [locale]; with dropCoins the
 * amount is shown in whole units only.
 */
class CurrencyFormatter private constructor(
    private val currency: Currency,
    private val locale: Locale,
    private val dropCoins: Boolean
) {
    /**
     * Currencies without fraction digits report -1, which is clamped to 0.
     */
    private val digits = if (dropCoins) 0 else maxOf(currency.defaultFractionDigits, 0)

    /**
     * For example, 1250 EUR (2 fraction digits) becomes 12.50. With dropCoins only the printing
     * changes: DecimalFormat's default HALF_EVEN rounding then shows 12.
     */
    private fun major(amount: Long): BigDecimal = BigDecimal.valueOf(amount).movePointLeft(maxOf(currency.defaultFractionDigits, 0))

    /** The amount with its currency symbol, e.g. "€12.50" or "12,50 €" as [locale] writes it. */
    fun format(amount: Long): CharSequence = (NumberFormat.getCurrencyInstance(locale) as DecimalFormat).apply {
        currency = this@CurrencyFormatter.currency
        minimumFractionDigits = digits
        maximumFractionDigits = digits
    }.format(major(amount))

    fun formatAsOttoAmount(amount: Long): OttoAmount {
        val value = NumberFormat.getNumberInstance(locale).apply {
            minimumFractionDigits = digits
            maximumFractionDigits = digits
        }.format(major(amount))
        val pattern = (NumberFormat.getCurrencyInstance(locale) as DecimalFormat).toPattern()
        // In the pattern, ¤ marks the currency symbol. In "#,##0.00 ¤" the '#' is at 0 and the '0'
        // at 4, and ¤ at 9 lies past them, so the position is END. In "¤#,##0.00" the ¤ at 0 comes
        // first, so it is START.
        val position = if (pattern.indexOf('\u00A4') > pattern.indexOf('#').coerceAtLeast(pattern.indexOf('0'))) {
            OttoTotalAmountCurrencyPosition.END
        } else {
            OttoTotalAmountCurrencyPosition.START
        }
        return OttoAmount(value, currency.getSymbol(locale), position)
    }

    class Builder {
        private var currency: Currency? = null
        private var locale: Locale = Locale.getDefault()
        private var dropCoins = false

        fun currency(currency: Currency) = apply { this.currency = currency }

        fun locale(locale: Locale) = apply { this.locale = locale }

        fun dropCoins() = apply { dropCoins = true }

        /**
         * Throws IllegalStateException when no currency was set.
         */
        fun build() = CurrencyFormatter(checkNotNull(currency) { "currency is required" }, locale, dropCoins)
    }
}
