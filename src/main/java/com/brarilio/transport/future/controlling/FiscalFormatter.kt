/*
 * Formats a Date with its deprecated local-time getters, as hours:minutes:seconds and as year,
 * month and day joined by dots or minuses.
 */
package com.brarilio.transport.future.controlling

import java.util.Date

class FiscalFormatter(private val date: Date) {

	enum class DateFormat {
		SeparatedByDots,
		SeparatedByMinuses
	}

	/**
	 * Pads to two digits, so 7 becomes "07" and 12 stays "12".
	 */
	private fun checkTime(value: Int) = if (value < 10) "0$value" else "$value"

	fun getTime() = "%s:%s:%s".format(checkTime(date.hours), checkTime(date.minutes), checkTime(date.seconds))

	/**
	 * Date.year counts from 1900 and Date.month starts at 0, so 1900 and 1 are added.
	 */
	fun getDate(format: DateFormat = DateFormat.SeparatedByDots) =
		(if (format == DateFormat.SeparatedByDots) "%s.%s.%s" else "%s-%s-%s")
			.format(checkTime(date.year + 1900), checkTime(date.month + 1), checkTime(date.date))
}
