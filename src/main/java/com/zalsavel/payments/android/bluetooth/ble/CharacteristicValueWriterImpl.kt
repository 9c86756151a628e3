package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.DataWriter
import com.zalsavel.payments.android.core.DataChunk
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Writes through the characteristic's shared writer in pieces of at most mtu bytes; onClose runs
 * once, on the first close.
 */
internal class CharacteristicValueWriterImpl(
    private val writer: DataWriter,
    private val mtu: Int,
    private val onClose: () -> Unit
) : CharacteristicValueWriter {
    private val isClosed = AtomicBoolean()

    override fun write(data: DataChunk) {
        if (isClosed.get()) throw IOException("Writer is closed")
        writer.write(data, mtu)
    }

    override fun close() {
        if (isClosed.compareAndSet(false, true)) {
            onClose()
        }
    }
}
