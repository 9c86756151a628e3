/*
 * Models a classic service as exactly one characteristic, created by the characteristics factory
 * under the service's own UUID. The service forwards close and link state changes to that
 * characteristic.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.payments.android.bluetooth.Characteristic
import com.zalsavel.payments.android.bluetooth.Service
import java.io.Closeable
import java.util.UUID

/**
 * An SDP service record: one RFCOMM characteristic under the service's own UUID.
 */
interface ClassicService : Service, Closeable {
    fun onLinkStateChanged(state: Int)
}

interface ServiceFactory {
    fun create(uuid: UUID): ClassicService
}

internal class ServiceFactoryImpl(private val factory: CharacteristicsFactory) : ServiceFactory {
    override fun create(uuid: UUID): ClassicService = ClassicServiceImpl(uuid, factory.create(uuid))
}

internal class ClassicServiceImpl(
    override val uuid: UUID,
    private val characteristic: ClassicCharacteristic
) : ClassicService {
    /**
     * A one-element list, fixed at construction.
     */
    override val characteristics: List<Characteristic> = listOf(characteristic)

    override fun close() = characteristic.close()

    /**
     * Forwards the state unchanged to the single characteristic.
     */
    override fun onLinkStateChanged(state: Int) = characteristic.onLinkStateChanged(state)
}
