// Stand-in for the card reader device's Bluetooth side: the GATT service of a BLE reader (TX, RX, power
// and wake-up characteristics, frames in encrypted containers once paired) and the serial port of a
// classic reader that takes the tablet's bond, as peripherals the SDK's transports open. Both pass the
// frames to a DatecsReaderEmulator.
package com.zalsavel.payments.android.readers.vendors.datecs.emulator

import com.zalsavel.payments.android.bluetooth.BondResult
import com.zalsavel.payments.android.bluetooth.BufferReader
import com.zalsavel.payments.android.bluetooth.Characteristic
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.bluetooth.RoundBuffer
import com.zalsavel.payments.android.bluetooth.Service
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.bluetooth.classic.ClassicPeripheral
import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.readers.storage.ChannelEncryptionImpl
import com.zalsavel.payments.android.readers.vendors.datecs.DATECS_V2_CHARACTERISTIC_CN
import com.zalsavel.payments.android.readers.vendors.datecs.DATECS_V2_CHARACTERISTIC_PW
import com.zalsavel.payments.android.readers.vendors.datecs.DATECS_V2_CHARACTERISTIC_RX
import com.zalsavel.payments.android.readers.vendors.datecs.DATECS_V2_CHARACTERISTIC_TX
import com.zalsavel.payments.android.readers.vendors.datecs.DATECS_V2_MAIN_SERVICE_UUID
import com.zalsavel.payments.android.readers.vendors.datecs.SPP_UUID
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.ResponseContainer
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread

/** A characteristic whose readers get what the device pushes, and whose writes go to onWrite. */
private class EmulatedCharacteristic(
    override val uuid: UUID,
    repeatLast: Boolean,
    private val onWrite: (ByteArray) -> Unit
) : StreamableCharacteristic, WritableCharacteristic {
    val buffer = RoundBuffer(repeatLast)
    private val readers = java.util.concurrent.CopyOnWriteArrayList<BufferReader>()

    /** The link drops: the open readers end. */
    fun closeReaders() = readers.forEach { buffer.closeReader(it); readers.remove(it) }

    override fun newReader(): CharacteristicValueReader = object : CharacteristicValueReader {
        private val reader: BufferReader = buffer.newReader().also { readers.add(it) }
        override fun read(): DataChunk? = buffer.read(reader)
        override fun close() {
            buffer.closeReader(reader)
        }
    }

    override fun newWriter(): CharacteristicValueWriter = object : CharacteristicValueWriter {
        override fun write(data: DataChunk) = onWrite(data.copyOfRange())
        override fun close() = Unit
    }
}

private class EmulatedService(override val uuid: UUID, override val characteristics: List<Characteristic>) : Service

/**
 * No radio link exists here: bytes written to TX reach the emulator on the writer's own thread,
 * and its answers are pushed straight into the RX buffer, where a real BLE reader exchanges them
 * over the air.
 */
class BleReaderPeripheral(private val emulator: DatecsReaderEmulator, override val address: String) : Peripheral {
    private val pending = ByteArrayOutputStream()
    @Volatile
    private var encrypted = false
    private val challenge = ByteArray(16).also { SecureRandom().nextBytes(it) }

    private val rx = EmulatedCharacteristic(DATECS_V2_CHARACTERISTIC_RX, false) {}
    private val pw = EmulatedCharacteristic(DATECS_V2_CHARACTERISTIC_PW, true) {}
    private val cn = EmulatedCharacteristic(DATECS_V2_CHARACTERISTIC_CN, true, ::onWakeUp)
    private val tx = EmulatedCharacteristic(DATECS_V2_CHARACTERISTIC_TX, false, ::onTx)

    override val services: List<Service> =
        listOf(EmulatedService(DATECS_V2_MAIN_SERVICE_UUID, listOf(tx, rx, pw, cn)))

    init {
        cn.buffer.push(challenge)
        emulator.output = { frame -> send(frame) }
    }

    /** The reader is on (0x31) or asleep (0x30). */
    fun setPowered(on: Boolean) = pw.buffer.push(byteArrayOf(if (on) 0x31 else 0x30))

    private fun encryption() = emulator.key?.let { ChannelEncryptionImpl(SecretKeySpec(it, "AES")) }

    private fun send(frame: CroneCommand) {
        val encryption = if (encrypted) encryption() else null
        rx.buffer.push(frame.encrypt(encryption, 0).rawData())
    }

    @Synchronized
    private fun onTx(bytes: ByteArray) {
        pending.write(bytes)
        val data = pending.toByteArray()
        if (data.size < 4) return
        val size = 4 + ((data[2].toInt() and 0xff shl 8) or (data[3].toInt() and 0xff)) + 1
        if (data.size < size) return
        pending.reset()
        pending.write(data, size, data.size - size)
        val container = ResponseContainer.wrap(data.copyOf(size))
        val frame = if (data[0].toInt() == 1) {
            val encryption = encryption() ?: return
            encrypted = true
            (container as com.zalsavel.payments.android.readers.vendors.datecs.crone.EncryptedResponseContainer).decrypt(encryption).toCommand()
        } else {
            encrypted = false
            (container as com.zalsavel.payments.android.readers.vendors.datecs.crone.PlainResponseContainer).toCommand()
        }
        emulator.handle(frame)
    }

    /** The wake-up sequence is the challenge encrypted with the session key; the reader is on a moment after it. */
    private fun onWakeUp(bytes: ByteArray) {
        val encryption = encryption() ?: return
        val woken = try {
            encryption.decrypt(bytes).contentEquals(challenge)
        } catch (e: java.io.IOException) {
            false
        }
        if (woken) thread { Thread.sleep(500); setPowered(true) }
    }
}

/**
 * bond always answers Bonded at once and ignores its timeout, where a real Bluetooth bond request
 * can be refused or time out.
 */
class ClassicReaderPeripheral(private val emulator: DatecsReaderEmulator, override val address: String) : ClassicPeripheral {
    private val pending = ByteArrayOutputStream()
    private val spp = EmulatedCharacteristic(SPP_UUID, false, ::onWrite)

    /** The reader takes the tablet's bond request. */
    override fun bond(timeout: Long, timeUnit: TimeUnit) = BondResult.Bonded

    override fun onLinkStateChanged(state: Int) = Unit

    override fun onServicesDiscovered() = Unit

    override val services: List<Service> = listOf(EmulatedService(SPP_UUID, listOf(spp)))

    init {
        emulator.output = { frame -> spp.buffer.push(frame.rawData()) }
        emulator.onReset = { spp.closeReaders() }
    }

    @Synchronized
    private fun onWrite(bytes: ByteArray) {
        pending.write(bytes)
        while (true) {
            val data = pending.toByteArray()
            if (data.size < CroneCommand.HEADER_SIZE) return
            val size = CroneCommand.HEADER_SIZE + ((data[3].toInt() and 0xff shl 8) or (data[4].toInt() and 0xff)) + 1
            if (data.size < size) return
            pending.reset()
            pending.write(data, size, data.size - size)
            emulator.handle(CroneCommand.wrap(data.copyOf(size)))
        }
    }
}
