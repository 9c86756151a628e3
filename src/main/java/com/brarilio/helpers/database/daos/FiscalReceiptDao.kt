/*
 * Tracks fiscal receipts in the fiscalreceipt table by receipt id, type and an items hash.
 * Printing is recorded in two phases. registerPrintingFiscalReceipt first inserts a placeholder
 * row with time 0. addFiscalReceipt then inserts the real row with the current time and deletes
 * the matching placeholder. hasReceipt looks only at completed rows, and triedPrintingReceipt
 * looks only at placeholders. The shared instance must be set with init before getInstance is
 * called.
 */
package com.brarilio.helpers.database.daos

import android.content.ContentValues
import java.math.BigInteger
import java.security.MessageDigest

class FiscalReceiptDao(private val db: MainDb) {

    private fun putFiscalReceipt(id: String, time: Long, type: String, itemsIdentifier: String) {
        // A time of 0 marks a placeholder, and any other time first clears the placeholder with
        // the same id, type and hash.
        if (time != 0L) {
            // on real receipt remove test one
            deleteStartPrint(id, type, itemsIdentifier)
        }
        val cv = ContentValues().apply {
            put("receiptId", id)
            put("receiptType", type)
            put("time", time)
            put("receiptHash", itemsIdentifier)
        }
        db.writableDatabase.insert("fiscalreceipt", null, cv)
    }

    fun deleteStartPrint(id: String, type: String, itemsIdentifier: String) {
        db.writableDatabase.delete(
            "fiscalreceipt",
            "receiptId = ? AND receiptType = ? AND time = 0 AND receiptHash = ?",
            arrayOf(id, type, itemsIdentifier)
        )
    }

    fun addFiscalReceipt(id: String, type: String, itemsIdentifier: String) {
        putFiscalReceipt(id, System.currentTimeMillis(), type, itemsIdentifier)
    }

    /**
     * Registers already printing receipt. The record gets time value `0`, so it is not matched by
     * the [hasReceipt] query and is removed by [deleteStartPrint] when the receipt is added.
     */
    fun registerPrintingFiscalReceipt(id: String, type: String, itemsIdentifier: String) {
        putFiscalReceipt(id, 0, type, itemsIdentifier)
    }

    fun hasReceipt(id: String, type: String, itemsIdentifier: String?): Boolean {
        val query: String
        val args: Array<String>
        // A null identifier matches a completed receipt with any hash. Otherwise the hash must
        // match exactly, or the stored hash must be empty.
        if (itemsIdentifier == null) {
            query = baseReceiptCheckQuery
            args = arrayOf(id, type)
        } else {
            query =
                "SELECT * FROM fiscalreceipt WHERE receiptId = ? AND receiptType = ? AND time > 0 AND (receiptHash = ? OR receiptHash = '')"
            args = arrayOf(id, type, itemsIdentifier)
        }
        // moveToFirst is true only when at least one row matched, and use closes the cursor
        // afterwards.
        return db.readableDatabase.rawQuery(query, args).use { c -> c.moveToFirst() }
    }

    fun triedPrintingReceipt(receiptId: String, receiptType: String, itemsIdentifier: String) =
        db.readableDatabase.rawQuery(
            "SELECT * FROM fiscalreceipt WHERE receiptId = ? AND receiptType = ? AND time = 0 AND receiptHash = ?",
            arrayOf(receiptId, receiptType, itemsIdentifier)
        ).use { c -> c.moveToFirst() }

    companion object {
        private const val baseReceiptCheckQuery =
            "SELECT * FROM fiscalreceipt WHERE receiptId = ? AND receiptType = ? AND time > 0"

        /**
         * Calling getInstance before init throws because this lateinit property is still unset.
         */
        private lateinit var instance: FiscalReceiptDao

        @JvmStatic
        fun getInstance(): FiscalReceiptDao = instance

        @JvmStatic
        fun init(db: MainDb) {
            instance = FiscalReceiptDao(db)
        }

        /**
         * Items are joined in order as "first;second:" pairs, so reordering them changes the hash.
         * The MD5 digest is returned as hex without leading zeros and may be shorter than 32
         * characters.
         */
        fun itemsIdentifier(items: List<Pair<String, String>>): String {
            val sb = StringBuilder()
            for (pair in items) {
                sb.append("${pair.first};${pair.second}:")
            }
            return MessageDigest.getInstance("MD5").digest(sb.toString().toByteArray())
                .let { BigInteger(1, it).toString(16) }
        }
    }
}
