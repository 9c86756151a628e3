package com.zalsavel.payments.android.bluetooth

import com.zalsavel.payments.android.core.DataChunk
import java.io.Closeable
import java.io.IOException
import java.util.UUID

interface Characteristic {
    val uuid: UUID
}

/**
 * Each reader gets the values read from the characteristic after it was opened.
 */
interface ReadableCharacteristic : Characteristic {
    @Throws(IOException::class)
    fun newReader(): CharacteristicValueReader
}

/**
 * A readable characteristic whose values are pushed by the peripheral (notifications or a stream).
 */
interface StreamableCharacteristic : ReadableCharacteristic

interface WritableCharacteristic : Characteristic {
    @Throws(IOException::class)
    fun newWriter(): CharacteristicValueWriter
}

interface CharacteristicValueReader : Closeable {
    /**
     * Blocks for the next value; null at the end of the stream.
     */
    @Throws(IOException::class)
    fun read(): DataChunk?
}

interface CharacteristicValueWriter : Closeable {
    @Throws(IOException::class)
    fun write(data: DataChunk)
}
