package com.zalsavel.payments.android.payment

/** Gratuity of a payment: not asked for, asked for but not yet given, or the given amount. */
sealed class GratuityInfo {
    object NotRequested : GratuityInfo()

    object Requested : GratuityInfo()

    class Value(val amount: Long) : GratuityInfo()
}
