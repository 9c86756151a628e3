/*
 * Drives a fiscal cash register through a UnisystemDriver, turning JSON receipts and report
 * requests into driver calls. A receipt first checks the device shift against the local DB. It
 * then opens the receipt and registers and sells each item, then prints the footer, adjustment,
 * payments, optional copy and drawer opening, and cuts. Each item gets an id from the local item
 * table or the next free id. If the device already holds a different item under that id, the local
 * table is refilled from the device and the id is looked up again. Report and non-fiscal prints go
 * through withCut, so the paper is cut even when the driver call throws.
 */
package com.brarilio.transport.controllers.fiscal.unisystem

import com.brarilio.R
import com.brarilio.helpers.Logger
import com.brarilio.transport.controllers.filePickers.FileWriter
import com.brarilio.transport.controllers.fiscal.unisystem.db.UnisystemDbItem
import com.brarilio.transport.future.controlling.FiscalException
import com.brarilio.transport.future.controlling.ua.AbstractUkrainianFiscal
import com.brarilio.transport.future.replace
import com.brarilio.ui.MainActivity
import java.text.ParseException
import java.util.Date
import kotlin.Triple
import org.json.simple.JSONArray
import org.json.simple.JSONObject

typealias Driver = UnisystemDriver

/**
 * @see AbstractUkrainianFiscal
 */
class UnisystemController @Throws(FiscalException::class) constructor(
        device: JSONObject,
        context: MainActivity,
        override val onDestroy: (() -> Unit)?
) : AbstractUkrainianFiscal(context, device) {
    /**
     * Built in the constructor, so any failure there surfaces as the FiscalException the
     * constructor declares; every device operation goes through this one instance.
     */
    private val driver = Driver(device, context)

    override val usingAnnulate = true
    override var rememberFiscal = true

    override fun connect(): Boolean {
        return driver.connect()
    }

    override fun disconnect() {
        driver.disconnect()
    }

    companion object {
        private const val UNISYSTEM_LOG_FILE = "unisystem_logs.txt"

        /**
         * Product names are cut to this many characters before the symbol replacement and before
         * being sent to the device.
         */
        private const val MAX_LEN = 48
        private val mustBeReplacedSymbols = mapOf("№" to "#")
    }

    override val additionalLogs: String
        get() {
            // Each read writes the driver's current logs to the file and returns the file name,
            // not the log text.
            FileWriter.of(context).write(UNISYSTEM_LOG_FILE, driver.getAdditionalLogs())
            return UNISYSTEM_LOG_FILE
        }

    /**
     * Runs [what] and always calls cut() afterwards, even if it fails
     */
    private fun withCut(what: () -> Unit) = try {
        what()
    } finally {
        driver.cut()
    }


    // region sell
    private fun addFiscalItem(name: String, tax: Int, barcode: Long): Int {
        val plannedItem = UnisystemDbItem(getIdForItem(name, tax), tax.toByte(), name)
        // Compares the planned item with whatever the device stores under the same id, which may
        // replace the id.
        val actualItem = validateSame(plannedItem, getItemFromMiniDB(plannedItem.id))
        driver.addItem(actualItem.id, name, tax, barcode)

        // The local DB records the item only after driver.addItem has returned.
        db.saveFiscalItem(name, tax.toString(), false)
        return actualItem.id
    }

    /**
     * get id of item
     * @return id from our DB if exist, or just take next id in arithm.

     */
    private fun getIdForItem(name: String, tax: Int): Int {
        //===========ID in Our DB===========//
        var id = db.getFiscalItemId(name, tax.toString(), false)
        // -1 means the name and tax pair is not in the local DB, so a fresh id is taken.
        if (id == -1) id = db.getNextFiscalItemId()
        return id
    }

    /**
     * sync our (new) item with those who is on fiscal
     */
    private fun validateSame(
            ourItem: UnisystemDbItem,
            theirItem: UnisystemDbItem?
    ): UnisystemDbItem {
        // A null device item means the id is free on the device, so the planned item is kept as
        // is.
        if (theirItem != null && ourItem != theirItem) {
            // Loads the device's table from the conflicting id into the local DB, then recomputes
            // the id with the same name and tax so the lookup sees the merged data.
            val freshProductsTable = driver.getDB(theirItem.id)
            db.syncUkrProductsDB(freshProductsTable)
            return UnisystemDbItem(getIdForItem(ourItem.name, ourItem.tax.toInt()), ourItem.tax, ourItem.name)
        }
        return ourItem
    }

    /**
     * Fetch mini DB item if any, or null
     */
    private fun getItemFromMiniDB(id: Int) = driver.getDB(id, id).firstOrNull()

    private fun processFiscalItem(item: JSONObject) {
        val productName = (item["name"] as String).take(MAX_LEN).replace(mustBeReplacedSymbols)
        // JSON tax is one-based: "1" becomes 0, and a missing tax becomes -1, which raises error
        // 14 naming the product.
        val itemTax = (item["tax"]?.toString() ?: "0").toInt() - 1
        if (itemTax < 0) throw FiscalException(14, context.getString(R.string.error_no_tax, productName))

        // Only the first barcode is sent, as a Long, so a non-numeric barcode throws; no barcodes
        // sends 0.
        val barcodes = item["barcodes"] as? JSONArray ?: JSONArray()

        val id = addFiscalItem(
                productName,
                itemTax,
                if (barcodes.size > 0) barcodes[0].toString().toLong() else 0L
        )

        val quantity = item["count"].toString().toDouble()
        val price = item["price"].toString().toDouble()
        driver.sellItem(id, quantity, price)

        (item["marking"] as? JSONArray)?.forEach {
            // Each marking code is sent after sellItem for this item.
            driver.addExciseCode(it.toString())
        }

        // A missing discount turns into "null", toFloatOrNull gives null, and no discount call is
        // made.
        val discount = item["discount"].toString().toFloatOrNull() ?: 0f
        if (discount != 0f) driver.discount(discount)
    }
    // endregion

    // region forms
    override fun printFiscalReceipt(receipt: JSONObject) {
        // Runs before the receipt opens so that a new device shift resets the local item table
        // before any ids are assigned.
        validateCashShift()

        // Any type other than "sell", including a missing one, opens a return receipt.
        val isSale = receipt["type"].toString() == "sell"

        driver.openReceipt(isReturnReceipt = !isSale)

        // HEADER of receipt
        val headerText = receipt["header_text"] as String
        driver.printText(headerText, false)

        // ==============ITEMS===============//
        (receipt["items"] as? JSONArray)?.map { it as JSONObject }?.forEach { item ->
            processFiscalItem(item)
        }
        //===================================//

        driver.printText(receipt["footer_text"] as String)
        val subtotalAdjustment = receipt["subtotal_adjustment"]?.toString()?.toFloatOrNull() ?: 0f
        // Applied once, after all items and the footer and before any payment.
        if (subtotalAdjustment != 0f) driver.subtotalAdjustment(subtotalAdjustment)

        // ===============PAYMENTS==================//
        (receipt["payments"] as? JSONArray)?.map { it as JSONObject }?.forEach { paymentObj ->
            val paymentType = paymentObj["type"] as String
            val sum = paymentObj["sum"].toString().toDouble()
            // The same receipt-level sstData object is passed with every payment.
            val sstData = receipt["sstData"]
            driver.pay(paymentType, sum, sstData as? JSONObject)
        }
        //===========================================//

        when {
            // toBoolean is true only for the text "true", ignoring case, so other values skip the
            // copy.
            receipt["duplicate"]?.toString()?.toBoolean() == true ->
                driver.printReceiptCopy()
        }

        when {
            receipt["open_cashdrawer"]?.toString()?.toBoolean() == true ->
                driver.openCashBox()
        }
        // This cut is a plain call, so it runs only if every earlier step returns.
        driver.cut()
    } // endregion

    // region report
    override fun annulate() = withCut { driver.annulate() }

    /**
     * Prints a blank line without footer, then the text with neither header nor footer, then a
     * blank line without header.
     */
    override fun printNonFiscal(text: String) = withCut {
        driver.printText("", footer = false)
        driver.printText(text, footer = false, header = false)
        driver.printText("", header = false)
    }

    override fun printNullReceipt() = withCut { driver.printText("Тестовый чек") }

    override fun printCashFlow(sum: Double) = withCut { driver.printCashFlow(sum) }

    override fun printX() = withCut { driver.printXreport() }

    override fun printZ() = withCut {
        // The local product table is cleared before the Z report is requested from the device.
        db.clearUkrProductsTable()
        driver.printZreport()
    } // endregion

    // region config
    override fun openCashBox() = driver.openCashBox()

    override fun setTime(time: Date) {
        driver.setTime(time)
    }

    override fun setDate(date: Triple<Int, Int, Int>) {
        driver.setDate(date)
    }

    /**
     * getDate and getTime both return the same real-time-clock value from the driver.
     */
    override fun getDate(): Date = driver.getValueOfRealTimeClock()

    override fun getTime(): Date = driver.getValueOfRealTimeClock()

    /**
     * Unpacks the status date and time counters by repeated modulo and division. Date: 100 gives
     * d = 7 + 1 = 8; then 3 gives m = 3 + 1 = 4 and y = 2000, giving "2000.4.8". Time is counted
     * in 2-second steps: 1000 becomes 2000, so S = 20, M = 33 and H = 0. Fields are not
     * zero-padded.
     */
    private fun getDPS(): Pair<String, String> {
        val status = driver.getStatus()
        var date = status.date
        var time = status.time

        var d = date % 31 + 1
        date /= 31
        var m = date % 12 + 1
        date /= 12
        val y = 2000 + date

        time *= 2
        var S = time % 60
        time /= 60
        var M = time % 60
        time /= 60
        val H = time

        return Pair("$y.$m.$d", "$H:$M:$S")

    } // endregion

    private fun registerCashier(cashierName: String) {
        driver.registerCashier(cashierName)
    }

    private fun validateCashShift() = with(db) {
        // If the local shift number is behind the device's, the local table is rebuilt from the
        // device and the new number is stored.
        val currentShiftId = driver.getStatus().shiftNum
        if (getCurrentShiftNumber() < currentShiftId) {
            clearUkrProductsTable()
            syncUkrProductsDB(driver.getDB())
            setNewShiftNum(currentShiftId)
        }
    }

    override fun init(action: String, data: JSONObject) {
        // Annuls any open receipt before the cashier from data["cashier"] is registered.
        safeAnnulate()
        registerCashier(data["cashier"].toString())
    }

    override fun printPeriodicFullLength(dateFrom: Date, dateTo: Date) =
            withCut { driver.printPeriodicFull(dateFrom, dateTo) }

    override fun printPeriodicShort(dateFrom: Date, dateTo: Date) =
            withCut { driver.printPeriodicShort(dateFrom, dateTo) }

    @Throws(ParseException::class)
    override fun special(action: String, data: JSONObject, logger: Logger): Any? = when (action) {
        "getDpsInfo" -> getDPS().let { (date, time) ->
            JSONObject(mapOf("time" to time, "date" to date))
        }
        else -> super.special(action, data, logger)
    }
}
