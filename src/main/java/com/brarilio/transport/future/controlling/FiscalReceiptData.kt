/*
 * The base for a stored fiscal receipt. Subclasses supply the five values, and toJSON serialises
 * them under fixed keys.
 */
package com.brarilio.transport.future.controlling

import java.util.Date

import org.json.JSONObject

abstract class FiscalReceiptData {

	abstract val id: Long

	abstract val number: Long

	abstract val timeClose: Date

	abstract val mark: String

	abstract val type: String

	/**
	 * time_close is a single string, the minus-separated date, a space, then the time, for example
	 * "yyyy-MM-dd HH:mm:ss" in shape.
	 */
	fun toJSON(): JSONObject {
		val formatter = FiscalFormatter(timeClose)
		val jsonDate = "%s %s".format(formatter.getDate(FiscalFormatter.DateFormat.SeparatedByMinuses), formatter.getTime())
		return JSONObject(
			mapOf(
				ID to id,
				MARK to mark,
				TYPE to type,
				NUMBER to number,
				TIME_CLOSE to jsonDate,
			)
		)
	}

	companion object {
		private const val ID = "id"
		private const val MARK = "mark"
		private const val NUMBER = "number"
		private const val TIME_CLOSE = "time_close"
		private const val TYPE = "type"

		/**
		 * A placeholder receipt with zero numbers, empty strings and the time of creation.
		 */
		fun dummy() = object : FiscalReceiptData() {
			override val id: Long = 0
			override val number: Long = 0
			override val timeClose: Date = Date()
			override val mark: String = ""
			override val type: String = ""
		}
	}
}
