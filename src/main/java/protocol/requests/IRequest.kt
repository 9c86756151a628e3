/*
 * Common contract for requests; every implementation here returns RequestBuilder.buildRequest
 * output.
 */
package protocol.requests

interface IRequest {
    fun buildMessage(): ByteArray
}
