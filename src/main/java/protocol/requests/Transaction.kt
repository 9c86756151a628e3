/*
 * Describes card transactions and serializes each one through RequestBuilder in one fixed field
 * sequence. Purchase and Refund set only the message id, the type and the values the caller
 * supplies. Every other property keeps its default, so the product code is "000000" and the tracks
 * and host text are empty. buildMessage turns each property into a Field of fixed width and
 * inserts the constant spare, PIN and entry-mode Fields at their slots.
 */
package protocol.requests

import protocol.builder.Field
import protocol.builder.RequestBuilder
import protocol.builder.field

sealed class Transaction(
        val messageId: String,
        val messageType: Byte,
        val ecrNumber: Short,
        val ecrReceiptNumber: String,
        val sum: Long,
        val additionalSum: Long,
        val currencyCode: Short,
        val productCode: String = "000000",
        val track1: String = "",
        val track2: String = "",
        val track3: String = "",
        val merchantId: Short,
        val hostText: String = "",
        val pinRequest: Byte = '1'.toByte(),
        val rrn: String = "",
        val entryMode: Byte = '1'.toByte()) : IRequest {

    class Purchase(
            ecrNumber: Short,
            ecrReceiptNumber: String,
            sum: Long,
            additionalSum: Long,
            currencyCode: Short,
            merchantId: Short
    ) : Transaction(
            "PUR",
            MESSAGE_TYPE_INIT,
            ecrNumber,
            ecrReceiptNumber,
            sum,
            additionalSum,
            currencyCode,
            merchantId = merchantId,
            hostText = ""
    )

    /**
     * Same as Purchase apart from the REF id and an optional rrn, which stays empty unless given.
     */
    class Refund(
            ecrNumber: Short,
            ecrReceiptNumber: String,
            sum: Long,
            additionalSum: Long,
            currencyCode: Short,
            merchantId: Short,
            rrn: String = ""
    ) : Transaction(
            "REF",
            MESSAGE_TYPE_INIT,
            ecrNumber,
            ecrReceiptNumber,
            sum,
            additionalSum,
            currencyCode,
            merchantId = merchantId,
            hostText = "",
            rrn = rrn)

    /**
     * Constant Fields shared by every instance; SPARE_MOCK fills the slot between track3 and
     * merchantId.
     */
    companion object {
        private val SPARE_MOCK = "000".field(3)
        private val PIN_REQUEST_MOCK = Field(0, 1, true)
        private val ENTRY_MODE_MOCK = Field(0, 1, true)
        private val RRN_MOCK = Field(null, 12, false)
    }

    /**
     * Arguments go to buildRequest in this order, with widths 2, 12, 12, 12, 3, 6, 79, 40 and 107,
     * then spare, 2, 255, PIN, 12 and entry mode; keep this sequence when adding or moving fields.
     */
    override fun buildMessage(): ByteArray {
        return RequestBuilder.buildRequest(
                messageId,
                messageType,
                ecrNumber.field(2),
                ecrReceiptNumber.field(12),
                sum.field(12),
                additionalSum.field(12),
                currencyCode.field(3),
                productCode.field(6),
                track1.field(79),
                track2.field(40),
                track3.field(107),
                SPARE_MOCK,
                merchantId.field(2),
                hostText.field(255),
                PIN_REQUEST_MOCK,
                rrn.field(12),
                ENTRY_MODE_MOCK
        )
    }
}
