/*
 * Runs whole printer operations by building frames with PosnetCommandGenerator and sending them
 * through PosnetDataHandler. Callers call initHandler, then connect, then any operations, then
 * disconnect. checkPosnet runs that sequence itself to probe a LAN address and return its serial.
 * Receipts and invoices total their items locally in hundredths and send the totals with the
 * closing frame. The X and Z reports use the date read from the printer's clock.
 */
package com.brarilio.transport.controllers.fiscal.posnet

import com.brarilio.transport.controllers.fiscal.NativeFiscalPrinter
import com.brarilio.transport.future.Payment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import org.json.simple.JSONObject

private const val REPORT_DATE_FORMAT = "yyyy-MM-dd"

class PosnetDriver {

    companion object {
        /**
         * Used only when the clock reply has no "da" field.
         */
        private val formatter = SimpleDateFormat(REPORT_DATE_FORMAT, Locale.US)

        /**
         * A failed connect throws before the try, so disconnect runs only once connect has
         * succeeded, and then even if reading the status throws.
         */
        fun checkPosnet(ip: String): NativeFiscalPrinter {
            val device = JSONObject(mapOf(
                "ip" to ip,
                "connectionType" to "lan"
            ))
            val driver = PosnetDriver().apply {
                initHandler(device)
                if (!connect()) {
                    throw Exception("POSNET - ERR CONNECT $ip")
                }
            }
            try {
                val status = driver.readGeneralStatus()
                return NativeFiscalPrinter(
                    "Posnet", ip,
                    "lan",
                    ip, PosnetDataHandler.PORT, "posnet",
                    status.serial
                )

            } finally {
                driver.disconnect()
            }
        }
    }

    private val generator = PosnetCommandGenerator()
    private val handler = PosnetDataHandler()

    private fun getCurrentDate(): String {
        val stats = handler.read(generator.readRealTimeClockData())
        // Falls back to the local date when the printer omits "da".
        return stats["da"] ?: formatter.format(Date())
    }

    fun initHandler(device: JSONObject) {
        handler.initSender(device)
    }

    fun connect(): Boolean {
        return handler.connect()
    }

    fun disconnect() {
        handler.disconnect()
    }

    fun printXreport() {
        // Keeps the text before the first ';'. Passing the same date as start and end limits the
        // report to that day.
        val currentDate = getCurrentDate().split(";")[0]
        handler.send(generator.periodicReportByDate(currentDate, currentDate))
    }

    fun printZreport() {
        val currentDate = getCurrentDate().split(";")[0]
        handler.send(generator.dailyReport(currentDate))
    }

    fun printNonFiscalReceipt(text: String) {
        handler.apply {
            send(generator.nonFiscalStart())
            // Each line goes as its own frame and is checked. An error stops the loop, so
            // nonFiscalEnd is not sent.
            text.split("\n").forEach {
                send(generator.nonFiscalLine(it))
            }
            send(generator.nonFiscalEnd())
        }
    }

    private fun getCoins(value: Float) = (value * 100).roundToInt()

    /**
     * Whole counts use precision 1. Fractional counts use 1000, so the count becomes thousandths.
     * Price 2.50, count 1.5 and discount -0.50 give 250 * 1500 / 1000 = 375, and 375 - 50 = 325.
     * Price 3.99 and count 2 give 798.
     */
    private fun calcItemPayment(item: PosnetFiscalItem): Int {
        val precision = if (item.count * 100 % 100 == 0f) 1 else 1000
        val count = (item.count * precision).roundToInt()

        val itemSummWithoutDiscount = getCoins(item.price) * count / precision.toFloat()
        val totalToPay = itemSummWithoutDiscount.roundToInt() + getCoins(item.discount)
        return totalToPay
    }

    fun printFiscalReceipt(items: List<PosnetFiscalItem>, payments: List<Payment>, nip: String?) {
        handler.apply {
            send(generator.transactionInit())
            if (nip != null) {
                send(generator.addNipToTransaction(nip))
            }
            // total sums the payments in hundredths, and totalToPay sums the items through
            // calcItemPayment. Both go to transactionEnd in that order.
            var total = 0
            var totalToPay = 0
            items.forEach {
                totalToPay += calcItemPayment(it)
                send(generator.transactionLine(it))
            }

            payments.forEach {
                total += getCoins(it.sum)
                send(generator.transactionPayment(it))
            }
            send(generator.transactionEnd(total, totalToPay))
        }
    }

    fun printReturnReceipt(total: Float) {
        handler.send(generator.fiscalReturn(total))
    }

    fun cashflow(sum: Float) {
        handler.send(generator.cashflow(sum))
    }

    fun openCashDrawer() {
        handler.send(generator.openCashDrawer())
    }

    fun cancelReceipt() {
        handler.send(generator.cancelReceipt())
    }


    fun printInvoice(invoice: PosnetInvoice, items: List<PosnetFiscalItem>){
        handler.apply {
            send(generator.startInvoiceDocument(invoice))
            var total = 0
            items.forEach {
                // The invoice is closed with the sum of its items only, since no payment frames
                // are sent.
                total += calcItemPayment(it)
                send(generator.transactionLine(it))
            }
            send(generator.closeInvoiceDocument(total))
        }
    }

    fun customByteArray(bytes: Array<ByteArray>) {
        // Frames are sent unchanged, and the first error reply stops the rest.
        bytes.forEach {
            handler.send(it)
        }
    }

    fun readGeneralStatus(): PosnetGeneralStatus {
        return PosnetGeneralStatus(handler.read(generator.readGeneralStatus()))
    }
}
