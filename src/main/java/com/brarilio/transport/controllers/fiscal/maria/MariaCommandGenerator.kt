/*
 * Builds framed text commands for a fiscal register. Each public method picks a command code and a
 * payload string and hands them to prepareCommand, which swaps a few letters, encodes the text
 * with MariaProtocol.charset and wraps the bytes in a start byte, a length byte and an end byte.
 * Money given as Double is turned into whole coins and left-padded to fixed widths with
 * toFixedZeroes. Item lines are built by prepareFiscItem from a split name, a tax mask drawn from
 * the shared taxes list and an id from toMariaId, so taxes must be filled before sellItem or
 * returnItem is called. The methods only return the frame and send nothing.
 */
package com.brarilio.transport.controllers.fiscal.maria

import com.brarilio.transport.controllers.fiscal.maria.data.MariaTax
import com.brarilio.transport.future.Payment
import com.brarilio.transport.future.controlling.FiscalException
import org.json.simple.JSONObject
import kotlin.math.abs
import kotlin.math.roundToLong

class MariaCommandGenerator {
    /**
     * Tax groups in register order. createTaxMask finds an item's group here by its position, so
     * the order matters, and an empty list makes every item fail with FiscalException.
     */
    var taxes = listOf<MariaTax>()

    /**
     * Replaces Ґ/ґ with Г/г and Cyrillic І/і with Latin I/i in the whole command and payload
     * before it is encoded.
     */
    private fun replaceSymbolsIn(string: String): String {
        return string.
        replace("Ґ", "Г").
        replace("ґ", "г").
        replace("І", "I").
        replace("і", "i")
    }

    private fun prepareCommand(command: String, data: String = ""): String {
        val bytes = replaceSymbolsIn(command + data).toByteArray(MariaProtocol.charset)
        // The length byte is the payload size plus one, e.g. 'CNAL' with no data gives 4 bytes and
        // a length byte of 5. toByte keeps only the low eight bits, so a payload of 255 bytes or
        // more wraps around.
        val settingsByte = bytes.size + 1

        // Frame: start byte, payload, length byte, end byte
        val result = byteArrayOf(0xFD.toByte()) + bytes + byteArrayOf(settingsByte.toByte(), 0xFE.toByte())

        // The framed bytes are decoded back into a String with the same charset, and
        // MariaDataHandler re-encodes it with that charset before sending.
        return String(result, MariaProtocol.charset)
    }

    fun fetchTaxes(): String {
        return prepareCommand("CNAL")
    }

    fun getStatus(): String {
        return prepareCommand("CONf")
    }

    fun addNonLine(line : String, isUpperPart : Boolean) : String {
        // The payload is '0' for the upper part or '1' for the lower part, then '00', then the
        // text. The І/і replacement is done again later by prepareCommand.
        return prepareCommand("TEXT", "${if (isUpperPart) "0" else "1"}00${line.replace("І", "I").replace("і", "i")}")
    }

    fun cancel() : String {
        return prepareCommand("CANC")
    }

    fun clear() : String {
        return prepareCommand("CTXT")
    }

    fun openReceipt(): String {
        return prepareCommand("PREP")
    }

    /**
     * Adds up the amounts of payments whose type exactly matches type and rounds the total once
     * into coins. Payments of any other type are left out of both the card and cash sums.
     */
    private fun sumPayments(payments: List<Payment>, type: String): Long {
        return toCoins(payments
            .filter { it.type == type }
            .sumOf { it.sum.toDouble() }
        )
    }

    /**
     * The payload is six 10-digit fields. A sale puts the total first and zeros second, and a
     * return does the reverse; then come card, two zero fields, then cash. E.g. a 12.50 cash sale
     * gives 0000001250, 0000000000, 0000000000, twenty zeros, 0000001250.
     */
    fun closeReceipt(isReturn: Boolean, payments: List<Payment>): String {
        val sumCard = sumPayments(payments, "card")
        val sumCash = sumPayments(payments, "cash")
        val totalSum = sumCash + sumCard

        val sum = StringBuilder()
        if (isReturn) {
            sum.append("0000000000")
        }
        sum.append(toFixedZeroes(totalSum, 10))
        if (!isReturn) {
            sum.append("0000000000")
        }
        sum.append(toFixedZeroes(sumCard, 10))
        sum.append("00000000000000000000") //ignore paymentTypeN
        sum.append(toFixedZeroes(sumCash, 10))

        return prepareCommand("COMP", sum.toString())
    }

    /**
     * Sends lowercase 'comp' with the total in the first 10-digit field for a sale or in the
     * second for a return. A '00' cash section and a '01' card section follow only when that
     * amount is positive, e.g. a 5.00 card return gives 0000000000, 0000000500, 01, 0000000500.
     */
    fun closeReceiptNew(isReturn: Boolean, payments: List<Payment>): String {
        val sumCard = sumPayments(payments, "card")
        val sumCash = sumPayments(payments, "cash")
        val totalSum = sumCash + sumCard

        val sum = StringBuilder()
        if (!isReturn) {
            sum.append(toFixedZeroes(totalSum, 10))
        } else {
            sum.append("0000000000")
        }

        if (isReturn) {
            sum.append(toFixedZeroes(totalSum, 10))
        } else {
            sum.append("0000000000")
        }

        if (sumCash > 0) {
            sum.append("00") //cash F04 section
            sum.append(toFixedZeroes(sumCash, 10))
        }

        if (sumCard > 0) {
            sum.append("01") //card F04 section
            sum.append(toFixedZeroes(sumCard, 10))
        }

        return prepareCommand("comp", sum.toString())
    }

    /**
     * Builds the payload from the JSON terminal data, with each value preceded by its length as
     * two digits. A missing key is printed as 'null', with length 04.
     */
    fun setSstData(sstData: JSONObject): String {
        // An operationType of '1' selects the first label. Any other value, including a missing
        // one, selects the second.
        val transactionType = if (sstData["operationType"].toString() == "1") "ПЛАТІЖ"
        else "ПОВЕРНЕННЯ"

        val data = "101" +
                getFieldLength(sstData["merchantId"]) + sstData["merchantId"].toString() +
                getFieldLength(sstData["terminalId"]) + sstData["terminalId"].toString() +
                getFieldLength(transactionType) + transactionType +
                getFieldLength(sstData["pan"]) + sstData["pan"].toString() +
                getFieldLength(sstData["authCode"]) + sstData["authCode"].toString() +
                getFieldLength(sstData["paymentSystemName"]) + sstData["paymentSystemName"].toString() +
                getFieldLength(sstData["rrn"]) + sstData["rrn"].toString() +
                "0000000000" + // trace
                sstData["signVerify"].toString() +
                sstData["signVerify"].toString()

        return prepareCommand("PSDt", data)
    }

    fun openNonFiscal(): String {
        return prepareCommand("DBEG", "A")
    }

    fun closeNonFiscal(): String {
        return prepareCommand("PRTX")
    }

    fun printX(): String {
        return prepareCommand("ZREP")
    }

    fun printZ(): String {
        return prepareCommand("NREP")
    }

    fun openCashDrawer(): String {
        return prepareCommand("KASS")
    }

    fun cashIncome(sum: Double): String {
        return prepareCommand("CAIO", "I${toFixedZeroes(toCoins(sum), 10)}");
    }

    fun cashOutcome(sum: Double): String {
        return prepareCommand("CAIO", "O${toFixedZeroes(toCoins(sum), 10)}");
    }

    fun registerCashier(cashierName: String, password: String): String {
        // An empty name is sent as one space, and a name of exactly 10 characters gets a trailing
        // space, e.g. 'ABCDEFGHIJ' becomes 'ABCDEFGHIJ '. Any other name is appended to the
        // password unchanged.
        val name: String = when {
            cashierName.isEmpty() -> " "
            cashierName.length == 10 -> "${cashierName} "
            else -> cashierName
        }

        return prepareCommand("UPAS", password + name)
    }

    fun getCurrentTime(): String {
        return prepareCommand("GETD")
    }

    fun setTime(cmdTime: String): String {
        return prepareCommand("CTIM", cmdTime)
    }

    /**
     * A name shorter than MAX_MAIN_PART_LEN is padded with spaces to that length and gets an empty
     * second part. A longer one is cut into its first MAX_MAIN_PART_LEN characters plus the rest
     * up to index 43, so characters past 43 are dropped.
     */
    private fun splitName(name: String): Pair<String, String> {
        return if (name.length < MariaProtocol.MAX_MAIN_PART_LEN) {
            val spaces = " ".repeat(MariaProtocol.MAX_MAIN_PART_LEN - name.length)
            Pair(name + spaces, "")
        } else {
            val part1 = name.substring(0 until MariaProtocol.MAX_MAIN_PART_LEN)
            val part2 = name.substring(MariaProtocol.MAX_MAIN_PART_LEN until name.length.coerceAtMost(43))
            Pair(part1, part2)
        }
    }

    /**
     * Multiplies by 100 and rounds to the nearest whole coin, e.g. 12.5 gives 1250. NaN makes
     * roundToLong throw.
     */
    private fun toCoins(value: Double): Long {
        return (value * 100).roundToLong()
    }

    /**
     * Left-pads with zeros to maxNum characters, e.g. 1250 at width 10 gives 0000001250. A value
     * longer than maxNum characters makes repeat throw IllegalArgumentException.
     */
    private fun toFixedZeroes(value: Long, maxNum: Int) : String {
        val string = value.toString()
        val zeroesNum = maxNum - string.length
        return "0".repeat(zeroesNum) + string
    }

    /**
     * Pads id to five digits and writes its first two digits as one hexadecimal number, e.g. 12345
     * gives 'c345' and 123 gives '0123'.
     */
    private fun toMariaId(id: Int): String {
        val pluId = toFixedZeroes(id.toLong(), 5)
        val firstBlock = pluId.substring(0 until 2).toByte().toString(16)
        return firstBlock + pluId.substring(2 until pluId.length)
    }

    /**
     * Returns one six-character slot per entry of taxes, with only the item's slot holding that
     * tax's string form. For matches at positions 5 and 6 it instead builds a fixed eight-slot
     * mask that fills two slots, 1 with 5 or 0 with 6.
     */
    private fun createTaxMask(tax: Int, name: String): String {
        val indexOfTax = taxes.indexOfFirst { it.group == tax }

        // The exception carries code 2 and the item name, so the missing group can be traced to
        // its product.
        if (indexOfTax == -1) {
            throw FiscalException(2, "Налог для товара '$name' не запрограммирован на РРО")
        }

        if (indexOfTax == 5) {
            val taxMask = StringBuilder("000000")
            taxMask.append(taxes[1])

            for (i in 0..2) {
                taxMask.append("000000")
            }

            taxMask.append(taxes[5])

            for (i in 0..1) {
                taxMask.append("000000")
            }

            return taxMask.toString()
        }

        if (indexOfTax == 6) {
            val taxMask = StringBuilder()
            taxMask.append(taxes[0])

            for (i in 0..4) {
                taxMask.append("000000")
            }

            taxMask.append(taxes[6])
            taxMask.append("000000")

            return taxMask.toString()
        }

        return taxes.mapIndexed { index, currentTax ->
            if (index == indexOfTax) currentTax.toString() else "000000"
        }.joinToString("")
    }

    /**
     * Item layout: name part 1, sum (9), unit price (9), quantity (5), quantity type, a fixed '0',
     * tax mask, id, discount sign, 13 spaces, discount (9), name part 2.
     */
    private fun prepareFiscItem(fullName: String, price: Double, count: Double, tax: Int, id: Int, discountSum: Double, isWeightProduct: Boolean): String {
        val (name1, name2) = splitName(fullName)
        val taxMask = createTaxMask(tax, fullName)
        val priceForItem = toCoins(price)
        val intCount :Long
        val sum : Long
        val quantityType: String

        // Weight goods are counted in thousandths, e.g. 1.25 at 40.00 gives price 4000, count 1250
        // and sum 4000*1250/1000 = 5000. Piece goods round the count to a whole number, so 2.6
        // becomes 3.
        if (isWeightProduct) {
            quantityType = "0"
            intCount = (1000 * count).roundToLong()
            sum = (priceForItem * intCount / 1000.0).roundToLong()
        } else {
            quantityType = "1"
            intCount = count.roundToLong()
            sum = priceForItem * intCount
        }

        // A positive discountSum is marked '+', and zero or negative is marked '-'. The amount
        // itself is sent without a sign, in coins.
        val priceSign = if (discountSum > 0) "+" else "-"
        val discount = toCoins(abs(discountSum))

        val item = StringBuilder()
        item.append(name1)
        item.append(toFixedZeroes(sum, 9))
        item.append(toFixedZeroes(priceForItem, 9))
        item.append(toFixedZeroes(intCount, 5))
        item.append(quantityType)
        item.append("0")
        item.append(taxMask)
        item.append(toMariaId(id))
        item.append(priceSign)
        item.append("             ")
        item.append(toFixedZeroes(discount, 9))
        item.append(name2)

        return "$item"
    }

    fun addExciseCode(str: String): String {
        return prepareCommand("ACLD", str)
    }

    fun addBarcode(str: String): String {
        return prepareCommand("TGCD", str)
    }

    fun sellItem(fullName: String, price: Double, count: Double, tax: Int, id: Int, discountSum: Double, isWeightProduct: Boolean): String {
        return prepareCommand("FISC", prepareFiscItem(fullName, price, count, tax, id, discountSum, isWeightProduct))
    }

    fun returnItem(fullName: String, price: Double, count: Double, tax: Int, id: Int, discountSum: Double, isWeightProduct: Boolean): String {
        return prepareCommand("BFIS", prepareFiscItem(fullName, price, count, tax, id, discountSum, isWeightProduct))
    }

    fun getProduct(id: Int): String {
        return prepareCommand("ARTD", toMariaId(id))
    }

    fun openCashShift(): String {
        return prepareCommand("nrep")
    }

    /**
     * Uses FIRP when full is true and IREP otherwise. from and to are joined with no separator and
     * passed through unchanged.
     */
    fun printPeriodic(from: String, to: String, full: Boolean): String {
        return prepareCommand(if (full) "FIRP" else "IREP", from + to)
    }

    /**
     * Sends one of two fixed two-letter payloads, chosen by whether tax equals 5.
     */
    fun setProperDoubleTaxes(tax: Int): String {
        return prepareCommand("NLPR", if (tax == 5) "ЕБ" else "ЖА")
    }

    fun disableCrcCheck(): String {
        return prepareCommand("CSIN", "0")
    }

    /**
     * Returns the length of the value's string form as a zero-padded number. With the default
     * width, any field of 100 characters or more makes toFixedZeroes throw.
     */
    private fun getFieldLength(field: Any?, maxNum: Int = 2): String {
        return toFixedZeroes(field.toString().length.toLong(), maxNum)
    }
}
