package com.zalsavel.payments.android.payment

/** A payment application on a card, offered for selection when the card holds several. */
interface CardPaymentApp {
    val id: Int
    val name: String
}
