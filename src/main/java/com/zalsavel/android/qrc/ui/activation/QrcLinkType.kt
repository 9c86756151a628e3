package com.zalsavel.android.qrc.ui.activation

/** The links the activation and info screens offer, in the order they show. */
enum class QrcLinkType { READ_MORE, GENERAL_TERMS, PAYMENT_TERMS, PRIVACY_TERMS }
