/*
 * Opens readers-data.db at schema version 3 and hands out each store lazily, creating it once on
 * first access. Readers and configuration share this database through a wrapper given a lambda, so
 * the database opens only when the wrapper asks for it. Update and key storage do not use it.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class StorageImpl(
    private val context: Context,
    private val password: String
) : SQLiteOpenHelper(context, "readers-data.db", null, 3), Storage {

    override val update: UpdateStorage by lazy {
        UpdateStorage.create(context)
    }

    override val readers: ReadersStorage by lazy {
        ReadersStorage.create(DatabaseWrapperImpl { writableDatabase })
    }

    override val configuration: ConfigurationStorage by lazy {
        ConfigurationStorage.create(DatabaseWrapperImpl { writableDatabase })
    }

    override val encryptionKeys: EncryptionKeysStorage by lazy {
        EncryptionKeysStorage.create(context, password)
    }

    override fun onCreate(db: SQLiteDatabase) {
        ReadersStorage.onCreate(db)
        ConfigurationStorage.onCreate(db)
    }

    /**
     * Raising the version above 3 routes both tables through their upgrade hooks, readers first.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        ReadersStorage.onUpgrade(db, oldVersion, newVersion)
        ConfigurationStorage.onUpgrade(db, oldVersion, newVersion)
    }
}
