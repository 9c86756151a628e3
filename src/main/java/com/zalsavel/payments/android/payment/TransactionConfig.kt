package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.network.NetworkClient

/**
 * What the online conversation of one payment needs: the backend's current [context], the
 * reader's descriptors, the payment path and the backend client ("planet") it talks to.
 */
class TransactionConfig(
    val context: String,
    val descriptors: List<ByteArray>,
    val method: PaymentMethod,
    planet: NetworkClient
) {
    val networkClient: NetworkClient = planet

    /** The same conversation with the context the backend sent last. */
    fun mutate(context: String): TransactionConfig = TransactionConfig(context, descriptors, method, networkClient)

    override fun toString(): String = "TransactionConfig($context, $method)"
}
