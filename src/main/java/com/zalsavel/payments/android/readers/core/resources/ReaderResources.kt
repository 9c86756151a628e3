/*
 * Picks the drawable and string resources the screens use for each reader model, choosing the
 * DatecsV2 picture by housing colour.
 */
package com.zalsavel.payments.android.readers.core.resources

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalsavel.payments.android.readers.core.R
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel

/** How the screens show a reader model: its picture and its model name. */
class ReaderResources(@DrawableRes val image: Int, @StringRes val textModelName: Int)

/** The picture follows the reader's colour where the model comes in several. */
fun ReaderModel.toReaderResources(color: ReaderColor): ReaderResources = when (this) {
    ReaderModel.DatecsV1 -> ReaderResources(R.drawable.pairing_bluetooth_datecs_v1, R.string.card_reader_datecs_v1)
    ReaderModel.DatecsV2 -> ReaderResources(
        when (color) {
            // Black and Ocean have their own pictures; White, Unknown and any other colour use the
            // white one.
            ReaderColor.Black -> R.drawable.card_reader_pairing_datecs_v2_black
            ReaderColor.Ocean -> R.drawable.card_reader_pairing_datecs_v2_ocean
            else -> R.drawable.card_reader_pairing_datecs_v2_white
        },
        R.string.card_reader_datecs_v2
    )
    /**
     * The touch model reuses the black DatecsV2 picture with its own name.
     */
    ReaderModel.DatecsTouchV1 -> ReaderResources(R.drawable.card_reader_pairing_datecs_v2_black, R.string.card_reader_datecs_touch_V1)
}

/**
 * The extension's JVM signature also takes a ReaderModel and a ReaderColor, so this function needs
 * its own JVM name to avoid a clash.
 */
@JvmName("toReaderResourcesOf")
fun toReaderResources(model: ReaderModel, color: ReaderColor): ReaderResources = model.toReaderResources(color)
