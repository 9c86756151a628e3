/*
 * Persists reader configurations in the configuration table, keyed by tag, user id and API level.
 * get reads only the first matching row and rebuilds a ReaderConfiguration from it. It returns
 * null when no cursor or row comes back, when the stored user info hash differs from the caller's,
 * or when building throws IOException. store writes the same key columns plus the hash that get
 * later compares.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.ContentValues
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.configuration.readerConfigurator
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import java.io.IOException

class ConfigurationStorageImpl(private val db: DatabaseWrapper) :
    ConfigurationStorage {

    /**
     * Column indexes below follow the order of PROJECTION: 0 update time, 1 software update, 2 PIN
     * bypass, 3 commands blob, 4 and 5 versions, 6 user info hash.
     */
    override fun get(tag: String, userId: String, userInfoHash: String, apiLevel: Int): ReaderConfiguration? =
        db.query(
            "configuration",
                PROJECTION,
                "tag=? AND user_id=? AND planet_api_level=?",
                arrayOf(
                    tag,
                    userId,
                    apiLevel.toString()
                )
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                try {
                    val storedHash = cursor.getString(6)
                    // The hash is checked here rather than in the where clause, so a changed hash
                    // produces a warning and null instead of silently matching nothing.
                    if (storedHash == userInfoHash) {
                        ReaderConfiguration.create(
                            timestamp = cursor.getLong(0),
                            softwareVersion = cursor.getString(4),
                            firmwareVersion = cursor.getString(5),
                            pinByPassSupport = cursor.getInt(2).let(PinByPassSupported.Companion::deserialize),
                            softwareUpdate = cursor.getInt(1).let(ReaderSoftwareUpdate.Companion::deserialize),
                            testedCommands = cursor.getBlob(3)
                        )
                    } else {
                        Log.readerConfigurator.w("User info hash changed. $storedHash != $userInfoHash")
                        null
                    }
                } catch (e: IOException) {
                    Log.readerConfigurator.e("Can't restore previous configuration for $tag", e)
                    null
                }
            } else {
                null
            }
        }

    override fun store(
        tag: String,
        userId: String,
        userInoHash: String,
        apiLevel: Int,
        configuration: ReaderConfiguration
    ) {
        // pin_by_pass and software_update hold the serialized codes that get turns back with
        // deserialize, and commands holds the blob get reads from column 3.
        db.insert("configuration", ContentValues().apply {
            put("tag", tag)
            put("user_id", userId)
            put("user_info_hash", userInoHash)
            put("planet_api_level", apiLevel)
            put("update_time", configuration.timestamp)
            put("software_version", configuration.softwareVersion)
            put("firmware_version", configuration.firmwareVersion)
            put("pin_by_pass", configuration.pinByPassSupport.serialize())
            put("software_update", configuration.softwareUpdate.serialize())
            put("commands", configuration.serializeCommands())
        })
    }
}
