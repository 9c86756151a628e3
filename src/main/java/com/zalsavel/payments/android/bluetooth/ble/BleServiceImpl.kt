/*
 * Wraps one GATT service, turning each characteristic into a typed wrapper from
 * CharacteristicsFactory according to its property bits. The wrappers are built once, at
 * construction. Errors, values and write completions are routed to the wrapper with the matching
 * UUID, and close closes each wrapper.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattService
import com.zalsavel.payments.android.bluetooth.Characteristic
import java.io.IOException
import java.util.UUID

class BleServiceImpl(service: BluetoothGattService, private val factory: CharacteristicsFactory) : BleService {
    override val uuid: UUID = service.uuid
    /**
     * Evaluated eagerly by toList. Characteristics that match no branch become null and are
     * dropped, so deliveries for their UUID do nothing.
     */
    private val _characteristics = service.characteristics.asSequence().mapNotNull {
        val indicating = (it.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0)

        when {
            // The first passing branch wins, so the combinations run from most to fewest
            // properties. The second argument is true unless PROPERTY_INDICATE is set.
            isSet(it.properties, PROPERTY_WRITE or PROPERTY_NOTIFY or PROPERTY_READ) -> factory.createStreamableWritable(it, indicating.not())
            isSet(it.properties, PROPERTY_NOTIFY or PROPERTY_READ)                   -> factory.createStreamable(it, indicating.not())
            isSet(it.properties, PROPERTY_WRITE or PROPERTY_READ)                    -> factory.createReadableWriteable(it)
            isSet(it.properties, PROPERTY_WRITE)                                     -> factory.createWritable(it)
            isSet(it.properties, PROPERTY_READ)                                      -> factory.createReadable(it)
            else                                                                     -> null
        }
    }.toList()

    @Throws(IOException::class)
    override fun close() = _characteristics.forEach { it.close() }

    override val characteristics: List<Characteristic>
        get() = _characteristics

    override fun deliverError(uuid: UUID, error: Throwable) {
        // Only the first wrapper with this UUID gets the call, here and in the two methods below.
        _characteristics.find { it.uuid == uuid }?.deliverError(error)
    }

    override fun deliverValue(uuid: UUID, value: ByteArray) {
        _characteristics.find { it.uuid == uuid }?.deliverValue(value)
    }

    override fun deliverWriteFinished(uuid: UUID) {
        _characteristics.find { it.uuid == uuid }?.deliverWriteFinished()
    }
}
