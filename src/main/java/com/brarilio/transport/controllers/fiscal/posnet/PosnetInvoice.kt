package com.brarilio.transport.controllers.fiscal.posnet

import org.json.simple.JSONObject

/**
 * The invoice header from the web ("facture"): number, recipient, NIP, payment day and type.
 */
class PosnetInvoice(json: JSONObject) {
    val invoiceNumber: String = json["invoiceNumber"]?.toString() ?: ""
    val recepient: String = json["recepient"]?.toString() ?: ""
    val nip: String = json["nip"]?.toString() ?: ""
    val payDay: String = json["payDay"]?.toString() ?: ""
    val payType: String = json["payType"]?.toString() ?: ""
}
