/*
 * Builds the reader settings for a pairing flow and hands them factory function references that
 * create the scanner, model picker, info loader and bonder when they are needed. All factories
 * share the injected Bluetooth, requirements checker, readers manager, encryption key storage,
 * user config and events loop. As a result, every component created through one settings instance
 * works against the same services. The model picker also receives the scanner factory, so it can
 * create scanners for each model itself.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import java.util.UUID

internal class PairingManagerImpl(private val readersManager: ReadersManager,
                                  private val analytics: Analytics,
                                  private val requirementsChecker: RequirementsChecker,
                                  private val keysStorage: EncryptionKeysStorage,
                                  private val bluetooth: Bluetooth,
                                  private val userConfig: State<UserConfig>,
                                  private val eventsLoop: EventsLoop) : PairingManager {

    /**
     * Each call generates a new random UUID, so repeated calls give settings with distinct ids.
     */
    override fun createReaderSettings(): ReaderSettings {
        return ReaderSettings.create(
            id = UUID.randomUUID(),
            readersManager = readersManager,
            analytics = analytics,
            readerInfoLoader = ::createReaderInfoLoader,
            readerModelPicker = ::createReaderModelPicker,
            readerScanner = ::createReaderScanner,
            readerBonder = ::createReaderBonder,
            eventsLoop = eventsLoop
        )
    }

    internal fun createReaderScanner(readerModel: ReaderModel) = ReaderScanner.create(readerModel, bluetooth, requirementsChecker)
    internal fun createReaderModelPicker() = ReaderModelPicker.create(userConfig, eventsLoop, ::createReaderScanner)
    internal fun createReaderInfoLoader() = ReadersInfoLoader.create(eventsLoop, requirementsChecker, readersManager)
    /**
     * Only the device's name, address and color reach the bonder. ReaderBonder.create picks the
     * implementation from the model.
     */
    internal fun createReaderBonder(model: ReaderModel, device: Device) = ReaderBonder.create(
            bluetooth,
            readersManager,
            keysStorage,
            model,
            device.name,
            device.address,
            device.color
    )
}
