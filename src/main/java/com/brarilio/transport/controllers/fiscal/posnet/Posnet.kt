/*
 * Adapts the AbstractFiscal contract to a Posnet printer by delegating each operation to one
 * PosnetDriver. Receipts and invoices arrive as JSON and are converted into PosnetFiscalItem,
 * Payment and PosnetInvoice objects before reaching the driver. connect must run before printing,
 * because it hands the device JSON to the driver. Extra page actions go through special, and the
 * time and date accessors are not supported.
 */
package com.brarilio.transport.controllers.fiscal.posnet

import com.brarilio.helpers.Logger
import com.brarilio.helpers.database.DatabaseHandler
import com.brarilio.transport.future.Payment
import com.brarilio.transport.future.controlling.AbstractFiscal
import com.brarilio.transport.future.controlling.FiscalException
import com.brarilio.transport.future.controlling.asBoolean
import com.brarilio.transport.future.toByteArray
import com.brarilio.ui.MainActivity
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.io.IOException
import java.util.Date

class Posnet(
  context: MainActivity,
  device: JSONObject,
  override val onDestroy: (() -> Unit)?,
) : AbstractFiscal<DatabaseHandler>(context, device) {

  override val usingAnnulate = false

  override var rememberFiscal = true

  /**
   * Resolved from the singleton on every access.
   */
  internal override val db: DatabaseHandler
    get() = DatabaseHandler.getInstance()

  override fun annulate() {
    driver.cancelReceipt()
  }

  /**
   * Return receipts use only "total"; other types require "items" and "payments" arrays, with an
   * optional "clientNip". The drawer opens after either kind when "open_cashdrawer" is true.
   */
  override fun printFiscalReceipt(receipt: JSONObject) {
    val type = receipt["type"] as String

    val openCashBox = receipt["open_cashdrawer"].asBoolean()

    if (type == "return") {
      val total = receipt["total"]

      // Going through toString accepts a number or a string, so 12.5 or "12.5" both become 12.5f.
      driver.printReturnReceipt(total.toString().toFloat())
    } else {
      val rawItems = receipt["items"] as JSONArray

      val items = rawItems
        .map { rawItem -> PosnetFiscalItem(rawItem as JSONObject) }

      val rawPayments = receipt["payments"] as JSONArray

      val payments = rawPayments
        .map { rawPayment -> Payment(rawPayment as JSONObject) }

      val clientNip = receipt["clientNip"]?.toString()

      driver.printFiscalReceipt(items, payments, clientNip)
    }

    if (openCashBox) {
      driver.openCashDrawer()
    }
  }

  override fun printNonFiscal(text: String) {
    driver.printNonFiscalReceipt(text)
  }

  /**
   * The null receipt is a non-fiscal printout with fixed text.
   */
  override fun printNullReceipt() {
    driver.printNonFiscalReceipt("Test receipt")
  }

  override fun printCashFlow(sum: Double) {
    driver.cashflow(sum.toFloat())
  }

  @Throws(FiscalException::class, IOException::class)
  override fun printX() {
    driver.printXreport()
  }

  @Throws(FiscalException::class, IOException::class)
  override fun printZ() {
    driver.printZreport()
  }

  override fun openCashBox() {
    driver.openCashDrawer()
  }

  /**
   * This device supports none of the time or date accessors; each one throws.
   */
  override fun getTime(): Date {
    throw Exception("Not implemented")
  }

  override fun setTime(time: Date) {
    throw Exception("Not implemented")
  }

  override fun setDate(date: Triple<Int, Int, Int>) {
    throw Exception("Not implemented")
  }

  override fun getDate(): Date {
    throw Exception("Not implemented")
  }

  /**
   * Expects data.receipt to hold a "facture" object and an "items" array.
   */
  private fun printInvoice(data: JSONObject) {
    val param = data["receipt"] as JSONObject

    val rawInvoice = param["facture"] as JSONObject

    val rawItems = param["items"] as JSONArray

    val invoice = PosnetInvoice(rawInvoice)

    val items = rawItems.map { rawItem -> PosnetFiscalItem(rawItem as JSONObject) }

    driver.printInvoice(invoice, items)
  }

  private fun customByteArray(data: JSONObject) {
    // The page sends the frames as a JSON array of byte-value arrays.
    val bytes = (data["bytes"] as JSONArray).map { (it as Collection<Number>).toByteArray() }.toTypedArray()

    driver.customByteArray(bytes)
  }

  /**
   * Returns Unit after a supported action; any other action name throws FiscalException with code
   * 1.
   */
  @Throws(FiscalException::class)
  override fun special(action: String, data: JSONObject, logger: Logger): Any {
    when (action) {
      ACTION_PRINT_INVOICE -> printInvoice(data)
      ACTION_CUSTOM_BYTE_ARRAY -> customByteArray(data)
      else -> {
        throw FiscalException(1, "Unsupported action")
      }
    }

    return Unit
  }

  override fun init(action: String, data: JSONObject) {
    // no-op
  }

  /**
   * Created with the object but unconfigured until connect calls initHandler.
   */
  private val driver: PosnetDriver = PosnetDriver()

  /**
   * The handler is set up on every connect, so a reconnect picks up the current device JSON.
   */
  override fun connect(): Boolean {
    driver.initHandler(device)

    return driver.connect()
  }

  override fun disconnect() {
    driver.disconnect()
  }

  companion object {
    const val ACTION_PRINT_INVOICE = "printInvoice"
    const val ACTION_CUSTOM_BYTE_ARRAY = "custom-bytearray"
  }
}
