/*
 * Pinpad extensions that await one ACK byte within 5000 ms, or send one.
 */
package communication

private const val ACK: Byte = 0x6

fun IPinpad.checkAckReceived() {
    val code = read(1, 5000).getOrNull(0)
    if (code != ACK) throw Exception("No ACK received")
    println("ACK received")
}

fun IPinpad.writeACK() {
    write(byteArrayOf(ACK))
}
