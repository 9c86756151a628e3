/*
 * Reads fixed-size confirmation packets from the pinpad and throws if PacketValidator rejects one.
 * Each valid packet is answered with ACK, then its message id and type are decoded into a Confirm9
 * or Confirm10.
 */
package communication.confirmations

import communication.IPinpad
import communication.PacketValidator
import communication.writeACK
import protocol.builder.Field
import protocol.help.StringConverter

internal val MOCK_NO_FIELD = Field(null, 0, false)

/**
 * The read waits up to 5000 ms. The ACK goes out after validation but before any caller compares
 * the content.
 */
private fun IPinpad.readConfirmation(size: Int): ByteArray {
    val packet = read(size, 5000)
    if (PacketValidator.validate(packet)) {
        writeACK()
        return packet
    } else throw Exception("Invalid confirmation was received")
}

fun IPinpad.readConfirm9(): Confirm9 {
    val values = readConfirmation(9)
    val msgId = StringConverter.convert(values.sliceArray(1..3))!!
    // The two bytes are first converted to text, which toByte then parses as a decimal number. The
    // `!!` throws if the conversion returns null.
    val msgType = StringConverter.convert(values.sliceArray(4..5))!!.toByte()
    return Confirm9(msgId, msgType)
}

fun IPinpad.readConfirm10(): Confirm10 {
    val values = readConfirmation(10)
    val msgId = StringConverter.convert(values.sliceArray(1..3))!!
    val msgType = StringConverter.convert(values.sliceArray(4..5))!!.toByte()
    return Confirm10(msgId, msgType)
}
