/*
 * Keeps a capped log table in SQLite and exports a time-filtered slice of it as JSON-style text.
 * addLog trims the row with the smallest id when the table is over the cap, then inserts with an
 * id one above the current maximum, so ids rise in insertion order. readLogs builds its WHERE
 * clause and argument list together, then writes each row as an object. The single shared instance
 * lives in the companion, and init must run before getInstance or the lateinit field throws.
 */
package com.brarilio.helpers.database.daos

import android.content.ContentValues
import org.json.JSONObject

/**
 * Compared with a strict greater-than before each insert, so once 4501 rows exist each addLog
 * removes one row and adds one, and the count stays at 4501.
 */
private const val MAX_NUM_OF_LOGS: Int = 4500

class LogsDao(private val db: MainDb) {

    private fun getMinId(): Int {
        var minId = -1
        db.readableDatabase.rawQuery("SELECT MIN(id) FROM " + MainDb.TABLE_PRINT_LOGS, emptyArray()).use { cursor ->
            if (cursor.moveToFirst()) {
                minId = cursor.getInt(0)
            }
        }
        return minId
    }

    private fun getMaxId(): Int {
        var maxId = -1
        db.readableDatabase.rawQuery("SELECT MAX(id) FROM " + MainDb.TABLE_PRINT_LOGS, emptyArray()).use { cursor ->
            if (cursor.moveToFirst()) {
                maxId = cursor.getInt(0)
            }
        }
        return maxId
    }

    private fun deleteRow(rowId: Int) {
        db.writableDatabase.delete(MainDb.TABLE_PRINT_LOGS, "${MainDb.KEY_ID} = ?", arrayOf(rowId.toString()))
    }

    private fun getNumOfRows(): Int {
        var numOfRows = 0
        db.readableDatabase.rawQuery("SELECT COUNT(*) FROM " + MainDb.TABLE_PRINT_LOGS, emptyArray()).use { cursor ->
            if (cursor.moveToFirst()) {
                numOfRows = cursor.getInt(0)
            }
        }
        return numOfRows
    }

    private fun deleteOldestRow() {
        val minId = getMinId()
        if (minId != -1) {
            deleteRow(minId)
        }
    }

    fun addLog(type: String, data: String) {
        if (getNumOfRows() > MAX_NUM_OF_LOGS) {
            deleteOldestRow()
        }

        val values = ContentValues()
        // With a current maximum id of 41 the new log gets id 42, so ids freed from the low end
        // are not reused.
        val newId = getMaxId() + 1
        values.put(MainDb.KEY_ID, newId)
        values.put(MainDb.KEY_TYPE, type)
        values.put(MainDb.KEY_DATA, data)
        values.put(MainDb.KEY_TIME, System.currentTimeMillis())

        db.writableDatabase.insertOrThrow(MainDb.TABLE_PRINT_LOGS, null, values)
    }

    fun readLogs(timeStart: Long, timeEnd: Long, type: String?): String {
        // Arguments are appended in the same order as their placeholders: start time, then end
        // time, then type.
        val positions = mutableListOf(timeStart.toString())
        // Both time bounds are exclusive. A timeEnd of zero or less leaves the range open at the
        // top, and a null type matches every type. For timeStart 1000, timeEnd 0 and type "print"
        // the filter is time > ? AND type = ?, with arguments "1000" and "print".
        val statement = if (timeEnd > 0L) {
            positions.add(timeEnd.toString())
            "SELECT * FROM " + MainDb.TABLE_PRINT_LOGS + " WHERE " +
                MainDb.KEY_TIME + " > ? AND " + MainDb.KEY_TIME + " < ?"
        } else {
            "SELECT * FROM " + MainDb.TABLE_PRINT_LOGS + " WHERE " +
                MainDb.KEY_TIME + " > ?"
        } + if (type != null) {
            positions.add(type)
            " AND " +  MainDb.KEY_TYPE + " = ?"
        } else ""
        return StringBuilder().apply {
            db.readableDatabase.rawQuery(statement, positions.toTypedArray()).use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        append('[')
                        do {
                            if (cursor.position > 0) append(',')
                            append('{')
                            for (i in 0 until cursor.columnCount) {
                                if (i > 0) append(", ")
                                // Every value is read with getString and quoted, so numeric
                                // columns such as id and time come out as JSON strings, keyed by
                                // column name.
                                append("${JSONObject.quote(cursor.getColumnName(i))}: ${JSONObject.quote(cursor.getString(i))}")
                            }
                            append('}')
                        } while (cursor.moveToNext())
                    append(']')
                    } while (cursor.moveToNext())
                }
            }
        }.toString()
    }

    companion object {
        private lateinit var instance: LogsDao

        @JvmStatic
        fun getInstance(): LogsDao = instance

        @JvmStatic
        fun init(db: MainDb) {
            instance = LogsDao(db)
        }
    }
}
