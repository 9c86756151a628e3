package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.core.toHexString
import com.zalsavel.payments.android.readers.TlvReader
import com.zalsavel.payments.android.readers.TlvReaderImpl
import com.zalsavel.payments.android.readers.calculateXorChecksum
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * One frame of the readers' "crone" protocol:
 *
 *     [sequence:1][command:2][length:2][data:length][xor:1]
 *
 * Command and length are big-endian; the last byte is the XOR of all bytes before it. Requests
 * carry a sequence from 1 to 255, the reader's answer repeats it; events (command ids with bit 7
 * of the low byte set, e.g. 0x8193 card inserted) are sent by the reader on its own with sequence
 * 0.
 */
class CroneCommand private constructor(private val frame: ByteArray) : Iterable<Byte> {
    init {
        if (frame.size < HEADER_SIZE + 1) throw IOException("Frame is too short: ${frame.size}")
        if (frame.size != HEADER_SIZE + length + 1) throw IOException("Frame length mismatch: ${frame.size}, data $length")
    }

    val sequence: Short get() = (frame[0].toInt() and 0xff).toShort()

    val command: Int get() = (frame[1].toInt() and 0xff shl 8) or (frame[2].toInt() and 0xff)

    val length: Int get() = (frame[3].toInt() and 0xff shl 8) or (frame[4].toInt() and 0xff)

    val isEvent: Boolean get() = command and EVENT_BIT != 0

    val isValid: Boolean get() = frame.calculateXorChecksum(end = frame.lastIndex) == frame[frame.lastIndex]

    /**
     * The data bytes.
     */
    fun data(): ByteArray = frame.copyOfRange(HEADER_SIZE, HEADER_SIZE + length)

    /**
     * A copy of the whole frame.
     */
    fun rawData(): ByteArray = frame.copyOf()

    fun tlvReader(): TlvReader = TlvReaderImpl(frame, HEADER_SIZE, length)

    override fun iterator(): Iterator<Byte> = data().iterator()

    @Throws(IOException::class)
    fun write(writer: CharacteristicValueWriter) = writer.write(DataChunk.wrap(frame))

    @Throws(IOException::class)
    fun write(out: OutputStream) {
        out.write(frame)
        out.flush()
    }

    /**
     * The transport container of this frame: encrypted with the channel's key when there is one.
     */
    fun encrypt(encryption: ChannelEncryption?, status: Int): RequestContainer =
        RequestContainer.create(frame, encryption, status)

    override fun toString() =
        "CroneCommand(seq=$sequence, cmd=0x${command.toString(16).padStart(4, '0')}, data=${frame.toHexString(HEADER_SIZE, length)})"

    companion object {
        const val HEADER_SIZE = 5
        private const val EVENT_BIT = 0x80

        @Throws(IOException::class)
        fun wrap(frame: ByteArray): CroneCommand = CroneCommand(frame.copyOf())

        /**
         * The next frame from a stream; null at the end of the stream.
         */
        @Throws(IOException::class)
        fun read(input: InputStream): CroneCommand? {
            val header = ByteArray(HEADER_SIZE)
            if (!readFully(input, header, allowEnd = true)) return null
            val length = (header[3].toInt() and 0xff shl 8) or (header[4].toInt() and 0xff)
            val frame = header.copyOf(HEADER_SIZE + length + 1)
            val rest = ByteArray(length + 1)
            readFully(input, rest, allowEnd = false)
            System.arraycopy(rest, 0, frame, HEADER_SIZE, rest.size)
            return CroneCommand(frame)
        }

        private fun readFully(input: InputStream, buffer: ByteArray, allowEnd: Boolean): Boolean {
            var read = 0
            while (read < buffer.size) {
                val count = input.read(buffer, read, buffer.size - read)
                if (count < 0) {
                    if (read == 0 && allowEnd) return false
                    throw IOException("Unexpected end of stream")
                }
                read += count
            }
            return true
        }
    }
}

/**
 * Builds a frame: CommandBuilder(sequence, COMMAND_DEVICE_INFO).data(bytes).build().
 */
class CommandBuilder(private val sequence: Short, private val command: Int) {
    private var data = ByteArray(0)

    /**
     * The data from offset on.
     */
    fun data(data: ByteArray, offset: Int = 0) = apply {
        this.data = data.copyOfRange(offset, data.size)
    }

    fun build(): CroneCommand {
        require(data.size <= 0xffff) { "Data is too long: ${data.size}" }
        val frame = ByteArray(CroneCommand.HEADER_SIZE + data.size + 1)
        frame[0] = sequence.toByte()
        frame[1] = (command shr 8).toByte()
        frame[2] = command.toByte()
        frame[3] = (data.size shr 8).toByte()
        frame[4] = data.size.toByte()
        System.arraycopy(data, 0, frame, CroneCommand.HEADER_SIZE, data.size)
        frame[frame.lastIndex] = frame.calculateXorChecksum(end = frame.lastIndex)
        return CroneCommand.wrap(frame)
    }
}
