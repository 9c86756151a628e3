/*
 * Builds a VOD request of acknowledgement type that carries only the invoice number, with a field
 * width of 6.
 */
package protocol.requests

import protocol.builder.RequestBuilder
import protocol.builder.field

class Cancel(private val invoiceNumber: String): IRequest {

    companion object {
        private const val MESSAGE_ID = "VOD"
    }

    override fun buildMessage(): ByteArray {
        return RequestBuilder.buildRequest(
                MESSAGE_ID, MESSAGE_TYPE_ACKNOWLEDGEMENT,
                invoiceNumber.field(6)
        )
    }
}
