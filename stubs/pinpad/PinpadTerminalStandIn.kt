// Stand-in for the card payment terminal (pinpad) that the root-package pinpad library
// (protocol/, communication/, controller/, Pinpad.kt) talks to over TCP. It listens on 127.0.0.1 and
// speaks the library's framing: STX, body, ETX, XOR checksum over body and ETX; bodies are
// id(3) type(2) '.' then CP1251 fields each ended by 0x1C. A request is answered with ACK (NAK when
// its checksum is wrong), the "id11." confirmation and a result frame computed from the request;
// the library then sends ACK and "id13.". No card is read: every purchase uses one test card.
package pinpad

import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.charset.Charset
import kotlin.concurrent.thread

class PinpadTerminalStandIn(port: Int = 0, private val merchants: List<String> = listOf("1 SHOP", "2 CAFE")) : AutoCloseable {
    private val server = ServerSocket(port, 5, InetAddress.getLoopbackAddress())
    val port: Int get() = server.localPort

    private class Done(val rrn: String, val sum: Long, val refund: Boolean)
    private val journal = mutableListOf<Done>()
    private var invoice = 0

    fun start(): PinpadTerminalStandIn {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                // One connection at a time, as the terminal serves them: the next waits until this one ends.
                runCatching { socket.use { serve(it.getInputStream(), it.getOutputStream()) } }
            }
        }
        return this
    }

    override fun close() = server.close()

    private fun serve(input: InputStream, output: OutputStream) {
        while (true) {
            val body = readFrame(input) ?: return
            if (body.isEmpty()) { output.write(NAK.toInt()); continue }
            val id = String(body, 0, 3, CP1251)
            val fields = String(body, 6, body.size - 6, CP1251).split(FS).dropLast(1)
            when (id) {
                "INF" -> { output.write(byteArrayOf(ACK) + frame("INF12.", listOf(info()))); output.flush() }
                "PUR", "REF", "SLR" -> {
                    output.write(byteArrayOf(ACK) + frame("${id}11.", null)); output.flush()
                    if (input.read() != ACK.toInt()) return
                    val answer = synchronized(this) { if (id == "SLR") zReport() else transaction(id == "REF", fields) }
                    output.write(frame("${id}12.", answer)); output.flush()
                    if (input.read() != ACK.toInt()) return
                    if (readFrame(input)?.let { String(it, CP1251) } == "${id}13." && id == "SLR") synchronized(this) { journal.clear() }
                }
                else -> { output.write(NAK.toInt()); output.flush() }
            }
        }
    }

    /** Request fields: ecr, receipt, sum, additional sum, currency, product, 3 tracks, spare, merchant, host text, pin, rrn, entry. */
    private fun transaction(refund: Boolean, fields: List<String>): List<String> {
        val sum = fields[2].toLong()
        val original = journal.find { !it.refund && it.rrn == fields[13] }
        val refunded = journal.filter { it.refund && it.rrn == fields[13] }.sumOf { it.sum }
        val code = when {
            sum <= 0 -> 12
            merchants.none { it.substringBefore(' ').toInt() == fields[10].toInt() } -> 89
            refund && fields[13].isNotEmpty() && original == null -> 78
            refund && original != null && refunded + sum > original.sum -> 13
            else -> 0
        }
        val number = "%06d".format(++invoice)
        val rrn = if (code != 0) "" else if (refund && original != null) original.rrn else "%012d".format(System.currentTimeMillis() % 1_000_000 * 1000 + invoice)
        val approval = if (code == 0) "%06d".format((rrn + sum).hashCode().mod(1_000_000)) else "      "
        val now = java.time.LocalDateTime.now()
        if (code == 0) journal.add(Done(rrn, sum, refund))
        val kind = if (refund) "ПОВЕРНЕННЯ" else "ОПЛАТА"
        val receipt = "$kind\nЧЕК ${fields[1]}\nСУМА ${sum / 100}.${"%02d".format(sum % 100)} ${fields[4]}\n" +
                (if (code == 0) "КОД АВТ. $approval\nRRN $rrn" else "ВІДМОВА $code")
        return listOf("%03d".format(code), fields[0], fields[1], fields[2], fields[3], CARD, "2812", fields[4],
                number + approval + now.format(DATE) + now.format(TIME) + "TEST BANK",
                fields[10], "00000001", rrn, "", "", "", receipt)
    }

    /** Report fields 2, 3: payments and refunds; 13: signed total; 14-16: counts. */
    private fun zReport(): List<String> {
        val payments = journal.filter { !it.refund }
        val refunds = journal.filter { it.refund }
        val total = payments.sumOf { it.sum } - refunds.sumOf { it.sum }
        return listOf("000", "01", "00000001", payments.sumOf { it.sum }.toString(), refunds.sumOf { it.sum }.toString(),
                "", "", "", "", "", "", "", "", "", (if (total < 0) "-" else "+") + Math.abs(total),
                payments.size.toString(), refunds.size.toString(), journal.size.toString())
    }

    /** Vendor, a space, a 9-character release, the platform, then '/'-separated merchants. */
    private fun info() = "STANDIN 01.00.001TEST-JVM/" + merchants.joinToString("/")

    companion object {
        private const val STX: Byte = 2
        private const val ETX: Byte = 3
        private const val ACK: Byte = 6
        private const val NAK: Byte = 0x15
        private const val FS = '\u001c'
        private const val CARD = "411111******1111"
        private val CP1251 = Charset.forName("CP1251")
        private val DATE = java.time.format.DateTimeFormatter.ofPattern("MMdd")
        private val TIME = java.time.format.DateTimeFormatter.ofPattern("HHmm")

        /** Header such as "PUR12." followed by each field and FS, framed; null fields means header only. */
        fun frame(header: String, fields: List<String>?): ByteArray {
            val body = (header + (fields?.joinToString("") { it + FS } ?: "")).toByteArray(CP1251) + ETX
            return byteArrayOf(STX) + body + body.fold(0) { crc, b -> crc xor b.toInt() }.toByte()
        }

        /** The body between STX and ETX; empty when the checksum is wrong, null at end of stream. */
        fun readFrame(input: InputStream): ByteArray? {
            var b: Int
            do { b = input.read() } while (b != -1 && b != STX.toInt())
            if (b == -1) return null
            val body = java.io.ByteArrayOutputStream()
            while (true) {
                b = input.read()
                if (b == -1) return null
                if (b == ETX.toInt()) break
                body.write(b)
            }
            val crc = input.read()
            val bytes = body.toByteArray()
            return if (crc == (bytes.fold(0) { c, x -> c xor x.toInt() } xor ETX.toInt())) bytes else ByteArray(0)
        }
    }
}

/** Starts the stand-in on 127.0.0.1, port from the first argument (default 2000), until killed. */
fun main(args: Array<String>) {
    val standIn = PinpadTerminalStandIn(args.getOrNull(0)?.toInt() ?: 2000).start()
    println("Pinpad terminal stand-in listening on 127.0.0.1:${standIn.port}")
    Thread.currentThread().join()
}
