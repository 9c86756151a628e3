package com.zalsavel.payments.android.readers.core

import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV1
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV2
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.DatecsReaderTouchV1Manager

interface Reader {
    val state: com.zalsavel.android.commons.state.State<ReaderState>

    fun command(command: ReaderCommand)

    companion object {
        /**
         * The reader of a paired model: Bluetooth for the Datecs readers, the terminal's own
         * pinpad for the Touch.
         */
        internal fun create(
            hardwareManager: DatecsReaderTouchV1Manager,
            bluetooth: Bluetooth,
            tag: String,
            info: CardReaderInfo
        ): Reader = when (info.model) {
            ReaderModel.DatecsV1 -> DatecsReaderV1.create(bluetooth, tag, info)
            ReaderModel.DatecsV2 -> DatecsReaderV2.create(bluetooth, tag, info)
            ReaderModel.DatecsTouchV1 -> hardwareManager.createReader()
        }
    }
}

/**
 * A reader that offers accessibility modes (speech, high contrast) for PIN entry.
 */
interface ReaderWithAccessibilitySupport : Reader {
    fun modes(): List<AccessibilityModeType>
}

enum class AccessibilityModeType {
    HighContrast,
    Speech
}

/**
 * A setting of an accessibility mode.
 */
interface AccessibilityModeConfig

enum class HighContrastModeType : AccessibilityModeConfig {
    HighContrastWhiteOnBlack,
    HighContrastBlackOnYellow,
    HighContrastBlackOnWhite,
    HighContrastWhiteOnBlue
}
