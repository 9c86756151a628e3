/*
 * Keeps paired readers in the readers SQLite table. replace writes a full row with enabled set to
 * 1 and created set to the current time; because tag is the primary key, it replaces any earlier
 * row for that tag. disable only clears the enabled flag. query reads back the enabled rows
 * ordered by created and maps each row with CardReaderInfoCursorMapper. onUpgrade drops the table,
 * so a schema version change forgets every paired reader.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.zalsavel.payments.android.readers.core.CardReaderInfo

/**
 * The paired readers, one row per tag. A forgotten reader is only disabled, so query leaves it
 * out until it is paired again.
 */
interface ReadersStorage {
    /**
     * The enabled readers with their tags, in pairing order.
     */
    fun query(): List<Pair<String, CardReaderInfo>>

    /**
     * Stores the reader's info under its tag, enabled.
     */
    fun replace(tag: String, info: CardReaderInfo)

    /**
     * Does nothing when no row has this tag; the update simply changes 0 rows.
     */
    fun disable(tag: String)

    companion object {
        private const val TABLE = "readers"

        fun create(db: DatabaseWrapper): ReadersStorage = ReadersStorageImpl(db)

        // bluetooth_version is the only nullable column. enabled defaults to 1 when an insert
        // omits it.
        fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS $TABLE (" +
                    "tag TEXT PRIMARY KEY NOT NULL, serial TEXT NOT NULL, model INTEGER NOT NULL, " +
                    "color INTEGER NOT NULL, name TEXT NOT NULL, software_version_code INTEGER NOT NULL, " +
                    "software_version TEXT NOT NULL, firmware_version TEXT NOT NULL, bluetooth_version TEXT, " +
                    "capabilities INTEGER NOT NULL, enabled INTEGER NOT NULL DEFAULT 1, " +
                    "created INTEGER NOT NULL)"
            )
        }

        fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE")
            onCreate(db)
        }
    }
}

internal class ReadersStorageImpl(private val db: DatabaseWrapper) : ReadersStorage {
    /**
     * A null cursor gives an empty list, and use closes the cursor afterwards. The sequence yields
     * the same cursor object at each row until moveToNext fails. This works because the lazy chain
     * maps each row before advancing to the next. Rows for which the mapper returns null are
     * dropped.
     */
    override fun query(): List<Pair<String, CardReaderInfo>> =
        db.query(TABLE, READERS_PROJECTION, "enabled=?", arrayOf("1"), "created")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }
                .mapNotNull { CardReaderInfoCursorMapper(it) }
                .toList()
        } ?: emptyList()

    /**
     * Resets created on every call, so re-pairing a reader moves it to the end of the query order.
     * Example: A paired at t1, B at t2, A paired again at t3 gives the order B, A.
     */
    override fun replace(tag: String, info: CardReaderInfo) {
        db.replace(TABLE, ContentValues().apply {
            put("tag", tag)
            put("serial", info.serial)
            put("model", info.model.serialize())
            put("color", info.color.serialize())
            put("name", info.name)
            put("software_version_code", info.software.softwareVersionCode)
            put("software_version", info.software.softwareVersionName)
            put("firmware_version", info.software.firmwareVersion)
            put("bluetooth_version", info.software.bluetoothVersion)
            put("capabilities", info.capabilities.encodeToInt())
            // Setting enabled here brings a disabled reader back into query results.
            put("enabled", 1)
            put("created", System.currentTimeMillis())
        })
    }

    override fun disable(tag: String) {
        db.update(TABLE, ContentValues().apply { put("enabled", 0) }, "tag=?", arrayOf(tag))
    }

    private companion object {
        /**
         * Must match the "readers" name used by onCreate in the interface's companion.
         */
        const val TABLE = "readers"

        /**
         * The column order CardReaderInfoCursorMapper reads.
         */
        val READERS_PROJECTION = arrayOf(
            "tag", "serial", "model", "color", "name",
            "software_version_code", "software_version", "firmware_version", "bluetooth_version",
            "capabilities"
        )
    }
}
