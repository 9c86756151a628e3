package communication

import protocol.help.BytesUtils

object PacketValidator {
    // A packet starts with STX, has ETX right before the trailing CRC byte
    fun validate(packet: ByteArray): Boolean {
        // Anything under nine bytes is rejected, and a Confirm9 read is exactly nine.
        if (packet.size < 9 || packet[0] != BytesUtils.STX) return false
        if (packet[packet.size - 2] != BytesUtils.ETX) return false
        return BytesUtils.calcCRC(packet) == packet.last()
    }
}
