/*
 * Converts between strings and CP1251 bytes; in either direction any exception prints the input
 * and returns null instead of throwing.
 */
package protocol.help

import java.nio.charset.Charset

object StringConverter {
    private val charset = Charset.forName("CP1251")

    fun convert(string: String): ByteArray? {
        return try {
            charset.encode(string).array()
        } catch (e: Exception) {
            println("Error converting $string")
            null
        }
    }

    fun convert(byteArray: ByteArray): String? {
        return try {
            String(byteArray, charset)
        } catch (e: Exception) {
            println("Error converting ${byteArray.contentToString()}")
            null
        }
    }
}
