/*
 * Opens the order payment screen. parse copies the sum, bonus, print, fiscal, currency,
 * cash-button and optional invoice fields into a string map, and execute passes that map to
 * PayOrderActivity under "data" with request code 0. Keys missing from the JSON become "null",
 * except orderId and the invoice fields, which fall back to an empty string.
 */
package com.brarilio.parser.actionclasses

import android.content.Intent
import com.brarilio.parser.model.IAction
import com.brarilio.ui.MainActivity
import com.brarilio.ui.PayOrderActivity
import org.json.simple.JSONArray
import org.json.simple.JSONObject

/**
 * Класс реализующий действие для запуска нового экрана с оплатой заказа
 */
class Pay_order : IAction {

    /**
     * Stays null unless parse finds a cashButtons array, and its presence is what parse returns.
     */
    private var payOrderInfo: HashMap<String, String>? = null

    /**
     * @param activity Объект класса главного активити с помощью которого запускается активити оплаты заказа
     * */
    override fun execute(activity: MainActivity) {
        activity.apply {
            val intent = Intent(this, PayOrderActivity::class.java)
            intent.putExtra("data", payOrderInfo)
            startActivityForResult(intent, 0)
        }
    }

    /**
     * Функция парсит строку команды
     *
     * @param jsonObject Параметры для действия
     * @return true, если данные для оплаты заказа получены
     * */
    override fun parse(jsonObject: JSONObject): Boolean {
        // A missing key gives null and skips building the map; a value that is not an array throws
        // on the cast.
        val cashButtons = jsonObject["cashButtons"] as JSONArray?
        cashButtons?.let {
            // The first two cashButtons entries are read by index, so an array with fewer than two
            // elements throws.
            payOrderInfo = hashMapOf(
                "sum" to "${jsonObject["sum"]}",
                "bonuses" to "${jsonObject["bonuses"]}",
                "sum_with_bonuses" to "${jsonObject["sum_with_bonuses"]}",
                "default_print" to "${jsonObject["default_print"]}",
                "show_fiscal" to "${jsonObject["show_fiscal"]}",
                "default_fiscal" to "${jsonObject["default_fiscal"]}",
                "currency" to "${jsonObject["currency"]}",
                "cashButtonX" to "${cashButtons[0]}",
                "cashButtonY" to "${cashButtons[1]}",
                "orderId" to "${jsonObject["orderId"] ?: ""}"
            )
            (jsonObject["invoice_data"] as JSONObject?)?.let { invoiceData ->
                payOrderInfo?.apply {
                    set("invoice_enabled", "${invoiceData["enabled"] ?: ""}")
                    set("name", "${invoiceData["name"] ?: ""}")
                    set("email", "${invoiceData["email"] ?: ""}")
                    set("nip", "${invoiceData["nip"] ?: ""}")
                    set("address", "${invoiceData["address"] ?: ""}")
                }
            }
        }
        return payOrderInfo != null
    }
}
