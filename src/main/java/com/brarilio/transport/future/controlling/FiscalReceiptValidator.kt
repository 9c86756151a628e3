/*
 * Decides whether a fiscal receipt is printed, only recorded, or refused. Each receipt is keyed in
 * FiscalReceiptDao by its id, its type and an items identifier. The flag fields choose the path.
 * The Print path writes an attempt marker before calling printReceipt and the final record after
 * it, so the order of DAO calls matters.
 */
package com.brarilio.transport.future.controlling

import com.brarilio.helpers.Logger
import com.brarilio.helpers.database.daos.FiscalReceiptDao

import org.json.simple.JSONObject

object FiscalReceiptValidator {

	private val frDao get() = FiscalReceiptDao.getInstance()

	/**
	 * These are getters, so each access builds a new object and a caller that changes a returned
	 * JSON cannot affect later answers.
	 */
	private val jsonReceiptConfirmed: JSONObject get() = JSONObject(mapOf("error_text" to "Confirmed receipt"))
	private val jsonDuplicateReceipt: JSONObject get() = JSONObject(mapOf("error_text" to "Duplicate receipt error"))
	private val errorMayDuplicate get() = FiscalException(-5, "May Duplicate")

	/**
	 * force_print wins over confirm_only. A missing flag reads as the text "null", which gives
	 * false, so the default action is Print.
	 */
	private fun actionOf(data: JSONObject): ActionType {
		val forcePrint: Boolean = data["force_print"].asBoolean()
		val confirmOnly: Boolean = data["confirm_only"].asBoolean()
		return if (forcePrint) {
			ActionType.ForcePrint
		} else if (confirmOnly) {
			ActionType.Confirm
		} else {
			ActionType.Print
		}
	}

	@Throws(FiscalException::class)
	fun handleFiscalReceipt(
		data: JSONObject,
		logger: Logger,
		printReceipt: (JSONObject) -> JSONObject,
	): JSONObject {
		// These casts throw if receipt, id or type is missing or has another type.
		val receipt = data["receipt"] as JSONObject

		val id: String = (receipt["id"] as Long).toString()
		val receiptType: String = receipt["type"] as String
		val actionType: ActionType = actionOf(receipt)
		val identifierItems: String = AbstractFiscal.calcItemsIdentifier(receipt)

		val fiscalReceiptContent = receipt.toJSONString()
		logger.setNonOrFiscalReceipt(fiscalReceiptContent, data["orderId"] as? String, id)

		return when (actionType) {
			// ForcePrint skips both duplicate checks. The record is stored only after printReceipt
			// returns, so an exception thrown while printing stores nothing.
			ActionType.ForcePrint -> {
				val result = printReceipt(receipt)
				frDao.addFiscalReceipt(id, receiptType, identifierItems)
				result
			}
			ActionType.Confirm -> {
				frDao.addFiscalReceipt(id, receiptType, identifierItems)
				jsonReceiptConfirmed
			}
			ActionType.Print -> {
				// If the DAO reports an earlier attempt for the same key, this throws code -5
				// instead of printing again.
				if (frDao.triedPrintingReceipt(id, receiptType, identifierItems)) throw errorMayDuplicate
				if (frDao.hasReceipt(id, receiptType, identifierItems)) {
					jsonDuplicateReceipt
				} else {
					// Registering before printing means a print that fails partway leaves the
					// marker in place, and the next Print of the same receipt ends at the -5
					// exception.
					frDao.registerPrintingFiscalReceipt(id, receiptType, identifierItems)
					val result = printReceipt(receipt)
					frDao.addFiscalReceipt(id, receiptType, identifierItems)
					result
				}
			}
		}
	}
}
