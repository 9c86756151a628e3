/*
 * Holds the user-facing MiniPOS error texts, chosen once in the constructor from a language code.
 * The code is upper-cased with Locale.US, so "ru" and "RU" both select Russian, and any other
 * value falls back to Ukrainian. Every property is assigned in both branches, which Kotlin
 * requires for these vals to be definitely initialised.
 */
package com.brarilio.transport.controllers.terminals.minipos

import java.util.Locale

/**
 * The lang parameter is only read in init and is not stored.
 */
class MiniPosErrorManager(lang: String) {
    val onConnectionFailed: String
    val onTransactionCancelled: String
    val onTransactionFailed: String
    val onBluetoothOff: String
    val onMiniPosRelease: String

    init {
        // Using Locale.US keeps the comparison independent of the device's default locale.
        when (lang.toUpperCase(Locale.US)) {
            "RU" -> {
                onConnectionFailed = "Нет связи с платежным терминалом MiniPOS.\n" +
                        "Если ошибка повторится, обратитесь в поддержку ПриватБанка."
                onTransactionCancelled = "Транзакция отменена"
                onTransactionFailed = "Не удалось провести транзакцию. Попробуйте еще раз.\n" +
                        "Если ошибка повторится, обратитесь в поддержку ПриватБанка."
                // MiniPos sends this when Bluetooth drops, asking staff to confirm with the bank
                // or guest whether the charge went through.
                onBluetoothOff = "При приёме оплаты отключился bluetooth. " +
                        "Уточните у поддержки банка или у гостя проведена ли транзакция"
                onMiniPosRelease = "Не удалось провести транзакцию\n" +
                        "Убедитесь, что MiniPOS заряжен и подключен к терминалу Poster"
            }
            else -> {
                onConnectionFailed = "Немає зв’язку з платіжним терміналом MiniPOS.\n" +
                        "Якщо помилка повториться, зверніться до підтримки ПриватБанку."
                onTransactionCancelled = "Транзакцію скасовано"
                onTransactionFailed = "Не вдалося провести транзакцію. Спробуйте ще раз.\n" +
                        "Якщо помилка повториться, зверніться до підтримки ПриватБанку."
                onBluetoothOff = "Під час прийому оплати відключився bluetooth. " +
                        "Дізнайтеся у підтримки банку або у гостя чи проведена транзакція"
                onMiniPosRelease = "Не вдалося провести транзакцію\n" +
                        "Переконайтеся, що MiniPOS заряджено та підключено до терміналу Poster"
            }
        }
    }
}
