/*
 * Builds the INF request as an init message whose only field is an empty string of width 0.
 */
package protocol.requests

import protocol.builder.RequestBuilder
import protocol.builder.field

object GetTerminalInfo : IRequest {

    private const val MESSAGE_ID = "INF"

    override fun buildMessage(): ByteArray {
        return RequestBuilder.buildRequest(
                MESSAGE_ID,
                MESSAGE_TYPE_INIT,
                "".field(0)
        )
    }
}
