package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.readers.calculateXorChecksum
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException

/**
 * The BLE (V2) transport wraps each crone frame in a container:
 *
 *     [type:1][status:1][length:2][payload:length][xor:1]
 *
 * type 0 carries the frame as it is, type 1 the frame encrypted with the channel key. status is 0
 * unless the sender could not handle the last container; xor covers every byte before it.
 */
internal object ContainerFormat {
    const val TYPE_PLAIN = 0
    const val TYPE_ENCRYPTED = 1
    const val HEADER_SIZE = 4

    fun pack(type: Int, status: Int, payload: ByteArray): ByteArray {
        val container = ByteArray(HEADER_SIZE + payload.size + 1)
        container[0] = type.toByte()
        container[1] = status.toByte()
        container[2] = (payload.size shr 8).toByte()
        container[3] = payload.size.toByte()
        System.arraycopy(payload, 0, container, HEADER_SIZE, payload.size)
        container[container.lastIndex] = container.calculateXorChecksum(end = container.lastIndex)
        return container
    }

    fun length(header: ByteArray) = (header[2].toInt() and 0xff shl 8) or (header[3].toInt() and 0xff)
}

/**
 * A container on its way to the reader.
 */
class RequestContainer private constructor(private val data: ByteArray) {
    @Throws(IOException::class)
    fun write(writer: CharacteristicValueWriter) = writer.write(DataChunk.wrap(data))

    fun rawData(): ByteArray = data.copyOf()

    companion object {
        fun create(frame: ByteArray, encryption: ChannelEncryption?, status: Int) = RequestContainer(
            if (encryption == null) {
                ContainerFormat.pack(ContainerFormat.TYPE_PLAIN, status, frame)
            } else {
                ContainerFormat.pack(ContainerFormat.TYPE_ENCRYPTED, status, encryption.encrypt(frame))
            }
        )
    }
}

/**
 * A container from the reader.
 */
sealed class ResponseContainer(protected val data: ByteArray) {
    val status: Int get() = data[1].toInt() and 0xff

    protected val payload: ByteArray get() = data.copyOfRange(ContainerFormat.HEADER_SIZE, data.size - 1)

    fun isValid(): Boolean = data.calculateXorChecksum(end = data.lastIndex) == data[data.lastIndex]

    override fun toString() = "${javaClass.simpleName}(status=$status, size=${data.size})"

    companion object {
        @Throws(IOException::class)
        fun wrap(data: ByteArray): ResponseContainer {
            if (data.size < ContainerFormat.HEADER_SIZE + 1) throw IOException("Container is too short")
            return when (data[0].toInt()) {
                ContainerFormat.TYPE_PLAIN -> PlainResponseContainer(data)
                ContainerFormat.TYPE_ENCRYPTED -> EncryptedResponseContainer(data)
                else -> throw IOException("Unknown container type ${data[0]}")
            }
        }
    }
}

class PlainResponseContainer internal constructor(data: ByteArray) : ResponseContainer(data) {
    @Throws(IOException::class)
    fun toCommand(): CroneCommand = CroneCommand.wrap(payload)
}

class EncryptedResponseContainer internal constructor(data: ByteArray) : ResponseContainer(data) {
    @Throws(IOException::class)
    fun decrypt(encryption: ChannelEncryption): DecryptedResponseContainer =
        DecryptedResponseContainer(encryption.decrypt(payload))
}

class DecryptedResponseContainer internal constructor(private val frame: ByteArray) {
    @Throws(IOException::class)
    fun toCommand(): CroneCommand = CroneCommand.wrap(frame)

    override fun toString() = "DecryptedResponseContainer(size=${frame.size})"
}

/**
 * Collects the bytes of a stream characteristic until whole units can be cut off.
 */
abstract class ChunkAssembler(private val reader: CharacteristicValueReader) : Closeable {
    private val pending = ByteArrayOutputStream()

    /**
     * The size of the unit at the head of bytes, or -1 while its header is incomplete.
     */
    protected abstract fun unitSize(bytes: ByteArray): Int

    protected fun readUnit(): ByteArray? {
        while (true) {
            val bytes = pending.toByteArray()
            val size = unitSize(bytes)
            if (size in 1..bytes.size) {
                pending.reset()
                pending.write(bytes, size, bytes.size - size)
                return bytes.copyOf(size)
            }
            val chunk = reader.read() ?: return null
            pending.write(chunk.copyOfRange())
        }
    }

    override fun close() = reader.close()
}

/**
 * Cuts the classic (V1) byte stream into crone frames.
 */
class CroneCommandReaderV1(reader: CharacteristicValueReader) : ChunkAssembler(reader) {
    override fun unitSize(bytes: ByteArray) =
        if (bytes.size < CroneCommand.HEADER_SIZE) -1
        else CroneCommand.HEADER_SIZE + ((bytes[3].toInt() and 0xff shl 8) or (bytes[4].toInt() and 0xff)) + 1

    @Throws(IOException::class)
    fun read(): CroneCommand? = readUnit()?.let { CroneCommand.wrap(it) }
}

/**
 * Cuts the RX notifications of a V2 reader into containers.
 */
class CroneCommandReaderV2(reader: CharacteristicValueReader) : ChunkAssembler(reader) {
    override fun unitSize(bytes: ByteArray) =
        if (bytes.size < ContainerFormat.HEADER_SIZE) -1
        else ContainerFormat.HEADER_SIZE + ContainerFormat.length(bytes) + 1

    @Throws(IOException::class)
    fun read(): ResponseContainer? = readUnit()?.let { ResponseContainer.wrap(it) }
}
