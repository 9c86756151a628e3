/*
 * Drives a fiscal printer through two-character ASCII command codes. Each public method builds its
 * payload with UnisystemCommandCreator and hands it, with a code, to UnisystemDataHandler. The
 * handler either checks the reply (sendAndCheck) or returns the raw reply bytes (sendAndGet),
 * which this class slices at fixed offsets into strings, numbers and dates. Callers must call
 * connect() before any command and disconnect() afterwards, as checkUnisystem does. Besides the
 * handler and creator the class keeps no state, so each method is one or more independent
 * requests.
 */
package com.brarilio.transport.controllers.fiscal.unisystem

import android.content.Context
import android.util.Log
import com.brarilio.transport.controllers.fiscal.NativeFiscalPrinter
import com.brarilio.transport.controllers.fiscal.NativeFiscalRegisteredPrinter
import com.brarilio.transport.controllers.fiscal.unisystem.db.UnisystemDbItem
import com.brarilio.transport.controllers.fiscal.unisystem.helping.UnisystemStatus
import com.brarilio.transport.controllers.fiscal.unisystem.helping.toInt
import com.brarilio.transport.future.toByteArray
import com.brarilio.transport.future.toInt
import org.json.simple.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Date

/**
 * The device JSON and the nullable context go straight to UnisystemDataHandler; checkUnisystem
 * passes a null context.
 */
class UnisystemDriver(device: JSONObject, context: Context?) {

    companion object {
        /**
         * X_REPORT, Z_REPORT and the private Z_JOURNAL all reach printReport as the report type
         * byte.
         */
        const val Z_REPORT = 1
        const val X_REPORT = 0
        /**
         * Compared with byte 6 of the clock reply to detect an unset clock.
         */
        private const val ZERO = (0x00).toByte()
        private const val Z_JOURNAL = 0x09

        private val PAY = byteArrayOf('O'.code.toByte(), '2'.code.toByte())
        private val CLOSE_RECEIPT = byteArrayOf('O'.code.toByte(), '8'.code.toByte())
        private val OPEN_RECEIPT = byteArrayOf('O'.code.toByte(), '8'.code.toByte())
        private val CASHFLOW = byteArrayOf('O'.code.toByte(), '6'.code.toByte())
        private val CUT = byteArrayOf('P'.code.toByte(), 'T'.code.toByte())
        private val GET_TOTAL = byteArrayOf('P'.code.toByte(), 'S'.code.toByte())
        private val PRINT_PERSONALIZATION_STATE = byteArrayOf('S'.code.toByte(), 'M'.code.toByte())
        private val ANNULMENT = byteArrayOf('O'.code.toByte(), '4'.code.toByte())
        private val OPEN_CASH_BOX = byteArrayOf('D'.code.toByte(), 'O'.code.toByte())
        private val WRITE_SETTING = byteArrayOf('0'.code.toByte(), '0'.code.toByte())
        private val SET_TIME = byteArrayOf('9'.code.toByte(), '0'.code.toByte())
        private val SET_DATE = byteArrayOf('9'.code.toByte(), '2'.code.toByte())
        private val GET_VALUE_OF_REAL_TIME_CLOCK = byteArrayOf('9'.code.toByte(), '1'.code.toByte())
        private val REGISTER_CASHIER = byteArrayOf('O'.code.toByte(), 'B'.code.toByte())
        private val PRINT_RECEIPT_COPY = byteArrayOf('O'.code.toByte(), 'F'.code.toByte())
        private val PRINT_TEXT = byteArrayOf('O'.code.toByte(), '5'.code.toByte())
        private val ADD_PRODUCT = byteArrayOf('3'.code.toByte(), '0'.code.toByte())
        private val ADD_EXCISE = byteArrayOf('E'.code.toByte(), '5'.code.toByte())
        private val SELL_PRODUCT = byteArrayOf('O'.code.toByte(), '1'.code.toByte())
        private val DISCOUNT_POSITION = byteArrayOf('O'.code.toByte(), '3'.code.toByte())
        private val GET_ID = byteArrayOf('V'.code.toByte(), '0'.code.toByte())
        private val RESET = byteArrayOf('O'.code.toByte(), 'A'.code.toByte())
        private val GET_STATUS = byteArrayOf('G'.code.toByte(), 'S'.code.toByte())
        private val GET_DB = byteArrayOf('5'.code.toByte(), '7'.code.toByte())
        private val GET_TABLE_DATA = byteArrayOf('0'.code.toByte(), '4'.code.toByte())
        private val GET_SETTINGS_TABLE_DATA = byteArrayOf('0'.code.toByte(), '1'.code.toByte())
        private val PRINT_REPORT = byteArrayOf('O'.code.toByte(), 'C'.code.toByte())

        /**
         * Probes a LAN address by connecting and reading name, serial and VATIN; the finally block
         * disconnects even when one of the reads throws, and a failed connect throws with the
         * address in the message.
         */
        fun checkUnisystem(ip: String): NativeFiscalPrinter {
            val jsonObject = JSONObject(
                mapOf(
                    "ip" to ip,
                    "connectionType" to "lan"
                )
            )

            val driver = UnisystemDriver(jsonObject, null)
            if (driver.connect()) {
                try {
                    // Keeps only the first word of the ID reply, e.g. "ABC 1.0" becomes "ABC"; a
                    // reply without a space is kept whole.
                    val name = driver.getName().substringBefore(" ")
                    val serial = driver.getSerial()
                    val orgVatin = driver.getOrgVatin()
                    return NativeFiscalRegisteredPrinter(
                        name,
                        ip,
                        "lan",
                        ip,
                        21700,
                        "unisystem",
                        serial,
                        orgVatin,
                        "",
                        null
                    )
                } finally {
                    driver.disconnect()
                }
            } else {
                throw Exception("UNISYSTEM - ERR CONNECT $ip")
            }
        }
    }

    private val device = UnisystemDataHandler(device, context)
    private val creator = UnisystemCommandCreator()
    /**
     * Reads table 1, value 9, skips a 9-byte prefix and keeps up to 12 ASCII characters; drop and
     * take shorten rather than throw on a short reply.
     */
    private fun getOrgVatin(): String {
        val data =
            device.sendAndGet(GET_TABLE_DATA, creator.readTableValue(1, 9)).drop(9).take(12)
                .toByteArray().toString(Charsets.US_ASCII)
        return data
    }

    fun getAdditionalLogs(): String {
        return device.lowLevelLogs
    }

    fun connect(): Boolean {
        return device.connect()
    }

    fun disconnect() {
        device.disconnect()
    }

    /**
     * The name is written with WRITE_SETTING only after the registration request has returned.
     */
    fun registerCashier(cashierName: String) {
        Log.d("MINI", "Sending reg cashier")
        device.sendAndCheck(REGISTER_CASHIER, creator.registerCashier())
        Log.d("MINI", "Sending set cashier $cashierName")
        device.sendAndCheck(WRITE_SETTING, creator.setCashierName(cashierName))
    }

    fun openReceipt(isReturnReceipt: Boolean) {
        Log.d("MINI", "Sending open receipt isRet=$isReturnReceipt")
        device.sendAndCheck(OPEN_RECEIPT, byteArrayOf(isReturnReceipt.toInt().toByte()))
    }

    fun addItem(
        id: Int,
        name: String,
        tax: Int,
        barcode: Long
    ) {
        Log.d("MINI", "Sending add $id $name $tax")
        device.sendAndCheck(
            ADD_PRODUCT,
            creator.addProduct(
                code = id,
                name = name,
                taxType = tax,
                barcode = barcode
            )
        )
    }

    fun addExciseCode(str: String) {
        Log.d("MINI", "Sending add excise code $str")
        device.sendAndCheck(ADD_EXCISE, creator.addExciseCode(str))
    }

    /**
     * The creator takes count before id, unlike this method's own parameter order.
     */
    @Throws(IOException::class)
    fun sellItem(id: Int, count: Double, price: Double) {
        Log.d("MINI", "Sending sell $id $count $price")
        device.sendAndCheck(SELL_PRODUCT, creator.sellProduct(count, id, price))
    }

    fun discount(amount: Float, discountType: Int = 0) {
        Log.d("MINI", "Sending discount $amount $discountType")
        device.sendAndCheck(DISCOUNT_POSITION, creator.discount(amount, discountType))
    }

    /**
     * Reuses the discount command with type 1, where plain discount calls send 0.
     */
    fun subtotalAdjustment(sub: Float) {
        Log.d("MINI", "Sending subtotal $sub")
        discount(sub, 1)
    }

    fun pay(payType: String, paySum: Double, sstData: JSONObject?) {
        Log.d("MINI", "Sending pay $payType $paySum")
        device.sendAndCheck(PAY, creator.pay(payType, paySum, sstData))
    }

    fun printReceiptCopy() {
        Log.d("MINI", "Sending print rec copy")
        // A null payload sends the bare command code with no data.
        device.sendAndCheck(PRINT_RECEIPT_COPY, null)
    }

    fun openCashBox() {
        Log.d("MINI", "Sending open cash box")
        device.sendAndCheck(OPEN_CASH_BOX, null)
    }

    /**
     * With split set, each line becomes its own PRINT_TEXT request carrying the same header and
     * footer flags, so "a\nb" sends two requests; empty text still sends one request with an empty
     * part, and a trailing newline adds an empty last part.
     */
    fun printText(text: String, split: Boolean = true, footer: Boolean = true, header: Boolean = true) {
        if (split) {
            for (part in text.split("\n")) {
                Log.d("MINI", "Sending print text")
                device.sendAndCheck(PRINT_TEXT, creator.formPrintRequest(part, header, footer))
            }
        } else {
            Log.d("MINI", "Sending print text")
            device.sendAndCheck(PRINT_TEXT, creator.formPrintRequest(text, header, footer))
        }
    }

    fun printCashFlow(sum: Double) {
        device.sendAndCheck(CASHFLOW, creator.cashIncomeOutcome(sum))
    }

    /**
     * Each report costs two round trips: the settings password is read first, and its raw reply
     * bytes are passed unchanged to the report payload.
     */
    private fun printReport(reportType: Int) {
        val password = readPassword()
        device.sendAndCheck(PRINT_REPORT, creator.printReport(reportType, password))
    }

    fun printXreport() {
        printReport(X_REPORT)
    }

    fun printZreport() {
        printReport(Z_REPORT)
    }

    fun printZjournal() {
        printReport(Z_JOURNAL)
    }

    /**
     * Uses the deprecated Date getters, which read the fields in the local time zone.
     */
    fun setTime(time: Date) {
        Log.d("MINI", "Sending set time")
        device.sendAndCheck(SET_TIME, creator.setTime(time.hours, time.minutes, time.seconds))
    }

    /**
     * The triple's components go to setDate in first, second, third order; their meaning is fixed
     * by the creator.
     */
    fun setDate(date: Triple<Int, Int, Int>) {
        Log.d("MINI", "Sending set date")
        device.sendAndCheck(SET_DATE, creator.setDate(date.first, date.second, date.third))
    }

    /**
     * Falls back to the phone's current time both when year byte 6 is zero and on any exception,
     * such as a reply too short to index, so callers cannot tell a device time from a fallback.
     */
    fun getValueOfRealTimeClock(): Date {
        return try {
            val answer = device.sendAndGet(GET_VALUE_OF_REAL_TIME_CLOCK)
            // The two year bytes arrive low byte first and are reversed for the big-endian
            // ByteBuffer; the year is shifted by 1900 and the month by 1 to fit Date's
            // constructor.
            if (answer[6] == ZERO) {
                Date()
            } else {
                // answer layout: sec, min, hour, day, month, year (2 bytes, little-endian)
                Date(
                    ByteBuffer.wrap(
                        answer.slice(5..6).toByteArray().reversedArray()
                    ).short - 1900,
                    answer[4] - 1,
                    answer[3].toInt(),
                    answer[2].toInt(),
                    answer[1].toInt(),
                    answer[0].toInt()
                )
            }
        } catch (e: Exception) {
            Date()
        }
    }

    /**
     * The whole ID reply is decoded as ASCII with no trimming.
     */
    fun getName(): String {
        return device.sendAndGet(GET_ID, null).toString(Charsets.US_ASCII)
    }

    /**
     * Reads table 0, value 1; slice 10..19 is inclusive, giving 10 characters, and throws if the
     * reply is shorter than 20 bytes.
     */
    fun getSerial(): String {
        val value = device.sendAndGet(GET_TABLE_DATA, creator.readTableValue(0, 1))
        return value.slice(10..19)
            .toByteArray()
            .toString(Charsets.US_ASCII)
    }

    /**
     * Request payload 0x01 selects the status block. Two-byte fields are little-endian, reversed
     * and padded with two zero bytes into a 4-byte int, so bytes 0x01,0x02 give 0x0201 = 513. The
     * document number is bytes 6 to 9 read the same way as a signed int.
     */
    fun getStatus(): UnisystemStatus {
        val value = device.sendAndGet(GET_STATUS, byteArrayOf(0x01))
        val warnings =
            ByteBuffer.wrap(byteArrayOf(0, 0) + value.copyOfRange(30, 32).reversedArray()).int
        val errors =
            ByteBuffer.wrap(byteArrayOf(0, 0) + value.copyOfRange(32, 34).reversedArray()).int
        val documentNumber = ByteBuffer.wrap(value.copyOfRange(6, 10).reversedArray()).int
        return UnisystemStatus(documentNumber, warnings, errors)
    }

    /**
     * Passes suppressError = true, like cut.
     */
    fun annulate() {
        device.sendAndCheck(ANNULMENT, null, suppressError = true)
    }

    /**
     * A 70-byte record holds a 4-byte id, a flags byte of which only the low three bits are kept,
     * and a 48-byte name field at offsets 18 to 65; the remaining bytes are not read.
     */
    private fun parseUnisystemDbItem(data: ByteArray): UnisystemDbItem {
        val id = data.copyOfRange(0, 4).toInt(true)
        val flags = (data[4].toInt() and 0x07).toByte()
        val nameBytes = data.copyOfRange(18, 66)

        // The name ends at the first zero byte, or fills all 48 bytes when none is present, and is
        // decoded as CP1251.
        val nameLength = nameBytes.indexOf(0).takeIf { it != -1 } ?: 48
        val charset = Charset.forName("CP1251")
        val name = String(nameBytes, 0, nameLength, charset)

        return UnisystemDbItem(id, flags, name)
    }

    private fun getDataOfOneDbItem(id: Int): ByteArray {
        // The same encoded id is sent twice back to back.
        val data = byteArrayOf(*id.toByteArray(true), *id.toByteArray(true))
        Log.d("MINI",  "Sending get db $id")
        return device.sendAndGet(GET_DB, data)
    }

    /**
     * Sends one request per id from start to end inclusive and stops at the first empty reply, so
     * an empty first reply yields an empty list. With the defaults that is up to 65536 requests.
     */
    fun getDB(start: Int = 1, end: Int = 0x10000): List<UnisystemDbItem> {
        val outputStream = ByteArrayOutputStream()
        for (id in start..end) {
            val dataOfOneDbItem = getDataOfOneDbItem(id)
            if (dataOfOneDbItem.isEmpty()) {
                break
            }

            outputStream.write(dataOfOneDbItem)
        }
        // Replies are joined before splitting, so records are cut by position in the combined
        // stream rather than per reply.
        val fullData = outputStream.toByteArray()

        // each database record is 70 bytes long
        return fullData.toList().chunked(0x46) {
            it.toByteArray()
        }.map {
            parseUnisystemDbItem(it)
        }
    }

    /**
     * Returns the whole reply from settings table 5, value 0, with no slicing.
     */
    private fun readPassword(): ByteArray {
        return device.sendAndGet(GET_SETTINGS_TABLE_DATA, creator.readTableValue(5, 0))
    }

    /**
     * Uses the same PRINT_REPORT code as printReport but reads no password first; the last
     * argument picks short (false) or full (true).
     */
    fun printPeriodicShort(dateFrom: Date, dateTo: Date) {
        device.sendAndCheck(PRINT_REPORT, creator.printPeriodic(dateFrom, dateTo, false))
    }

    fun printPeriodicFull(dateFrom: Date, dateTo: Date) {
        device.sendAndCheck(PRINT_REPORT, creator.printPeriodic(dateFrom, dateTo, true))
    }

    fun cut() {
        device.sendAndCheck(CUT, null, suppressError = true)
    }
}
