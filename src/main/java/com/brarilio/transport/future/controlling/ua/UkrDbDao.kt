/*
 * Keeps fiscal items (name, tax and weight flag) in a table per device serial number, and the
 * current shift number in config under a per-serial key. The constructor rejects a missing serial,
 * then migrates the older shared table into the per-serial one or creates that table. Writes run
 * through inTransaction, which commits only when the block finishes and otherwise returns a
 * fallback value.
 */
package com.brarilio.transport.future.controlling.ua

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.brarilio.helpers.database.DatabaseHandler
import com.brarilio.helpers.database.IDatabaseHandler
import com.brarilio.transport.future.controlling.FiscalException

class UkrDbDao(private val db: DatabaseHandler, maybeSerialNumber: String?) : IDatabaseHandler by db {

    private val serialNumber: String

    private val readableDatabase
        get() = db.readableDatabase
    private val writableDatabase
        get() = db.writableDatabase

    private val tableName: String
    private val shiftKey: String

    /**
     * This is checked on every read. After renameOldTable the old table is gone, so instances for
     * other serials create an empty table instead.
     */
    private val hasOldUkrItemsTable: Boolean
        get() = tableExists(TABLE_FISCAL_MINI)

    private fun addWeightKeyToOldTable() {
        writableDatabase.execSQL("ALTER TABLE $TABLE_FISCAL_MINI ADD COLUMN $KEY_IS_WEIGHT_PRODUCT INTEGER DEFAULT 0")
    }

    private fun renameOldTable() {
        writableDatabase.execSQL("ALTER TABLE $TABLE_FISCAL_MINI RENAME TO $tableName")
    }

    private fun createItemsTable() {
        writableDatabase.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName" +
                " ($KEY_ID INTEGER PRIMARY KEY,$KEY_FISCAL_NAME TEXT,$KEY_TAX TEXT,$KEY_IS_WEIGHT_PRODUCT INTEGER DEFAULT 0)"
        )
    }

    /**
     * Example: serial "A1" gives the table table_ukr_fiscal_A1 and the config key
     * ukr_shift_num_A1.
     */
    init {
        if (maybeSerialNumber == null)
            throw FiscalException(
                16,
                "Потрібен серійний номер.\nВидліть цей Фіскальний Реєстратор з пристроїв, знайдіть його знову та спробуйте ще раз"
            )
        serialNumber = maybeSerialNumber
        tableName = "$TABLE_PREFIX$serialNumber"
        shiftKey = "$CONFIG_KEY_UKR_SHIFT_NUM_PREFIX$serialNumber"

        if (hasOldUkrItemsTable) {
            val oldVersion = db.getOldVersion()
            // Databases older than version 16 lack the weight column. It must be added before the
            // rename so the migrated table matches createItemsTable.
            if (oldVersion < 16) {
                // update old table
                addWeightKeyToOldTable()
            }
            renameOldTable()
        } else {
            createItemsTable()
        }
    }

    companion object {
        const val NO_ID = -1
        private const val TABLE_FISCAL_MINI = "table_fiscal_mini"
        private const val KEY_ID = "id"
        private const val KEY_FISCAL_NAME = "name"
        private const val KEY_TAX = "tax"
        private const val KEY_IS_WEIGHT_PRODUCT = "is_weight_product"

        private const val TABLE_PREFIX = "table_ukr_fiscal_"
        private const val CONFIG_KEY_UKR_SHIFT_NUM_PREFIX = "ukr_shift_num_"

    }

    /**
     * When checkForRegister is set, returns the id of an existing row with the same name, tax and
     * weight flag. Otherwise it inserts a new row. Any failure yields NO_ID.
     */
    fun saveFiscalItem(itemName: String, itemTax: String, isWeightProduct: Boolean, checkForRegister: Boolean = true): Int {
        return writableDatabase.inTransaction(NO_ID) {

            if (checkForRegister) {
                try {
                    // gets id if product exist and returns it
                    val id = getFiscalItemId(itemName, itemTax, isWeightProduct)
                    if (id != NO_ID)
                        // This is a non-local return out of the inline block.
                        // setTransactionSuccessful is skipped, but nothing was written, and
                        // finally still ends the transaction.
                        return id
                } catch (e: Exception) {
                    e.printStackTrace()
                    return NO_ID
                }
            }

            val values = ContentValues().apply {
                put(KEY_FISCAL_NAME, itemName)
                put(KEY_TAX, itemTax)
                put(KEY_IS_WEIGHT_PRODUCT, isWeightFlag(isWeightProduct))
            }
            // The insert's row id is the id column itself, because that column is an INTEGER
            // PRIMARY KEY.
            writableDatabase
                .insertOrThrow(tableName, null, values)
                .toInt()
        }
    }

    /**
     * Upserts products with their own ids: CONFLICT_REPLACE replaces any row with the same id. All
     * inserts share one transaction, so an exception discards the whole batch.
     */
    fun syncUkrProductsDB(appendix: List<UkrFiscalProduct>) {
        writableDatabase.inTransaction(Unit) {
            with(ContentValues()) {
                for (product in appendix) {
                    // One ContentValues is reused, so it is cleared before each product.
                    clear()
                    put(KEY_ID, product.id)
                    put(KEY_FISCAL_NAME, product.name)
                    put(KEY_TAX, product.tax)
                    put(KEY_IS_WEIGHT_PRODUCT, isWeightFlag(product.isWeightProduct))
                    writableDatabase.insertWithOnConflict(
                        tableName,
                        null,
                        this,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                }
            }
        }
    }

    /**
     * Example: if the highest stored id is 41, this returns 42.
     */
    fun getNextFiscalItemId(): Int {
        readableDatabase.rawQuery("SELECT MAX($KEY_ID) FROM $tableName", arrayOf()).use { cursor ->
            return if (cursor.moveToFirst()) {
                cursor.getInt(0) + 1
            } else
                1
        }
    }

    fun getFiscalItemId(name: String, tax: String, isWeightProduct: Boolean): Int =
        readableDatabase
            .rawQuery(
                "SELECT $KEY_ID FROM $tableName WHERE $KEY_FISCAL_NAME = ? AND $KEY_TAX = ? AND $KEY_IS_WEIGHT_PRODUCT = ?",
                arrayOf(name, tax, isWeightFlag(isWeightProduct).toString())
            ).use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getInt(0)
                } else {
                    NO_ID
                }
            }

    /**
     * Returns -1 when no value is stored or the value is not a number.
     */
    fun getCurrentShiftNumber(): Int = getConfigValue(shiftKey).toIntOrNull() ?: -1

    fun setNewShiftNum(shiftNum: Int) {
        setConfigValue(shiftKey, shiftNum.toString())
    }

    fun clearUkrProductsTable() = writableDatabase.execSQL("DELETE FROM $tableName")

    /**
     * The flag is stored as 1 or 0, and getFiscalItemId binds it as the text "1" or "0".
     */
    private fun isWeightFlag(flag: Boolean) = if (flag) 1 else 0
}

/**
 * Only a block that returns normally is marked successful. An exception rolls the transaction
 * back, is printed and is replaced by valueOnError.
 */
private inline fun <T> SQLiteDatabase.inTransaction(valueOnError: T, block: () -> T): T {
    beginTransaction()
    return try {
        block().also {
            setTransactionSuccessful()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        valueOnError
    } finally {
        endTransaction()
    }
}
