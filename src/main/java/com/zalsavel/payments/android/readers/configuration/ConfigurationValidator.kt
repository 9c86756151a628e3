/*
 * Chooses which command names a reader's configuration payload may contain, based on the reader
 * model and its software version.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderModel

internal interface ConfigurationValidator {

    fun isValid(payload: ConfigPayload): Boolean

    companion object {
        fun create(readerInfo: CardReaderInfo): ConfigurationValidator {
            return when (readerInfo.model) {
                ReaderModel.DatecsV1, ReaderModel.DatecsV2, ReaderModel.DatecsTouchV1 -> {
                    val validCommandNames = mutableSetOf(
                        "CONFIGURATION",
                        "SOFTWARE_UPDATE",
                        "RESET_DEVICE",
                        "DESCRIPTORS_RESPONSE",
                        "INIT_TRANSACTION"
                    )
                    // Readers whose software version code is at least this threshold also accept
                    // CAPTURE_GRATUITY; older ones get only the five base names.
                    if (readerInfo.software.softwareVersionCode >= 0x1000801L) {
                        validCommandNames.add("CAPTURE_GRATUITY")
                    }
                    ConfigurationValidatorImpl(validCommandNames)
                }
            }
        }
    }
}
