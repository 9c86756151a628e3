package com.zalsavel.android.qrc.paypal

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.qrc.activation.QrcActivationManagerInternal
import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal

/** The managers an initialised PayPalQrcSDK hands out. */
internal class PayPalQrcSDKDelegate(
    val transactionManager: QrcTransactionManagerInternal,
    val activationManager: QrcActivationManagerInternal
)

/** Used as the lazy initializer for EventsLoop.payPalQrc, so the thread starts on first use. */
internal object PayPalQrcEventsLoopInitializer : (() -> EventsLoop) {
    override fun invoke(): EventsLoop = EventsLoop.create("PayPalQrc")
}
