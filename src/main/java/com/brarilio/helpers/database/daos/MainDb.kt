/*
 * Opens the local SQLite file that holds fiscal receipts and print logs. It creates both tables on
 * first install and migrates older files step by step in onUpgrade. The table and column names in
 * the companion are shared with the DAOs that build queries from them.
 */
package com.brarilio.helpers.database.daos

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class MainDb(context: Context?) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    private fun createFiscalTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE " + TABLE_FISCAL_RECEIPTS + " (" + KEY_RECEIPT_ID + " VARCHAR, " + KEY_RECEIPT_TYPE + " VARCHAR NOT NULL, " + KEY_RECEIPT_TIME + " BIGINT NOT NULL, " + KEY_RECEIPT_HASH + " TEXT NOT NULL)")
    }

    private fun createLogsTable(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE " + TABLE_PRINT_LOGS + " (" + KEY_ID + " INT PRIMARY KEY, " + KEY_TYPE + " TEXT NOT NULL, " + KEY_TIME + " BIGINT NOT NULL, " + KEY_DATA + " TEXT NOT NULL)")
    }

    private fun removeWrongLogs(db: SQLiteDatabase) {
        db.delete(TABLE_PRINT_LOGS, KEY_ID + " IS NULL", emptyArray())
    }

    private fun addColumnReceiptHash(db: SQLiteDatabase) {
        // SQLite rejects adding a NOT NULL column without a non-null default, so existing receipts
        // get an empty hash.
        db.execSQL("ALTER TABLE " + TABLE_FISCAL_RECEIPTS + " ADD COLUMN " + KEY_RECEIPT_HASH + " TEXT NOT NULL DEFAULT ''")
    }

    override fun onCreate(db: SQLiteDatabase) {
        createFiscalTable(db)
        createLogsTable(db)
    }

    /**
     * Each step checks only oldVersion, so every step newer than the file runs, in order. From
     * version 3 the logs table is created, rows with a null id are removed, and the hash column is
     * added. From version 1 the fiscal table is created with the hash column already present,
     * which is why the column step starts at version 2.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, currentVersion: Int) {
        if (oldVersion < 2) {
            createFiscalTable(db)
        }

        if (oldVersion < 4) {
            createLogsTable(db)
        }

        if (oldVersion < 5) {
            removeWrongLogs(db)
        }

        if (2 <= oldVersion && oldVersion < 6) {
            addColumnReceiptHash(db)
        }
    }

    companion object {
        private const val DATABASE_VERSION = 6

        private const val DATABASE_NAME = "poster.db"

        const val TABLE_FISCAL_RECEIPTS = "fiscalreceipt"

        const val TABLE_PRINT_LOGS = "print_logs"

        const val KEY_RECEIPT_ID = "receiptId"

        const val KEY_RECEIPT_TYPE = "receiptType"

        const val KEY_RECEIPT_TIME = "time"

        const val KEY_RECEIPT_HASH = "receiptHash"

        const val KEY_ID = "id"
        const val KEY_TYPE = "type"
        const val KEY_TIME = "time"
        const val KEY_DATA = "data"

    }
}
