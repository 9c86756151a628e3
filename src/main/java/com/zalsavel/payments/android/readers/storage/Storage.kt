/*
 * Declares the storage entry point: create returns a StorageImpl, and Helper names schema creation
 * and upgrade callbacks with SQLiteOpenHelper's signatures.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase

interface Storage {

    //lazy instances
    val update: UpdateStorage
    val readers: ReadersStorage
    val configuration: ConfigurationStorage
    val encryptionKeys: EncryptionKeysStorage

    interface Helper {
        fun onCreate(db: SQLiteDatabase)

        fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
    }

    companion object {
        fun create(context: Context, password: String): Storage = StorageImpl(context, password)
    }
}
