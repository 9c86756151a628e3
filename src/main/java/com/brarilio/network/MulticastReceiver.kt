package com.brarilio.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MulticastReceiver : BroadcastReceiver() {

    private var callback: UdpMessageListener? = null

    interface UdpMessageListener {
        /**
         * Функция вызывается в момент, когда прилетел мультикаст.
         * В перечень аргументов получаем строку с данными.
         * Тут следует обработать данные.
         * @param message Данные получаемые из мультикаст блока.
         */
        fun onMessageReceived(message: String)
    }

    /**
     * Broadcasts that arrive before setListener is called are dropped.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (callback != null) {
            // A missing intent or "fasp_data" extra still reaches the listener, as the literal
            // text "intent = null".
            callback?.onMessageReceived(intent?.getStringExtra("fasp_data") ?: "intent = null")
        }
    }

    /**
     * Метод используется для установки слушателя для зафиксированного Мультикаст пакета (содержащего данные)
     */
    fun setListener(listener: UdpMessageListener) {
        callback = listener
    }
}
