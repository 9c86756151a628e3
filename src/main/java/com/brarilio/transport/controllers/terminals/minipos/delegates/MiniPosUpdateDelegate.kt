/*
 * Shows firmware update progress as short toasts and ends the request with a final answer when the
 * update finishes or fails. Both endings carry success false: code 20 asks the user to press pay
 * again, and code 1 asks them to retry.
 */
package com.brarilio.transport.controllers.terminals.minipos.delegates

import android.content.Context
import android.os.Build
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.brarilio.transport.future.controlling.DeviceListener

import ua.tallerex.dio.minipos.interfaces.MiniPosUpdateListener

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class MiniPosUpdateDelegate(private val context: Context, private val listener: DeviceListener) : MiniPosUpdateListener {
	private fun showToast(text: String) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
	}

	override fun onLowCharge(message: String?) {
		// A null message falls back to a fixed low charge text.
		showToast(message ?: "Недостаточно заряда для установки обновлений")
	}

	override fun onStartDownloadUpdates() {
		showToast("Начата загрузка обновлений")
	}

	override fun onDownloadUpdateProgress(percent: Int) {
		showToast("Прогресс загрузки обновлений: $percent%")
	}

	override fun onStartLoadUpdates() {
		showToast("Начата установка обновлений")
	}

	override fun onLoadUpdatesProgress(message: String?) {
		// A null progress message shows no toast, unlike the percent callback, which shows one on
		// every call.
		message?.let {
			showToast("Прогресс установки обновлений: \"$message\"")
		}
	}

	override fun onSuccessLoadUpdates() {
		listener.finalAnswer(
				"success" to false,
				"error_code" to 20,
				"error_text" to "Обновление произведено успешно. Пожалуйста, нажмите оплатить ещё раз."
		)
	}

	override fun onErrorLoadUpdates() {
		listener.finalAnswer(
				"success" to false,
				"error_code" to 1,
				"error_text" to "Не удалось установить обновлений, попытайтесь ещё раз"
		)
	}
}
