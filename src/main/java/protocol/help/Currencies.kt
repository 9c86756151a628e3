/*
 * Numeric currency codes passed as Transaction.currencyCode, which is given a field width of 3.
 */
package protocol.help

object Currencies {
    const val RUB: Short = 643
    const val UAH: Short = 980
}
