/*
 * Wraps a TransactionImpl receiver as a two-argument function that forwards two Transaction.State
 * values to its mutate method and returns nothing. The receiver is cast on every call, so a
 * receiver of any other type fails with ClassCastException.
 */
package com.zalsavel.payments.android.payment

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

class TransactionStateMutator(receiver: Any) : FunctionReferenceImpl(2, receiver, TransactionImpl::class.java, "mutate", "mutate\$torlatro_payments_sdk(Lcom/zalsavel/payments/android/payment/Transaction\$State;Lcom/zalsavel/payments/android/payment/Transaction\$State;)V", 0), Function2<com.zalsavel.payments.android.payment.Transaction.State, com.zalsavel.payments.android.payment.Transaction.State, Any?> {
    override fun invoke(p1: com.zalsavel.payments.android.payment.Transaction.State, p2: com.zalsavel.payments.android.payment.Transaction.State) {
        (this.receiver as com.zalsavel.payments.android.payment.TransactionImpl).mutate(p1, p2)
    }
}
