/*
 * Holds the totals of a Z report and builds them from a raw pinpad response by splitting its body
 * into indexed text fields. The response code is passed to TransactionUseCaseResult, which
 * implements IUseCaseResult.
 */
package usecases.zrep

import protocol.builder.RequestBuilder
import usecases.result.IUseCaseResult
import usecases.result.TransactionUseCaseResult

data class ZRepResult(
        override val responseCode: Int,
        val paymentsSum: Long,
        val refundSum: Long,
        val totalSum: Long,
        val totalSumSign: String,
        val numOfPayments: Int,
        val numOfRefunds: Int,
        val numOfTransactions: Int
) : IUseCaseResult by TransactionUseCaseResult(responseCode) {

    companion object {

        const val ERROR_CODE_SUCCESS_WITHOUT_DATA = -3

        const val SIZE = 84 * 16 - 4

        fun of(data: ByteArray): ZRepResult {
            val responseCode = RequestBuilder.parseResponseCode(data)
            val body = RequestBuilder.parseRequest(data)
            // Field 13 carries the signed total, so "+1500" gives sign "+" and sum 1500.
            val totals = parseTotals(body[13])
            // Unlike the total, these fields use toLong and toInt, which throw
            // NumberFormatException on non-numeric text.
            return ZRepResult(
                    responseCode,
                    paymentsSum = body[2].toLong(),
                    refundSum = body[3].toLong(),
                    totalSum = totals.sum,
                    totalSumSign = totals.sign,
                    numOfPayments = body[14].toInt(),
                    numOfRefunds = body[15].toInt(),
                    numOfTransactions = body[16].toInt()
            )
        }

        // First character is the sign, the rest is the amount
        private fun parseTotals(value: String): Totals {
            // first() throws on an empty field, while an unparsable amount becomes 0, so "-12a"
            // gives sign "-" and sum 0.
            val sign = value.first().toString()
            val sum = value.substring(1)
                    .toLongOrNull()
                    ?: 0L
            return Totals(sign = sign, sum = sum)
        }

        /**
         * As a getter, each access builds a new result with code -3, zero sums and counts, and an
         * empty sign.
         */
        val successfulWithoutData
            get() = ZRepResult(
                    ERROR_CODE_SUCCESS_WITHOUT_DATA,
                    paymentsSum = 0,
                    refundSum = 0,
                    totalSum = 0,
                    totalSumSign = "",
                    numOfPayments = 0,
                    numOfRefunds = 0,
                    numOfTransactions = 0
            )

    }

    data class Totals(val sign: String, val sum: Long)
}
