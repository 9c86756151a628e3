package com.zalsavel.payments.android.sdk

import com.torlatro.android.sdk.core.auth.AuthenticationManager
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRefundManager
import com.zalsavel.android.qrc.refund.QrcRefundManager
import com.zalsavel.android.qrc.refund.create
import java.util.UUID
import okhttp3.OkHttpClient

/** Each call gives a PayPal QR-code refund manager with its own request id. */
internal fun qrcRefundManagerFactory(
    auth: AuthenticationManager,
    okHttpClient: OkHttpClient
): () -> PayPalQrcRefundManager = {
    PayPalQrcRefundManager.create(
        QrcRefundManager.create(auth, QrcPaymentType.PayPal, UUID.randomUUID(), okHttpClient, Log["PayPalQrcRefund"])
    )
}
