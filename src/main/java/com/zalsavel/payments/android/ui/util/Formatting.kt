package com.zalsavel.payments.android.ui.util

import androidx.annotation.DrawableRes
import com.zalsavel.payments.android.ui.R
import com.zalsavel.ui.components.totalamount.OttoAmount
import com.zalsavel.ui.text.CurrencyFormatter
import java.util.Currency
import java.util.Locale

/** [amount] in minor units of [currency], with its symbol, as the device's locale writes it. */
fun formatCurrency(currency: Currency, amount: Long): String =
    CurrencyFormatter.Builder().currency(currency).locale(Locale.getDefault()).build().format(amount).toString()

fun formatCurrencyAsOttoAmount(currency: Currency, amount: Long): OttoAmount =
    CurrencyFormatter.Builder().currency(currency).locale(Locale.getDefault()).build().formatAsOttoAmount(amount)

/** The icon for a card brand; brands without their own icon get the generic card. */
@DrawableRes
fun getDingbatForCardType(cardType: String?): Int = R.drawable.otto_icon_symbols_card_m
