package com.zalsavel.android.qrc.paypal.ui

/** The brand a PayPal QR-code screen shows. */
enum class PayPalQrcType { PayPal, Venmo }
