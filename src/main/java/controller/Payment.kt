/*
 * Holds the sum, additional sum and receipt number of one payment.
 */
package controller

data class Payment(
	val sum: Long,
	val additionalSum: Long,
	val ecrReceiptNumber: String
)
