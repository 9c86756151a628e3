/*
 * Adapts a fiscal register, driven through MariaDriver, to the AbstractUkrainianFiscal contract,
 * turning each request into driver commands with text converted to code page 866 by one shared
 * converter. A fiscal receipt is parsed from JSON, any open receipt is cancelled, taxes are
 * fetched, and the shift is opened and checked against the device before items are registered and
 * the receipt is closed with its payments. The inherited db stores item ids and a product table
 * that follows the device's Z report number and is cleared after each Z report.
 */
package com.brarilio.transport.controllers.fiscal.maria

import android.util.Log
import com.brarilio.R
import com.brarilio.helpers.Logger
import com.brarilio.transport.controllers.filePickers.FileWriter
import com.brarilio.transport.controllers.fiscal.maria.data.MariaFiscalReceipt
import com.brarilio.transport.controllers.fiscal.maria.special.Ukr866Converter
import com.brarilio.transport.future.Payment
import com.brarilio.transport.future.controlling.FiscalException
import com.brarilio.transport.future.controlling.ua.AbstractUkrainianFiscal
import com.brarilio.transport.future.controlling.ua.UkrFiscalItemParser
import com.brarilio.ui.MainActivity
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.text.ParseException
import java.util.Calendar
import java.util.Date

@Suppress("NAME_SHADOWING")
class Maria(context: MainActivity,
            device: JSONObject,
            override val onDestroy: (() -> Unit)? = null,
) : AbstractUkrainianFiscal(context, device) {
    private val driver = MariaDriver()

    /**
     * Each read writes the driver's exchange log to the file and returns only the file name, not
     * the log content.
     */
    override val additionalLogs: String
        get() {
            FileWriter.of(context).write(MARIA_LOGS_FILE, driver.getExchangeLogs())
            return MARIA_LOGS_FILE
        }

    override fun setDate(date: Triple<Int, Int, Int>) {
    }

    override fun init(action: String, data: JSONObject) {
        // A missing cashier becomes a single space, so registerCashier always receives a string.
        val cashierName = (data["cashier"]?.toString() ?: " ").let(converter::convertTo866)
        driver.disableCRC()
        driver.registerCashier(cashierName)
    }

    override fun annulate() {
        // Errors are logged and swallowed, so printFiscalReceipt can call this even when no
        // receipt is open.
        try {
            driver.cancelReceipt()
        } catch (e: Exception) {
            Log.i("MARIA", "CANNOT ANNULATE ${e.message}")
            e.printStackTrace()
        }
    }

    private fun parseFiscalReceipt(json: JSONObject): MariaFiscalReceipt {
        // Any type other than "sell" counts as a return, and a missing open_cashdrawer reads as
        // false. Items and payments must be JSON arrays, or the casts throw.
        return MariaFiscalReceipt(
            !json["type"].toString().equals("sell"),
            json["header_text"]?.toString()?.let(converter::convertTo866),
            json["footer_text"]?.toString()?.let(converter::convertTo866),
            json["open_cashdrawer"].toString().toBoolean(),
            (json["items"] as JSONArray).map { itemParser.parse(it as JSONObject) },
            (json["payments"] as JSONArray).map { Payment(it as JSONObject) }
        )
    }

    private fun getIdForItem(): Int = db.getNextFiscalItemId()

    /**
     * If db holds shift 41 while the device reports last Z number 42, the product table is
     * reloaded from the device and the shift is set to 42. An equal or higher local number skips
     * the reload.
     */
    private fun validateCashShift() {
        if (!driver.getStatus().isShiftOpened) driver.openCashShift()

        // Status is read again because opening the shift may have changed it.
        val status = driver.getStatus()

        if (db.getCurrentShiftNumber() < status.lastZReportNumber) {
            db.clearUkrProductsTable()
            val dbData = driver.getDB()
            db.syncUkrProductsDB(dbData)
            db.setNewShiftNum(status.lastZReportNumber)
        }
    }

    override fun printFiscalReceipt(receipt: JSONObject) {
        // Only the presence of the key matters; its value is ignored.
        val useOldCloseReceipt = device["shouldUseOldCloseReceipt"] != null

        val parsedReceipt = this.parseFiscalReceipt(receipt)

        // Cancelling first clears any receipt left open by an earlier failed attempt before a new
        // one is opened.
        annulate()
        driver.fetchTaxes()
        driver.clearNonFiscInfo()
        validateCashShift()
        driver.openFiscalReceipt()

        parsedReceipt.header?.let(driver::printHeader)
        parsedReceipt.footer?.let(driver::printFooter)

        val sellTypeAction = if (parsedReceipt.isReturnReceipt) driver::returnItem else driver::sellItem

        parsedReceipt.items.forEach { item ->
            if (item.tax < 0) {
                throw FiscalException(14, context.getString(R.string.error_no_tax, item.name))
            }
            if (item.tax in doubleTaxes) driver.setProperDoubleTaxes(item.tax)

            val id = getIdForItem()
            item.marking?.let(driver::addExciseCode)
            item.barcodes?.let(driver::addBarcodes)
            sellTypeAction(item, id)
            // The item is recorded locally only after the driver accepted it.
            db.saveFiscalItem(item.name, item.tax.toString(), item.isWeightProduct, false)
        }
        if (useOldCloseReceipt) driver.closeFiscalReceipt(parsedReceipt.isReturnReceipt, parsedReceipt.payments)
        else {
            // A value that is not a JSON object is dropped by the safe cast, and an empty object
            // is not sent.
            val sst = receipt["sstData"] as? JSONObject
            if (sst?.isNotEmpty() == true) {
                driver.setSstData(sst)
            }

            driver.closeFiscalReceiptNew(parsedReceipt.isReturnReceipt, parsedReceipt.payments)
        }

        // openCashBox logs its own errors, so a drawer failure never fails a printed receipt.
        if (parsedReceipt.openCashBox) openCashBox()
    }

    override fun printNonFiscal(text: String) {
        driver.clearNonFiscInfo()
        driver.openNonFiscalReceipt()
        driver.printHeader(converter.convertTo866(text))
        driver.closeNonFiscalReceipt()
    }

    override fun printNullReceipt() = printNonFiscal("Тестовый чек")

    override fun printCashFlow(sum: Double) {
        validateCashShift()
        // Zero or less goes to outcome with the sign flipped, so -50 prints an outcome of 50 and 0
        // prints an outcome of 0.
        if (sum > 0) driver.printCashIncome(sum) else driver.printCashOutcome(-sum)
    }

    override fun printX() = driver.printX()

    override fun printZ() {
        driver.printZ()

        db.clearUkrProductsTable()
    }

    override fun openCashBox() {
        try {
            driver.openCashDrawer()
        } catch (e: Exception) {
            Log.i("MARIA", "CANNOT OPEN CASHBOX ${e.message}")
            e.printStackTrace()
        }
    }

    override fun setTime(time: Date) {
        driver.setTime(time)
    }

    override fun getDate(): Date = driver.getCurrentTime()

    /**
     * Returns the same device clock reading as getDate.
     */
    override fun getTime(): Date = driver.getCurrentTime()

    override fun printPeriodicShort(dateFrom: Date, dateTo: Date) = driver.printPeriodicShort(dateFrom, dateTo)

    override fun printPeriodicFullLength(dateFrom: Date, dateTo: Date) = driver.printPeriodicFull(dateFrom, dateTo)

    override var rememberFiscal = false

    override fun connect(): Boolean {
        driver.setDevice(device)
        return driver.connect()
    }

    override fun disconnect() = driver.disconnect()

    @Throws(ParseException::class)
    override fun special(action: String, data: JSONObject, logger: Logger): Any? {
        if (action == "getDpsInfo") {
            // Uses the phone clock moved three days ahead, not the device clock. Fields are not
            // zero-padded, the year adds 1900, and the month index gets 1 added, so index 2 prints
            // as 3.
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE, 3)
            val time = calendar.time
            return JSONObject(mapOf(
                "time" to "${time.hours}:${time.minutes}:${time.seconds}",
                "date" to "${1900 + time.year}.${time.month + 1}.${time.date}",
            ))
        }
        return super.special(action, data, logger)
    }

    override val usingAnnulate = true

    companion object {
        private const val MAX_DB_NAME_LEN = 24
        private const val MARIA_LOGS_FILE = "maria_logs.txt"
        private val converter = Ukr866Converter()
        /**
         * Items with these tax codes need setProperDoubleTaxes before they are sold.
         */
        private val doubleTaxes = arrayOf(MariaProtocol.TAX_NDS0_EXCISE5, MariaProtocol.TAX_NDS20_EXCISE5)
        private val itemParser = UkrFiscalItemParser(MAX_DB_NAME_LEN, converter)
    }
}
