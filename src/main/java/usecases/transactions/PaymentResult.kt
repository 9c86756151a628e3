/*
 * Decodes a payment reply into card, invoice, approval, transaction and receipt values, delegating
 * success and error handling to a TransactionUseCaseResult built from the same code.
 */
package usecases.transactions

import protocol.builder.RequestBuilder
import protocol.specific.AnswerField11
import usecases.result.IUseCaseResult
import usecases.result.TransactionUseCaseResult

data class PaymentResult(
    override val responseCode: Int,
    val cardPan: String,
    val invoiceNumber: String,
    val approvalCode: String,
    val transactionId: String,
    val receipt: String,
) : IUseCaseResult by TransactionUseCaseResult(responseCode) {
    companion object {
        const val SIZE = 2334

        fun of(data: ByteArray): PaymentResult {
            val code = RequestBuilder.parseResponseCode(data)
            val fields = RequestBuilder.parseRequest(data)
            // A nonzero code with every field empty is thrown as a cancellation instead of being
            // returned as a result.
            if (code != 0 && fields.all { it.isEmpty() }) {
                throw Exception("Cancelled")
            }
            // Field 7 holds both the invoice number and the approval code; fields 4, 7 and 10 must
            // be present, while a missing receipt at index 14 becomes an empty string.
            val f11 = AnswerField11.of(fields[7])
            return PaymentResult(
                code,
                fields[4],
                f11.invoiceNumber,
                f11.approvalCode,
                fields[10],
                fields.getOrNull(14) ?: ""
            )
        }
    }
}
