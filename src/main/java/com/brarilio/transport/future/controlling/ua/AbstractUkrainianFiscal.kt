/*
 * Adds a per-serial UkrDbDao and a periodic-report action to the shared fiscal base. special reads
 * the date range from the request's data object, parses both ends and passes them to the detailed
 * or short printer that subclasses supply.
 */
package com.brarilio.transport.future.controlling.ua

import com.brarilio.helpers.Logger
import com.brarilio.helpers.database.DatabaseHandler
import com.brarilio.transport.future.controlling.AbstractFiscal
import com.brarilio.transport.future.controlling.FiscalException
import com.brarilio.transport.future.controlling.asBoolean
import com.brarilio.ui.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.simple.JSONObject

@ExperimentalUnsignedTypes
abstract class AbstractUkrainianFiscal(context: MainActivity, device: JSONObject): AbstractFiscal<UkrDbDao>(context, device) {

    abstract fun printPeriodicShort(dateFrom: Date, dateTo: Date)
    abstract fun printPeriodicFullLength(dateFrom: Date, dateTo: Date)

    override val db = UkrDbDao(DatabaseHandler.getInstance(), device["serialNumber"]?.toString())

    /**
     * Only "printPeriodicReport" is handled. Any other action, a missing data object or a date
     * that fails to parse ends in an exception. A null date field becomes the text "null", which
     * also fails to parse.
     */
    override fun special(action: String, data: JSONObject, logger: Logger): Any? {
        when (action) {
            "printPeriodicReport" -> {
                val printData = (data["data"] as? JSONObject) ?: throw Exception("No data")
                val from = dateTimeFormatter.parse("${printData["from"]}")
                val to = dateTimeFormatter.parse("${printData["to"]}")

                val isDetailed = printData["detailed"].asBoolean()
                if (isDetailed) {
                    printPeriodicFullLength(from, to)
                } else {
                    printPeriodicShort(from, to)
                }

                return Unit
            }
        }
        throw Exception("Action is not supported")
    }

    companion object {
        /**
         * This is a getter, so each parse gets a fresh SimpleDateFormat instead of sharing one
         * non-thread-safe instance. The pattern reads day, month and a two-digit year, separated
         * by dots.
         */
        private val dateTimeFormatter get() = SimpleDateFormat("dd.MM.yy", Locale.US)
    }
}
