/*
 * Identifies network printers: it reads a printer's name over the ESC/POS port, pulls a MAC
 * address out of pages served on port 80, formats MAC bytes as text and maps raw model names to
 * display names. The MAC path runs requestMac, then getMac for each route, then getPlainHtml,
 * which sends createGetWebInterfaceRequest and returns the reply as text for the regex. Network
 * failures are logged and turned into null or empty results instead of being thrown.
 */
package com.brarilio.transport.controllers.finder.ethernet

import android.util.Log

import com.brarilio.transport.controllers.printers.escpos.Escpos

import java.net.InetSocketAddress
import java.net.Socket
import java.util.Locale

class FinderHelper {
    private val emptyAnswer = ByteArray(6) { 0 }
    /**
     * Matches six hex pairs with an optional ':' or '-' after each of the first five, so both
     * "00:1a:2b:3c:4d:5e" and "001a2b3c4d5e" are found.
     */
    private val regex =
        Regex("([0-9A-Fa-f]{2}[:-]?){5}([0-9A-Fa-f]{2})")

    companion object {
        // Returns null when the connection fails, since name only becomes empty text after connect
        // succeeds. A failure after that returns what was read so far. Bytes are read one at a
        // time until a zero byte, and at end of stream the unread byte stays zero, which also
        // stops the loop.
        fun getPrintersName(ip: String): String? {
            var name: String? = null
            try {
                Socket().use { socket ->
                    socket.soTimeout = 3000
                    socket.connect(InetSocketAddress(ip, EthernetFinder.ESCPOS_PORT), 3000)
                    name = ""
                    val out = socket.outputStream
                    out.write(Escpos.GET_PRINTER_NAME)
                    val input = socket.inputStream
                    while (true) {
                        val ba = ByteArray(1)
                        input.read(ba)
                        if (ba[0].isZero()) break else name += String(ba, Charsets.US_ASCII)
                    }
                }
            } catch (e: Exception) {
                Log.d("Escpos", "Cannot get name from $ip because ${e.message}")
            }
            return name?.replace("_", "")
        }

        private fun Byte.isZero() = this == 0.toByte()
    }

    /**
     * Each byte becomes two lowercase hex digits, and masking with 0xff turns a negative byte such
     * as -1 into "ff". Example: 0x00 0x1A ... gives "00:1a:..." and then "00:1A:...". Returns null
     * when the bytes equal emptyAnswer.
     */
    fun readMac(macBytes: ByteArray): String? {
        val macStr = macBytes.takeIf { !it.contentEquals(emptyAnswer) }
            ?.joinToString(":") { "%1\$02x".format(it.toInt() and 0xff) }
        return macStr?.uppercase(Locale.US)
    }

    fun requestMac(ip: String): String? {
        // Tries the routes in order and stops at the first page that holds a match.
        val mac =
            getMac(ip, "/") ?: getMac(ip, "/ip_info.htm") ?: getMac(ip, "/istatus.htm") ?: return null
        // Example: "00-1a-2b-3c-4d-5e" becomes "001a2b3c4d5e" and then "00:1A:2B:3C:4D:5E".
        val withoutStrangeSymbols = mac.value.replace(Regex("[^a-zA-Z0-9]"), "")
        val semiColoned = withoutStrangeSymbols.uppercase(Locale.US)
            .chunked(2)
            .joinToString(":")
        return semiColoned
    }

    private fun getMac(ip: String, route: String): MatchResult? {
        // An empty page from a failed request gives no match, so the result is null.
        return regex.findAll(getPlainHtml(ip, route)).firstOrNull()
    }

    private fun createGetWebInterfaceRequest(address: String, ip: String): ByteArray {
        val query = "GET $address HTTP/1.1\r\n" +
                "User-Agent: android\r\n" +
                "Host: $ip\r\n" +
                "Accept: */*\r\n\r\n"
        return query.toByteArray(Charsets.US_ASCII)
    }

    private fun getPlainHtml(ip: String, address: String): String {
        val bytesList = ArrayList<Byte>()
        try {
            Socket().use { socket ->
                socket.soTimeout = 3000
                socket.reuseAddress = true
                socket.connect(InetSocketAddress(ip, 80), 4000)
                socket.getOutputStream().write(createGetWebInterfaceRequest(address, ip))
                val input = socket.getInputStream()

                // The request is HTTP/1.1 with no close header, so a server may keep the
                // connection open. The loop then ends through the 3-second read timeout exception,
                // and the bytes collected before it are still decoded below.
                while (true) {
                    val bytes = ByteArray(1024)
                    val count = input.read(bytes)
                    // Only the bytes actually read are appended, so a short read adds no zero
                    // padding. End of stream stops reading.
                    val isEnd = count <= 0
                    if (!isEnd) bytesList.addAll(bytes.take(count))
                    else break
                }
            }
        } catch (e: Exception) {
            Log.e("ESCPOS", "Cannot get mac from $ip$address ${e.message}")
        }

        if (bytesList.isEmpty())
            return ""

        // Drops any trailing zero bytes before decoding.
        val lastIndex = bytesList.indexOfLast {
            !it.isZero()
        }
        // When every byte is zero, lastIndex is -1 and take(0) yields empty text.
        return String(bytesList.take(lastIndex + 1).toByteArray(), Charsets.US_ASCII)
    }

    fun checkPrintersName(name: String): String {
        // Checks run in order, so the first match wins: a name containing both "MPRINT" and "SLK"
        // stays unchanged. "SLK-TS400" becomes "Sewoo SLK-TS400", and a name that matches no rule
        // is replaced by "ESC/POS".
        val newName: String = if (name == "RP809") {
            "MITSU RP809"
        } else if (name.contains("MPRINT")) {
            name
        } else if (name.contains("SLK") || name.contains("LK-P") || name.contains(
                "LK-B30"
            ) || name.contains("B30")
        ) {
            "Sewoo $name"
        } else if (name.contains("GIANT-100") || name.contains("ELLIX")) {
            "Sam4s $name"
        } else if (name.startsWith("CT")) {
            "Citizen $name"
        } else {
            "ESC/POS"
        }
        return newName
    }
}
