package com.zalsavel.android.qrc.ui.activation

/** The links the activation and info screens offer, in the order they show. */
enum class QrcLinkType(
    /** The href that stands for this link in the screens' HTML texts. */
    val tag: String
) {
    READ_MORE("read_more"), GENERAL_TERMS("general_terms"), PAYMENT_TERMS("payment_terms"), PRIVACY_TERMS("privacy_terms")
}
