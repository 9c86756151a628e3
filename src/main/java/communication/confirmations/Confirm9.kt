/*
 * Id-and-type confirmation encoded by RequestBuilder from only id and type.
 */
package communication.confirmations

import protocol.builder.RequestBuilder

data class Confirm9(val msgId: String, val msgType: Byte) {
    fun toByteArray(): ByteArray = RequestBuilder.buildRequest(msgId, msgType)
}
