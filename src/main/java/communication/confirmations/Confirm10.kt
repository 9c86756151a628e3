/*
 * Id-and-type confirmation whose bytes RequestBuilder builds with MOCK_NO_FIELD.
 */
package communication.confirmations

import protocol.builder.RequestBuilder

data class Confirm10(val msgId: String, val msgType: Byte) {
    fun toByteArray(): ByteArray = RequestBuilder.buildRequest(msgId, msgType, MOCK_NO_FIELD)
}
