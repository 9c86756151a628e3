package com.zalsavel.android.qrc.paypal

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

/**
 * Built on first access. The default mode of lazy runs the initializer once, even with concurrent
 * callers.
 */
private val payPalQrcDelegate = lazy(PayPalQrcEventsLoopInitializer)

val EventsLoop.Companion.payPalQrc: EventsLoop get() = payPalQrcDelegate.value

private val payPalQrcLogDelegate = lazy(PayPalQrcLogInitializer)

val Log.Companion.payPalQrc: Log get() = payPalQrcLogDelegate.value

/**
 * Must be assigned before first read; a lateinit read before that throws
 * UninitializedPropertyAccessException.
 */
internal lateinit var delegate: PayPalQrcSDKDelegate

private const val PREFERENCES_NAME = "zalsavel-paypal-qrc-sdk"

const val DEV_FLAG_SIMULATE_US = "PayPalQrc: Simulate UI for US user"
