package com.zalsavel.payments.android.payment.accessibility

import com.zalsavel.payments.android.payment.AccessibilityMode
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.AccessibilityModeType

/** Speaks what the payment screens show, for card holders using the speech mode. */
interface PaymentsAccessibilityDelegate {
    fun say(viewId: Int, text: CharSequence?)
}

/** Follows the payments and offers the [delegate] the screens talk through. */
interface PaymentsAccessibilityManager {
    val delegate: PaymentsAccessibilityDelegate

    fun inject(transactions: TransactionsManager)
}

/** Picks the accessibility mode a new payment starts in. */
interface TransactionAccessibilityFactory {
    fun initialAccessibilityConfig(): AccessibilityMode
}

/** Tells which accessibility modes the device's enabled accessibility services call for. */
interface AccessibilityServicesProxy {
    fun availableInitialAccessibilityModes(): List<AccessibilityModeType>
}
