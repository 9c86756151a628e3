/*
 * Answers the request that asks whether a receipt was already printed. It reads the receipt id,
 * type and optional product list from the request JSON, hashes the products with AbstractFiscal,
 * looks the receipt up in FiscalReceiptDao and replies with an error code.
 */
package com.brarilio.transport.controllers.fiscal

import com.brarilio.helpers.database.daos.FiscalReceiptDao
import com.brarilio.transport.Transport
import com.brarilio.transport.future.controlling.AbstractFiscal
import com.brarilio.ui.MainActivity
import org.json.simple.JSONArray
import org.json.simple.JSONObject

class FiscalController(private val activity: MainActivity) {

    companion object {
        const val ACTION_IS_PRINTED = "isReceiptPrinted"

        private const val RECEIPT_ID = "receiptId"
        private const val RECEIPT_TYPE = "receiptType"
        private const val RECEIPT_PRODUCTS = "receiptProducts"
    }

    fun checkReceiptPrinted(data: JSONObject, transport: Transport) {
        val receiptId = data[RECEIPT_ID].toString()
        val receiptType = data[RECEIPT_TYPE].toString()
        val receiptProducts = data[RECEIPT_PRODUCTS] as? JSONArray
        // itemsHash stays null when receiptProducts is missing or is not a JSONArray, and the
        // lookup then gets null.
        val itemsHash = receiptProducts?.let { AbstractFiscal.calcItemsIdentifier(it) }
        // error_code is 0 when a matching receipt is stored and -2 when none is.
        val result = mapOf(
            "error_code" to (if (FiscalReceiptDao.getInstance().hasReceipt(
                    receiptId,
                    receiptType,
                    itemsHash
                )
            ) 0 else -2)
        )
        transport.answer(JSONObject(result), false)
    }

}
