/*
 * Builds the byte payloads for fiscal printer commands: product records, cash in and out,
 * receipts, sales, discounts, payments, settings writes, reports and date and time. Each public
 * method returns a standalone ByteArray and keeps no state, so callers can build commands in any
 * order. Multi-byte numbers go through numberToByteArray with a fixed width, text goes through
 * cp1251, and money is scaled to hundredths (quantities to thousandths) before rounding. Report
 * commands join a type byte, a password and a range section that depends on the type, chosen in
 * buildPrintReportData.
 */
package com.brarilio.transport.controllers.fiscal.unisystem

import com.brarilio.transport.controllers.fiscal.unisystem.helping.SYSTEM_PASSWORD
import com.brarilio.transport.controllers.fiscal.unisystem.helping.UnisystemByteArrayFuncs
import com.brarilio.transport.controllers.fiscal.unisystem.helping.payTerminalFields
import com.brarilio.transport.controllers.fiscal.unisystem.helping.settingsList
import com.brarilio.transport.controllers.fiscal.unisystem.helping.toInt
import com.brarilio.transport.future.toByteArray

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Date

import kotlin.math.abs
import kotlin.math.roundToLong

import org.json.simple.JSONObject

class UnisystemCommandCreator : UnisystemByteArrayFuncs() {
    fun addProduct(
        name: String, code: Int, department: Int = 0, price: Int = 0, barcode: Long = 0L,
        quantity: Int = 0, taxType: Int, isWeightProduct: Boolean = true,
        disableSale: Boolean = false, disableCount: Boolean = false, singleSaleAllowed: Boolean = true
    ): ByteArray {
        // taxType fills the low bits and the flags take bits 3 to 6, so taxType must stay below 8
        // to keep clear of bit 3; e.g. taxType 2 with the default flags gives 2 or 8 or 64 = 74.
        val settings = (taxType or
                (toInt(isWeightProduct) shl 3) or
                (toInt(disableSale) shl 4) or
                (toInt(disableCount) shl 5) or
                (toInt(singleSaleAllowed) shl 6)).toByte()
        // Field order is code (4), settings (1), department (1), price (4), barcode (8), name
        // (48), quantity (4); price is whole units times 100, so 15 becomes 1500.
        return byteArrayOf() +
            numberToByteArray(code, 4) +
            settings +
            department.toByte() +
            numberToByteArray(price * 100, 4) +
            numberToByteArray(barcode, 8) +
            ljust(cp1251(name), 48) +
            numberToByteArray(quantity, 4)
    }

    fun cashIncomeOutcome(
        operSum: Double, useStrCommand: Boolean = false, commentLen: Int = 0,
        com: String = "", desc: String = ""
    ): ByteArray {
        // Comment length codes 0 to 3 map to widths 0, 56, 112 and 224; any other code makes the
        // !! throw.
        val comLenToBytes = {
                commentLen: Int, com: String ->
            val lengthToValue = hashMapOf(0 to 0, 1 to 56, 2 to 112, 3 to 224)[commentLen]!!
            ljust(cp1251(com), lengthToValue)
        }

        val sign = if (operSum < 0) 1 else 0
        var strCom = desc.toByteArray()
        var longCom = com.toByteArray()
        // Bit 7 is the sign, bits 5 and 6 the comment length code, bit 4 the short-description
        // flag; e.g. operSum -10.5 with useStrCommand and commentLen 1 gives 128 or 32 or 16 =
        // 176.
        val commandByte = (sign shl 7) or (toInt(useStrCommand) shl 4) or (commentLen shl 5)

        if (useStrCommand) strCom = ljust(cp1251(desc), 19)
        if (commentLen != 0) longCom = comLenToBytes(commentLen, com)

        // The 6 bytes are the command byte plus the 5-byte sum; both text parts are sized after
        // any padding above.
        val buff = ByteBuffer.allocate(6 + longCom.size + strCom.size)
        buff.put(commandByte.toByte())
        // The sign is already in the command byte, so only the magnitude in hundredths is sent:
        // -10.5 becomes 1050.
        buff.put(numberToByteArray((Math.abs(operSum) * 100).roundToLong(), 5))
        if (desc.isNotEmpty()) buff.put(strCom)
        if (com.isNotEmpty()) buff.put(longCom)

        return buff.array()
    }

    fun formPrintRequest(
        text: String, printHeader: Boolean = true, printFooter: Boolean = true
    ): ByteArray {
        // Bit 4 is the header, bit 2 the footer, and bit 7 is always set, so the defaults give 16
        // or 4 or 128 = 148.
        val settings = (toInt(printHeader) shl 4) or
                (toInt(printFooter) shl 2) or
                (toInt(true) shl 7)
        val data = cp1251(text)
        // The first byte holds the encoded text length, so it is limited to one byte.
        return byteArrayOf(data.size.toByte(), settings.toByte()) + data
    }

    /**
     * One byte: 1 for a return receipt, 0 otherwise.
     */
    fun openReceipt(isReturnReceipt: Boolean = false): ByteArray =
        byteArrayOf(toInt(isReturnReceipt).toByte())

    /**
     * The length byte counts characters of str and is followed by a zero byte before the encoded
     * text.
     */
    fun addExciseCode( str: String ): ByteArray =
        byteArrayOf(str.length.toByte(), 0) + cp1251(str)

    @Throws(IOException::class)
    fun sellProduct( count: Double, code: Int, price: Double ): ByteArray {
        // Quantity goes in thousandths (1.5 becomes 1500) and price in hundredths (12.34 becomes
        // 1234).
        val countBytes = numberToByteArray(
            (count * 1000).roundToLong(), 4
        )
        val codeBytes = numberToByteArray(code, 4)
        val sumBytes = numberToByteArray(
            (price * 100).roundToLong(), 4
        )

        val ostream = ByteArrayOutputStream(
            1 + countBytes.size + codeBytes.size + sumBytes.size
        )
        // The leading 0x04 comes before count, code and sum, giving 13 bytes in all.
        ostream.write(0x04)
        ostream.write(countBytes)
        ostream.write(codeBytes)
        ostream.write(sumBytes)
        return ostream.toByteArray()
    }

    /**
     * One byte with the number of lines to advance, 3 by default.
     */
    fun rollPaper(numberStroke: Int = 3) =
        byteArrayOf(numberStroke.toByte())

    /**
     * Looks up the table in settingsList and throws if none matches, then writes table and row
     * through convertToByte followed by the value at exactly the setting's size.
     */
    private fun writeSettings( tableNum: Int, row: Int, text: String ): ByteArray {
        val body = Charset.forName("Cp1251").encode(text).array()

        val settingFields = settingsList.firstOrNull { it.number == tableNum } ?:
            throw Exception("No suitable setting")
        // the value is cut or zero-padded to the setting's fixed size
        var bodyToRet = body.take(settingFields.size).toByteArray()
        if (bodyToRet.size < settingFields.size)
            bodyToRet += ByteArray(settingFields.size - bodyToRet.size)

        // 8 bytes are reserved for the table and row parts ahead of the body.
        val ret = ByteBuffer.allocate(8 + bodyToRet.size)
        ret.put(convertToByte(tableNum).toByteArray())
        ret.put(convertToByte(row).toByteArray())
        ret.put(bodyToRet)
        return ret.array()
    }

    fun setCashierName(name: String, tableNameNumber: Int = 3, rowNumber: Int = 0): ByteArray =
        writeSettings(tableNameNumber, rowNumber, name)

    /**
     * Day and month take one byte each and the year two bytes, in that order.
     */
    fun setDate(day: Int, month: Int, year: Int): ByteArray =
        arrayListOf<Byte>().apply{
            add(day.toByte())
            add(month.toByte())
            addAll(numberToByteArray(year, 2).toTypedArray())
        }.toByteArray()

    /**
     * The cashier number byte comes first, then the password through convertToByte.
     */
    fun registerCashier( cashierNumber: Int = 1, password: Int = 0 ): ByteArray =
        byteArrayOf(cashierNumber.toByte()) + convertToByte(password)

    /**
     * Bit 7 marks a negative amount and discountType is shifted into bit 6; e.g. amount -2.5 with
     * type 1 gives a settings byte of 192 and a sum of 250.
     */
    fun discount(amount: Float, discountType: Int = 0): ByteArray {
        val settings = (discountType shl 6) or
                ((if (amount < 0) 1 else 0) shl 7)
        val prepareSettings = numberToByteArray(settings, 1)
        val sumBytes = numberToByteArray((abs(amount)*100).roundToLong(), 5)

        val buff = ByteBuffer.allocate(prepareSettings.size + sumBytes.size)
        buff.put(prepareSettings)
        buff.put(sumBytes)
        return buff.array()
    }

    fun pay(payType: String, paySum: Double, sstData: JSONObject?): ByteArray {
        // payType must be one of these three keys, otherwise the !! below throws.
        val paymentType = hashMapOf(
            "cash" to 0x00, "cheque" to 0x01, "card" to 0x02
        )
        val sumBytes = numberToByteArray(
            (paySum * 100).roundToLong(), 5
        )
        // The flag is 1 only when sstData is present and not empty, and it is set in both bits 6
        // and 7; e.g. card with data gives 2 or 64 or 128 = 194.
        val extSstData = toInt(true xor (sstData == null || sstData.isNullOrEmpty()))
        val paySettings = byteArrayOf(
            (paymentType[payType]!! or (extSstData shl 6) or (extSstData shl 7)).toByte()
        )

        val ostream = ByteArrayOutputStream(1 + sumBytes.size)

        ostream.write(paySettings)
        ostream.write(sumBytes)

        // доп данные
        if (sstData != null)
            // Terminal fields go into the same stream after the sum; the returned array is not
            // needed because the stream already holds the data.
            appendPayTerminalData(ostream, sstData)

        return ostream.toByteArray()
    }

    /**
     * Writes each payTerminalFields entry as a tag byte (its 1-based index, with bit 7 set unless
     * it is the last entry of the list), then a length byte, then the data; e.g. the third of
     * several entries gets tag 128 or 3 = 131. The continuation bit follows list position, not
     * whether later entries are actually written.
     */
    @Throws(IOException::class)
    private fun appendPayTerminalData(buffer: ByteArrayOutputStream, sstData: JSONObject): ByteArray {
        payTerminalFields.forEachIndexed {
            number, field ->
            val index = number + 1
            var value = sstData[field.name]
            if (field.name == "operationType")
                // An operationType of 1 becomes the first label and any other value the second, so
                // this field is always sent as text.
                value = if (value.toString().toInt() == 1) "ПЛАТІЖ" else "ПОВЕРНЕННЯ"

            // формируем данные
            val prepValue = when(field.type) {
                // Numeric fields are parsed from the value's string form into field.length bytes;
                // other fields are written only when the value is a String.
                0 -> numberToByteArray(value!!.toString().toLong(), field.length)
                else -> (value as? String)?.let { cp1251(it) }
            }

            // пушим данные в стрим
            if (prepValue != null) {
                // the high bit marks that more fields follow
                buffer.write(byteArrayOf((((if (payTerminalFields.lastIndex == number) 0 else 1) shl 7) or index).toByte()))
                buffer.write(byteArrayOf(prepValue.size.toByte()))
                buffer.write(prepValue)
            }
        }

        return buffer.toByteArray()
    }

    fun readTableValue(tableNum: Int, rowNumber: Int): ByteArray {
        return (convertToByte(tableNum) + convertToByte(rowNumber)).toByteArray()
    }

    /**
     * Picks the range section by report type: 10 to 13 product codes, 14, 20 and 23 receipt
     * numbers, 16 and 17 dates, 18 and 19 numbers, 22 shift numbers. Each pair is two 4-byte
     * values except the dates, which go through convertToByte; other types give an empty array.
     */
    private fun buildPrintReportData(
        type: Int,
        startProductCode: Int = 0, endProductCode: Int = 0,
        startReceiptNum: Int = 0, endReceiptNum: Int = 0,
        startDate: Short = 0, endDate: Short = 0,
        startNum: Int = 0, endNum: Int = 0,
        startShiftNum: Int = 0, endShiftNum: Int = 0
    ): ByteArray {
        return when {
            type in 10..13 -> {
                byteArrayOf() +
                numberToByteArray(startProductCode, 4) +
                numberToByteArray(endProductCode, 4)
            }
            type == 14 || type == 20 || type == 23 -> {
                byteArrayOf() +
                numberToByteArray(startReceiptNum, 4) +
                numberToByteArray(endReceiptNum, 4)
            }
            type == 16 || type == 17 -> {
                convertToByte(startDate) +
                        convertToByte(endDate)
            }
            type == 18 || type == 19 -> {
                byteArrayOf() +
                        numberToByteArray(startNum, 4) +
                        numberToByteArray(endNum, 4)
            }
            type == 22 -> {
                byteArrayOf() +
                        numberToByteArray(startShiftNum, 4) +
                        numberToByteArray(endShiftNum, 4)
            }
            else -> ByteArray(0)
        }
    }

    // number of days since 2000, counting every month as 31 days
    private fun calcMiniDate(date: Date): Short =
        ((((( date.year + 1900 - 2000 ) * 12 + date.month)
                * 31 + date.date)-1).toShort())

    /**
     * Type 16 is the full form and 17 the short one; the password comes before the two dates. With
     * a year offset of 1, month index 0 and day 1, calcMiniDate gives (12 + 0) * 31 + 1 - 1 = 372.
     */
    fun printPeriodic(from: Date, to: Date, full: Boolean): ByteArray {
        val type = if (full) 16 else 17
        val fromDate = calcMiniDate(from)
        val toDate = calcMiniDate(to)

        return byteArrayOf(type.toByte()) +
                numberToByteArray(SYSTEM_PASSWORD, 4) +
                buildPrintReportData(type, startDate = fromDate, endDate = toDate)
    }

    /**
     * Unlike printPeriodic, the password goes after the range data, and the range values are all
     * left at zero.
     */
    fun printReport(type: Int, password: ByteArray): ByteArray =
        byteArrayOf(type.toByte()) +
                buildPrintReportData(type) +
                password

    /**
     * Bytes go in the order seconds, minutes, hour, the reverse of the parameter order.
     */
    fun setTime(hour: Int, minutes: Int, seconds: Int): ByteArray =
        byteArrayOf(seconds.toByte(), minutes.toByte(), hour.toByte())
}
