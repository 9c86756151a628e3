/*
 * Function object that returns the Log obtained for the "PayPalQrc" tag on each call.
 */
package com.zalsavel.android.qrc.paypal

import com.zalsavel.android.commons.util.Log

internal object PayPalQrcLogInitializer : (() -> Log) {
  override fun invoke(): Log = Log.get("PayPalQrc")
}
