/*
 * Offers one call that makes a reader settings session for the card readers screens. The internal
 * create passes the readers manager, analytics, requirements checker, encryption key storage,
 * Bluetooth, user config state and events loop unchanged to PairingManagerImpl.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage

/**
 * Hands out the settings session behind the card readers screens.
 */
interface PairingManager {
    fun createReaderSettings(): ReaderSettings

    companion object {
        /**
         * Internal, so only this module can build a manager.
         */
        internal fun create(
            readersManager: ReadersManager,
            analytics: Analytics,
            requirementsChecker: RequirementsChecker,
            keysStorage: EncryptionKeysStorage,
            bluetooth: Bluetooth,
            userConfig: State<UserConfig>,
            eventsLoop: EventsLoop
        ): PairingManager = PairingManagerImpl(
            readersManager, analytics, requirementsChecker, keysStorage, bluetooth, userConfig, eventsLoop
        )
    }
}
