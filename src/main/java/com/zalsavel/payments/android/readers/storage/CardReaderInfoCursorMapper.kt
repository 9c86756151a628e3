/*
 * Turns one cursor row into a reader tag paired with a CardReaderInfo, reading every column by
 * position, so the query feeding it must return columns in the order used here. A row whose model
 * code does not deserialize gives null instead of a pair.
 */
package com.zalsavel.payments.android.readers.storage

import android.database.Cursor
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo

object CardReaderInfoCursorMapper : (Cursor) -> Pair<String, CardReaderInfo>? {
    override fun invoke(cursor: Cursor): Pair<String, CardReaderInfo>? {
        // The model is read first because a null model discards the whole row; column 2 holds its
        // code.
        return ReaderModel.CREATOR.deserialize(cursor.getInt(2))?.let { model ->
            val capabilities = ReaderCapabilities.decodeFromInt(cursor.getLong(9))
            // Columns 5 to 8 feed the software info in constructor order, and column 9 holds the
            // packed capabilities.
            val info = ReaderSoftwareInfo(
                cursor.getLong(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8)
            )
            val tag = cursor.getString(0)
            val serialNumber = cursor.getString(1)
            val color = ReaderColor.CREATOR.deserialize(cursor.getInt(3))
            val displayName = cursor.getString(4)
            Pair(tag,
                CardReaderInfo(
                    model,
                    serial = serialNumber,
                    color = color,
                    name = displayName,
                    capabilities = capabilities,
                    software = info
                )
            )
        }
    }
}
