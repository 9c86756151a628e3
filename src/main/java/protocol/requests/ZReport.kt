/*
 * Builds the SLR request as an init message with no fields.
 */
package protocol.requests

import protocol.builder.RequestBuilder

object ZReport: IRequest {

    const val MESSAGE_ID = "SLR"

    override fun buildMessage(): ByteArray {
        return RequestBuilder.buildRequest(
                MESSAGE_ID, MESSAGE_TYPE_INIT
        )
    }
}
