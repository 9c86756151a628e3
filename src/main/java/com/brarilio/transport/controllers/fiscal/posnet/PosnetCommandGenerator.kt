/*
 * Builds the byte frames sent to a Posnet fiscal printer. Each public method picks a command code
 * from PosnetProtocol and a list of key/value parameters, and passes them to buildCommand, which
 * adds the framing bytes and a hex checksum. Money is sent as whole hundredths through money().
 * The class holds no state, so its methods can be called in any order. The order of a transaction
 * (init, lines, payments, end) is kept by the caller.
 */
package com.brarilio.transport.controllers.fiscal.posnet

import com.brarilio.helpers.BytesUtils
import com.brarilio.transport.future.Payment
import com.brarilio.transport.future.controlling.FiscalException
import java.nio.charset.Charset
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

class PosnetCommandGenerator {

    companion object {
        private const val STX: Byte = 0x02
        private const val TAB: Byte = 0x09
        private const val LF: Byte = 0x0A
        private const val ETX: Byte = 0x03
    }

    /**
     * Scales by 100 in double precision and rounds to the nearest integer, so 12.5f gives 1250 and
     * -3.2f gives -320.
     */
    private fun money(sum: Float): Int {
        return (sum * 100.0).roundToInt()
    }

    /**
     * The checksum is formatted as uppercase hex with at least two digits and returned as ASCII
     * bytes, ready to be appended after the '#' marker.
     */
    private fun calculateCRC(data: ByteArray): ByteArray {
        return String.format(Locale.US, "%02X", BytesUtils.crcCCITT161251(data)).toByteArray()
    }

    /**
     * '№' has no CP1250 byte, so it is swapped for '#' first. Any exception during the charset
     * lookup or encoding gives null, which buildCommand turns into a FiscalException.
     */
    private fun processString(text: String): ByteArray? {
        return try {
            val textToPrint = text.replace("№", "#")
            textToPrint.toByteArray(Charset.forName("CP1250"))
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Example: command bytes "abc" with param ("ln", "3") yield STX abc TAB ln3 TAB # checksum
     * ETX. Keys go through the default toByteArray, and values are CP1250. With null params only
     * the command and one TAB are framed.
     */
    private fun buildCommand(cmd: ByteArray, params: List<PosnetParam>? = null): ByteArray {
        var command = cmd + TAB
        params?.forEach { param ->
            val augend = processString(param.value) ?: throw FiscalException(88, "Cannot encode value: ${param.value}")
            val addend = param.key.toByteArray()
            command = command
                    .plus(addend)
                    .plus(augend)
                    .plus(TAB)
        }

        // The checksum covers only the command, its parameters and their tabs, not STX, '#' or
        // ETX.
        return (byteArrayOf(STX) + command.plus('#'.toByte())
                .plus(calculateCRC(command))
                .plus(ETX))
    }

    fun getTransactionStatus() = buildCommand(PosnetProtocol.GET_TRANSACTION_STATUS)

    /**
     * открыть ящик
     * */
    fun openCashDrawer() = buildCommand(PosnetProtocol.OPEN_CASH_DRAWER)

    fun feedPaper(len: Int) = buildCommand(PosnetProtocol.FEED_PAPER, listOf(PosnetParam("ln", len.toString())))

    fun cancelReceipt() = buildCommand(PosnetProtocol.CANCEL_RECEIPT)

    /**
     * The amount is always sent unsigned in hundredths, and the direction goes in wp: -15.5 gives
     * kw 1550, wp 0. A zero sum also gets wp 0.
     */
    fun cashflow(sum: Float): ByteArray {
        val moneyValue = money(sum)
        return buildCommand(PosnetProtocol.CASHFLOW, listOf(
                PosnetParam("kw", abs(moneyValue).toString()),
                PosnetParam("wp", if (sum > 0) "1" else "0")
        ))
    }

    /**
     * A null date sends the command with no parameters.
     */
    fun dailyReport(date: String?): ByteArray = buildCommand(PosnetProtocol.DAILY_REPORT, date?.let {
        listOf(PosnetParam("da", it))
    })

    fun periodicReportByDate(startDate: String, endDate: String): ByteArray = buildCommand(PosnetProtocol.PERIODIC_REPORT_BY_DATE, listOf(
            PosnetParam("fd", startDate),
            PosnetParam("td", endDate)
    ))

    fun transactionInit() = buildCommand(PosnetProtocol.TRANSACTION_INIT, listOf(
            PosnetParam("bm", "0"),
    ))

    /**
     * The price goes out in hundredths, the count as its toString text.
     */
    fun transactionLine(item: PosnetFiscalItem): ByteArray {
        val params = mutableListOf(
                PosnetParam("na", item.name),
                PosnetParam("vt", item.tax.toString()),
                PosnetParam("pr", money(item.price).toString()),
                PosnetParam("il", item.count.toString())
        )
        // A zero discount adds no rd/rw fields. Otherwise the sign goes to rd and the magnitude to
        // rw: -2.0 gives rd 1, rw 200.
        if (item.discount != 0f) {
            val moneyValue = money(item.discount)
            params.add(PosnetParam("rd", if (moneyValue < 0) "1" else "0"))
            params.add(PosnetParam("rw", abs(moneyValue).toString()))
        }
        return buildCommand(PosnetProtocol.TRANSACTION_LINE, params)
    }

    /**
     * The !! throws if payment.type has no entry in payTypes.
     */
    fun transactionPayment(payment: Payment): ByteArray = buildCommand(PosnetProtocol.TRANSACTION_PAYMENT, listOf(
            PosnetParam("ty", PosnetProtocol.payTypes[payment.type]!!),
            PosnetParam("wa", money(payment.sum).toString())
    ))

    /**
     * total and to are already integer hundredths and are sent unchanged.
     */
    fun transactionEnd(total: Int, to: Int): ByteArray = buildCommand(PosnetProtocol.TRANSACTION_END, listOf(
            PosnetParam("fe", "1"),
            PosnetParam("fp", total.toString()),
            PosnetParam("to", to.toString())
    ))

    /**
     * Unlike cashflow, the sign of amount is kept in kw.
     */
    fun fiscalReturn(amount: Float): ByteArray = buildCommand(PosnetProtocol.FISCAL_RETURN, listOf(PosnetParam("kw", money(amount).toString())))

    fun duplicateReceipt(): ByteArray = buildCommand(PosnetProtocol.DUPLICATE_RECEIPT, listOf(PosnetParam("bn", "1")))

    fun nonFiscalStart(): ByteArray = buildCommand(PosnetProtocol.NON_FISCAL_START, listOf(
            PosnetParam("fn", "200"),
            PosnetParam("fh", "84")
    ))

    fun nonFiscalLine(text: String): ByteArray = buildCommand(PosnetProtocol.NON_FISCAL_LINE, listOf(
            PosnetParam("fn", "200"),
            PosnetParam("s1", text),
            PosnetParam("fl", "711")
    ))

    fun nonFiscalEnd(): ByteArray = buildCommand(PosnetProtocol.NON_FISCAL_END, listOf(
            PosnetParam("fn", "200")
    ))

    fun startInvoiceDocument(invoice: PosnetInvoice): ByteArray = buildCommand(PosnetProtocol.START_INVOICE_DOCUMENT, listOf(
            PosnetParam("nb", invoice.invoiceNumber),
            PosnetParam("na", invoice.recepient),
            PosnetParam("ni", invoice.nip),
            PosnetParam("pd", invoice.payDay),
            PosnetParam("pt", invoice.payType)
    ))

    /**
     * Reuses the TRANSACTION_END command code, but with only the "to" field.
     */
    fun closeInvoiceDocument(totalPayed: Int): ByteArray = buildCommand(PosnetProtocol.TRANSACTION_END, listOf(
            PosnetParam("to", totalPayed.toString())
    ))

    fun addNipToTransaction(nip: String): ByteArray = buildCommand(PosnetProtocol.ADD_NIP_TO_TRANSACTION, listOf(
            PosnetParam("ni", nip)
    ))

    fun readGeneralStatus(): ByteArray = buildCommand(PosnetProtocol.READ_GENERAL_STATS)

    fun readRealTimeClockData() = buildCommand(PosnetProtocol.READ_REAL_TIME_CLOCK)

}
