/*
 * A thin layer over SQLiteDatabase. The implementation takes a function returning the database and
 * calls it on every operation, so no database is requested until the first call. Each method
 * forwards straight to the matching SQLiteDatabase call, passing no group-by or having clause.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * The few database calls the storages make, on a database opened on first use.
 */
interface DatabaseWrapper {
    /**
     * When orderBy is null, the rows come back in no guaranteed order.
     */
    fun query(table: String, columns: Array<String>, selection: String?, selectionArgs: Array<String>?, orderBy: String? = null): Cursor?
    fun insert(table: String, values: ContentValues): Long
    fun replace(table: String, values: ContentValues): Long
    fun update(table: String, values: ContentValues, whereClause: String, whereArgs: Array<String>): Int
}

class DatabaseWrapperImpl(private val database: () -> SQLiteDatabase) : DatabaseWrapper {
    override fun query(table: String, columns: Array<String>, selection: String?, selectionArgs: Array<String>?, orderBy: String?): Cursor? =
        database().query(table, columns, selection, selectionArgs, null, null, orderBy)

    /**
     * Uses CONFLICT_REPLACE, so a row that clashes on a unique key replaces the existing row.
     * Returns the new row id, or -1 on error.
     */
    override fun insert(table: String, values: ContentValues) =
        database().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)

    override fun replace(table: String, values: ContentValues) = database().replace(table, null, values)

    /**
     * Returns the number of rows changed, which is 0 when the where clause matches nothing.
     */
    override fun update(table: String, values: ContentValues, whereClause: String, whereArgs: Array<String>) =
        database().update(table, values, whereClause, whereArgs)
}
