package com.brarilio.transport.controllers.fiscal.posnet

/**
 * Command names of the Posnet protocol, sent as the first field of a frame, and the payment type
 * codes ("ty") for the payment types the web sends.
 */
object PosnetProtocol {
    val GET_TRANSACTION_STATUS = "trstatus".toByteArray()
    val OPEN_CASH_DRAWER = "opendrwr".toByteArray()
    val FEED_PAPER = "papfeed".toByteArray()
    val CANCEL_RECEIPT = "trcancel".toByteArray()
    val CASHFLOW = "cash".toByteArray()
    val DAILY_REPORT = "dailyrep".toByteArray()
    val PERIODIC_REPORT_BY_DATE = "periodicrepbydate".toByteArray()
    val TRANSACTION_INIT = "trinit".toByteArray()
    val TRANSACTION_LINE = "trline".toByteArray()
    val TRANSACTION_PAYMENT = "trpayment".toByteArray()
    val TRANSACTION_END = "trend".toByteArray()
    val FISCAL_RETURN = "trreturn".toByteArray()
    val DUPLICATE_RECEIPT = "prncopy".toByteArray()
    val NON_FISCAL_START = "formstart".toByteArray()
    val NON_FISCAL_LINE = "formline".toByteArray()
    val NON_FISCAL_END = "formend".toByteArray()
    val START_INVOICE_DOCUMENT = "trfvinit".toByteArray()
    val ADD_NIP_TO_TRANSACTION = "trnipset".toByteArray()
    val READ_GENERAL_STATS = "sid".toByteArray()
    val READ_REAL_TIME_CLOCK = "rtcget".toByteArray()

    val payTypes = mapOf(
        "cash" to "0",
        "card" to "2",
        "cheque" to "3",
        "certificate" to "4"
    )
}
