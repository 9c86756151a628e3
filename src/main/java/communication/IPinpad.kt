/*
 * Pinpad link contract: connect, close, sized reads with a timeout, raw writes, and a merchant
 * value.
 */
package communication

import java.io.IOException

interface IPinpad {

    fun connect(timeout: Int): Boolean

    fun close()

    @Throws(IOException::class)
    fun read(size: Int, timeout: Int): ByteArray

    @Throws(IOException::class)
    fun write(byteArray: ByteArray)

    val merchant: Short
}
