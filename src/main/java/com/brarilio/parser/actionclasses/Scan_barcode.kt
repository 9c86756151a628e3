package com.brarilio.parser.actionclasses

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.brarilio.parser.model.IAction
import com.brarilio.ui.MainActivity
import com.brarilio.ui.barcode.BarcodeData
import org.json.simple.JSONObject

class Scan_barcode : IAction {

    companion object {
        private const val SCAN_BARCODE_REQUEST_CODE = 201

        /**
         * One-shot scan: registers a receiver for "Controller Action", starts the scanner and
         * passes on only a barcode that passes checkBarcode.
         */
        fun scan(activity: MainActivity, data: JSONObject, callback: (String) -> Unit) {
            val barcodeData = Gson().fromJson(data.toJSONString(), BarcodeData::class.java).apply {
                requestCode = SCAN_BARCODE_REQUEST_CODE
            }

            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (context != null && intent != null) {
                        // A broadcast with another request code is ignored but still unregisters
                        // the receiver, so the first broadcast of any code ends this scan.
                        if (intent.getIntExtra("code", -1) == SCAN_BARCODE_REQUEST_CODE) {
                            intent.getStringExtra("Barcode")?.let { code ->
                                if (barcodeData.checkBarcode(code)) {
                                    callback(code)
                                }
                            }
                        }
                        // Приёмник одноразовый: снимаем регистрацию после первого ответа
                        context.unregisterReceiver(this)
                    }
                }
            }

            // As not exported, only this app's broadcasts reach the receiver; before API 33
            // ContextCompat guards it with the app's own signature permission.
            ContextCompat.registerReceiver(activity, receiver, IntentFilter("Controller Action"), ContextCompat.RECEIVER_NOT_EXPORTED)

            activity.startScanner(barcodeData)
        }
    }

    internal lateinit var data: BarcodeData

    /**
     * Основной метод реализации команды для вызова сканера штрих-кодов
     *
     * @param activity Объект класса главного активити с помощью которого вызывается сканер штрих-кодов
     */
    override fun execute(activity: MainActivity) {
        activity.startScanner(data)
    }

    /**
     * Функция парсит строку команды
     *
     * @param jsonObject Параметры для действия
     * @return true
     */
    override fun parse(jsonObject: JSONObject): Boolean {
        // Unlike scan, execute keeps whatever request code the JSON supplied.
        data = Gson().fromJson(jsonObject.toJSONString(), BarcodeData::class.java)
        return true
    }
}
