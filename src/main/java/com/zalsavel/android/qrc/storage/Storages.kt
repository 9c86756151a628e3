package com.zalsavel.android.qrc.storage

import android.content.Context
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.qrc.model.QrcPaymentType

/** Whether the merchant turned the QR-code payment on, per organisation. */
interface ActivationStorage {
    fun isEnabled(orgId: String): Boolean
    /** Stores the flag and returns the value now in force. */
    fun setEnabled(orgId: String, enabled: Boolean): Boolean

    companion object {
        fun create(context: Context, name: String): ActivationStorage =
            ActivationStorageImpl(context.getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}

/** Per-user settings of the payment screens. */
interface PaymentStorage {
    /** True while the payment info should open before the first payment. */
    var shouldOpenInfoOnBoarding: Boolean

    companion object {
        fun create(type: QrcPaymentType, context: Context, auth: TorlatroAuth): PaymentStorage =
            PaymentStorageImpl(
                context.getSharedPreferences("zalsavel-${type.name.lowercase()}-qrc-payments", Context.MODE_PRIVATE),
                auth
            )
    }
}
