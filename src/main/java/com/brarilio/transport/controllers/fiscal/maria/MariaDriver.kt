/*
 * Drives a fiscal printer by pairing a command generator with a data handler: each operation
 * builds a command string with the generator and sends it through the handler, either only
 * checking the reply (sendAndCheck) or cutting fixed-position fields out of the reply text
 * (sendAndGet). The handler must get a device through setDevice and be connected before commands
 * go out, and disconnect releases it. fetchTaxes stores the parsed tax list on the shared
 * generator instance. checkMaria probes an address, reads the status and disconnects on every exit
 * path.
 */
package com.brarilio.transport.controllers.fiscal.maria

import android.util.Log
import com.brarilio.transport.controllers.fiscal.NativeFiscalPrinter
import com.brarilio.transport.controllers.fiscal.NativeFiscalRegisteredPrinter
import com.brarilio.transport.controllers.fiscal.UkrFiscalItem
import com.brarilio.transport.controllers.fiscal.maria.data.MariaProduct
import com.brarilio.transport.controllers.fiscal.maria.data.MariaStatus
import com.brarilio.transport.controllers.fiscal.maria.data.MariaTax
import com.brarilio.transport.future.Payment
import com.brarilio.transport.future.controlling.FiscalException
import org.apache.commons.lang3.StringUtils
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MariaDriver {
    private val handler = MariaDataHandler()
    private val generator = MariaCommandGenerator()

    /**
     * These are getters, so each access builds a new SimpleDateFormat; SimpleDateFormat keeps
     * mutable parse state and is not thread-safe, so no instance is shared between calls.
     */
    private val fullDateFormatter: SimpleDateFormat
        get() = SimpleDateFormat("$DATE_FORMAT $TIME_FORMAT", Locale.US)

    private val dateFormatter: SimpleDateFormat
        get() = SimpleDateFormat(DATE_FORMAT, Locale.US)

    private val timeFormatter: SimpleDateFormat
        get() = SimpleDateFormat(TIME_FORMAT, Locale.US)

    fun getExchangeLogs(): String = handler.getExchangeLogs()

    private fun parseDate(date: String, time: String): Date {
        // Joins an eight-digit date and a six-digit time with a space to match the combined
        // pattern; text that does not match makes parse throw ParseException.
        return fullDateFormatter.parse("$date $time")!!
    }

    fun setDevice(device: JSONObject) = handler.initSender(device)

    fun connect(): Boolean = handler.connect()

    fun disconnect() = handler.disconnect()

    fun getStatus(): MariaStatus {
        val cmd = generator.getStatus()
        val response = handler.sendAndGet(cmd)
        // The status reply is read by fixed offsets: ten characters each for version and
        // registration number, 36 for the key, then date and time; offsets 70 to 76 are skipped. A
        // reply shorter than 90 characters throws StringIndexOutOfBoundsException.
        val softVer = response.substring(0..9)
        val regNum = response.substring(10..19)
        val fsKey = response.substring(20..55)
        val date = response.substring(56..63)
        val time = response.substring(64..69)
        val dateTime = parseDate(date, time)
        // The flag is true only when the character at offset 77 is '0'.
        val tplOpen = response[77] == '0'
        val tplSize = response.substring(78..89).toInt()
        return MariaStatus(softVer, regNum, fsKey, dateTime, tplOpen, tplSize)
    }

    fun fetchTaxes() {
        val response = handler.sendAndGet(generator.fetchTaxes())
        // The reply is cut into 14-character records and only the last six characters of each are
        // used. The first of those is a 1-based index turned 0-based, and characters 2 to 5 are
        // kept as text, so a tail "3X0700" gives MariaTax(2, "0700"). A trailing record shorter
        // than 14 characters throws.
        val chunks = response.chunked(14)
        val cleanChunks = chunks.map { it.substring(8..13) }
        val taxes = cleanChunks.map { MariaTax(it.substring(0..0).toInt() - 1, it.substring(2..5)) }
        generator.taxes = taxes
    }

    fun cancelReceipt() = handler.sendAndCheck(generator.cancel())

    fun clearNonFiscInfo() = handler.sendAndCheck(generator.clear())

    fun openNonFiscalReceipt() = handler.sendAndCheck(generator.openNonFiscal())

    fun closeNonFiscalReceipt() = handler.sendAndCheck(generator.closeNonFiscal())

    fun openFiscalReceipt() = handler.sendAndCheck(generator.openReceipt())

    fun closeFiscalReceipt(isReturnReceipt: Boolean, payments: List<Payment>) {
        handler.sendAndCheck(
            generator.closeReceipt(
                isReturnReceipt,
                payments
            )
        )
    }

    fun closeFiscalReceiptNew(isReturnReceipt: Boolean, payments: List<Payment>) {
        handler.sendAndCheck(
            generator.closeReceiptNew(
                isReturnReceipt,
                payments
            )
        )
    }

    fun setSstData(sstData: JSONObject) {
        handler.sendAndCheck(generator.setSstData(sstData))
    }

    private fun printLine(line: String, isUpperPart: Boolean) {
        val str = generator.addNonLine(line, isUpperPart)
        handler.sendAndCheck(str)
    }

    private fun printLines(lines: String, isUpperPart: Boolean) {
        // Text is split on newlines, and any line that reaches the limit is cut into limit-sized
        // pieces, each sent as its own command. With a limit of 40, a 90-character line is sent as
        // 40, 40 and 10 characters, and an empty line is still sent as an empty line.
        val maxSrt = if (isUpperPart) MariaProtocol.MAX_TEXT_PRE_FISCAL_LINE_SIZE else MariaProtocol.MAX_TEXT_POST_FISCAL_LINE_SIZE
        val splitLines = lines.split("\n")
        splitLines.forEach {
            if (it.length < maxSrt) {
                printLine(it, isUpperPart)
            } else {
                val dividedLines = it.chunked(maxSrt)
                dividedLines.forEach { sub ->
                    printLine(
                        sub,
                        isUpperPart
                    )
                }
            }
        }
    }

    fun printHeader(lines: String) = printLines(lines, true)

    fun printFooter(lines: String) = printLines(lines, false)

    fun printX() = handler.sendAndCheck(generator.printX(), listOf("NREP", "SOFTREGIST"))

    fun printZ() = handler.sendAndCheck(generator.printZ(), listOf("SOFTREGIST", "SOFT24HOUR"))

    fun openCashShift() = handler.sendAndCheck(generator.openCashShift(), listOf("SOFTREGIST"))

    fun openCashDrawer() = handler.sendAndCheck(generator.openCashDrawer())

    fun printCashIncome(sum: Double) = handler.sendAndCheck(generator.cashIncome(sum))

    fun printCashOutcome(sum: Double) = handler.sendAndCheck(generator.cashOutcome(sum))

    fun registerCashier(cashierName: String) {
        // The same fixed second argument is passed for every cashier.
        handler.sendAndCheck(generator.registerCashier(cashierName, "1111111111"))
    }

    fun getCurrentTime(): Date {
        val time = handler.sendAndGet(generator.getCurrentTime())
        // The clock reply holds eight date characters followed by six time characters.
        return parseDate(time.substring(0..7), time.substring(8..13))
    }

    fun setTime(time: Date) {
        // Only hours, minutes and seconds are sent; the date part of the argument is dropped.
        val formattedTime = timeFormatter.format(time)
        handler.sendAndCheck(generator.setTime(formattedTime))
    }

    fun addExciseCode(marking: JSONArray) {
        // Codes are sent in groups of at most ten, one command per group, so 25 codes produce
        // three commands of 10, 10 and 5 codes. Each code gets a two-digit zero-padded length
        // prefix, so "ABC" becomes "03ABC". leftPad does not truncate, so a code of 100 or more
        // characters gets a three-digit prefix.
        val chunked = marking.chunked(MAX_ACLD_CHUNK_SIZE)

        chunked.forEach {
            var code = ""
            it.forEach { marker ->
                val codeStr = marker.toString()
                val length = codeStr.length.toString()
                val fullLength = StringUtils.leftPad(length, 2, "0")
                code += (fullLength + codeStr)
            }
            handler.sendAndCheck(generator.addExciseCode(code))
        }
    }

    fun addBarcodes(barcodes: JSONArray) {

        barcodes.forEach {
            // Each barcode is sent as its own command, in array order.
            handler.sendAndCheck(generator.addBarcode(it.toString()))
        }
    }

    fun sellItem(item: UkrFiscalItem, id: Int) {
        handler.sendAndCheck(
            generator.sellItem(
                item.fullName, item.price, item.count,
                item.tax, id, item.discout, item.isWeightProduct
            )
        )
    }

    /**
     * Same arguments as sellItem, but the call also passes "FISC" in the list of reply codes given
     * to sendAndCheck.
     */
    fun returnItem(item: UkrFiscalItem, id: Int) {
        handler.sendAndCheck(
            generator.returnItem(
                item.fullName,
                item.price, item.count, item.tax,
                id, item.discout, item.isWeightProduct
            ), listOf("FISC")
        )
    }

    fun getSingleProduct(id: Int): MariaProduct? {
        var response = ""
        // An empty reply, "BADART" or a FiscalException all give null, which getDB reads as the
        // end of the product table. Other exceptions, including those from parsing a short reply,
        // still propagate.
        try {
            response = handler.sendAndGet(generator.getProduct(id))
            if (response.isEmpty() || response == "BADART") return null
        } catch (fe: FiscalException) {
            return null
        }
        // Fixed layout: four characters of id, 24 of name (trimmed), one flag where '0' means
        // true, then eight characters of price kept as text.
        val intId = response.substring(0..3)
        val name = response.substring(4..27).trim()
        val good = response.substring(28..28) == "0"
        val price = response.substring(29..36)
        return MariaProduct(intId, name, price, good)
    }

    fun getDB(from: Int = 1, to: Int = 65536): List<MariaProduct> {
        val products = mutableListOf<MariaProduct>()
        // Products are read one request at a time from `from` up to `to` - 1 and the loop stops at
        // the first null, so a gap in ids ends the scan. The defaults allow up to 65535 requests.
        for (index in from until to) {
            val singleProduct = getSingleProduct(index)
            singleProduct?.let { products.add(it) } ?: break
        }
        return products
    }

    private fun printPeriodic(dateFrom: Date, dateTo: Date, isFull: Boolean) {
        // Only the date part of each bound is sent, in yyyyMMdd form.
        val from = dateFormatter.format(dateFrom)
        val to = dateFormatter.format(dateTo)
        handler.sendAndCheck(generator.printPeriodic(from, to, isFull))
    }

    fun printPeriodicShort(dateFrom: Date, dateTo: Date) = printPeriodic(dateFrom, dateTo, false)

    fun printPeriodicFull(dateFrom: Date, dateTo: Date) = printPeriodic(dateFrom, dateTo, true)

    fun setProperDoubleTaxes(tax: Int) = handler.sendAndCheck(generator.setProperDoubleTaxes(tax))

    fun disableCRC() = handler.sendAndCheck(generator.disableCrcCheck())

    companion object {
        private const val DATE_FORMAT = "yyyyMMdd"
        private const val TIME_FORMAT = "HHmmss"
        private const val MAX_ACLD_CHUNK_SIZE = 10

        fun checkMaria(ip: String): NativeFiscalPrinter? {
            val maria = MariaDriver()
            // Uses the String overload of initSender rather than setDevice, and turns off CRC
            // checking before the first query.
            maria.handler.initSender(ip)
            try {
                if (!maria.connect()) {
                    Log.i("MARIA", "CANNOT CONNECT TO $ip")
                    return null
                }
                maria.disableCRC()
                val status = maria.getStatus()
                val serial = status.serialNumber
                val org = status.organization
                val portNum = MariaDataHandler.COMMUNICATION_PORT

                return NativeFiscalRegisteredPrinter(
                    "Мария", ip, "lan",
                    ip, portNum, "maria", serial, "", org, null
                )
            } finally {
                // Runs on every path, including a failed connect and an exception from getStatus;
                // such exceptions still propagate to the caller.
                maria.disconnect()
            }
        }
    }
}
