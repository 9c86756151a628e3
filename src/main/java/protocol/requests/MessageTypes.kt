/*
 * Message type bytes 10 to 13; the requests here use INIT, or ACKNOWLEDGEMENT for Cancel.
 */
package protocol.requests

const val MESSAGE_TYPE_INIT: Byte = 10
const val MESSAGE_TYPE_INIT_AWAIT: Byte = 11
const val MESSAGE_TYPE_AUTH_ANSWER: Byte = 12
const val MESSAGE_TYPE_ACKNOWLEDGEMENT: Byte = 13
