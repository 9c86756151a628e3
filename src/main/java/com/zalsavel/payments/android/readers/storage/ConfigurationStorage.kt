/*
 * Declares the contract for storing reader configurations, together with the SQLite schema hooks
 * for its table. onCreate creates the configuration table keyed on tag, user_id and
 * planet_api_level. Because the key uses ON CONFLICT REPLACE, writing a row with an existing key
 * replaces the old row instead of failing. PROJECTION names the columns to read back, in index
 * order.
 */
package com.zalsavel.payments.android.readers.storage

import android.database.sqlite.SQLiteDatabase
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration

/**
 * The last configuration each reader got from the backend, per user and contract version.
 */
interface ConfigurationStorage {
    fun get(tag: String, userId: String, userInfoHash: String, contractVersion: Int): ReaderConfiguration?

    fun store(tag: String, userId: String, userInfoHash: String, contractVersion: Int, configuration: ReaderConfiguration)

    companion object {
        private const val TABLE = "configuration"

        fun create(db: DatabaseWrapper): ConfigurationStorage = ConfigurationStorageImpl(db)

        // user_info_hash, the versions and the commands blob are not part of the key. A second row
        // for the same tag, user and level therefore overwrites the first, even when its hash
        // differs.
        fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS $TABLE (" +
                    "tag TEXT NOT NULL, user_id TEXT NOT NULL, user_info_hash TEXT NOT NULL, " +
                    "planet_api_level INTEGER NOT NULL, update_time INTEGER NOT NULL, " +
                    "software_version TEXT NOT NULL, firmware_version TEXT NOT NULL, " +
                    "pin_by_pass INTEGER NOT NULL, software_update INTEGER NOT NULL, commands BLOB NOT NULL, " +
                    "PRIMARY KEY (tag, user_id, planet_api_level) ON CONFLICT REPLACE)"
            )
        }

        // Ignores both version numbers, so any schema version change deletes every stored
        // configuration.
        fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE")
            onCreate(db)
        }
    }
}

/**
 * The columns ConfigurationStorageImpl reads, in its index order.
 */
internal val PROJECTION = arrayOf(
    "update_time", "software_update", "pin_by_pass", "commands", "software_version", "firmware_version", "user_info_hash"
)
