/*
 * Keeps a connection to the built-in printer service between bind and unbind. The shouldRebind
 * flag, set by bind and cleared by unbind, decides whether a connection callback keeps the service
 * and whether a disconnect starts a fresh bind. Every state change happens under the object's
 * lock.
 */
package com.brarilio.util.hardwarebinders

import android.content.Context
import android.util.Log

import com.sunmi.peripheral.printer.InnerPrinterCallback
import com.sunmi.peripheral.printer.InnerPrinterException
import com.sunmi.peripheral.printer.InnerPrinterManager
import com.sunmi.peripheral.printer.SunmiPrinterService

class SunMiPrinterBinder (
	private val context: Context
) : InnerPrinterCallback() {

	private var instance: SunmiPrinterService? = null
	private var shouldRebind = false

	override fun onConnected(service: SunmiPrinterService) = synchronized(this) {
		// A connection that arrives after unbind is released at once instead of kept.
		if (!shouldRebind) {
			try {
				InnerPrinterManager.getInstance().unBindService(context, this)
			} catch (e: InnerPrinterException) {
				e.printStackTrace()
			}
		}
		instance = if (shouldRebind) service else null
	}

	override fun onDisconnected() = synchronized(this) {
		instance = null
		if (shouldRebind) {
			// While still bound, a lost connection is requested again at once, since bind sets the
			// flag and asks for a new connection.
			bind()
		}
	}

	fun bind() = synchronized(this) {
		shouldRebind = true
		try {
			InnerPrinterManager.getInstance().bindService(context, this)
		} catch (e: Exception) {
			Log.e("SUNMI", e.message ?: e.toString())
		}
	}

	fun unbind() = synchronized(this) {
		shouldRebind = false
		// With no live service yet, nothing is unbound here; a connection that arrives later is
		// released when onConnected sees the cleared flag.
		if (instance != null) {
			try {
				instance = null
				InnerPrinterManager.getInstance().unBindService(context, this)
			} catch (e: InnerPrinterException) {
				e.printStackTrace()
			}
		}
	}

	fun getPrinter(): SunmiPrinterService? = instance

}
