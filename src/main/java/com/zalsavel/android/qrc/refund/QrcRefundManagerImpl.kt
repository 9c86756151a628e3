/*
 * Runs a refund as two chained asynchronous service calls: retrievePayment checks the login state
 * and fetches the payment by its reference, then refundPayment builds a second service bound to
 * the refund reference and submits an amount. Results reach callers only through the onSuccess and
 * onFailure callbacks. Completed and Failed results are passed on to them, and a transport Failure
 * becomes NetworkError. Apart from the injected authentication manager and service factory, no
 * state is kept between calls.
 */
package com.zalsavel.android.qrc.refund

import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.network.QrcRefundPaymentResult
import com.zalsavel.android.qrc.network.QrcRetrievePaymentResult
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.toRefundFailureReason
import com.torlatro.android.sdk.core.auth.AuthenticationManager

internal class QrcRefundManagerImpl(
    private val authenticationManager: AuthenticationManager,
    private val serviceFactory: (uuid: String) -> QrcService
) : QrcRefundManager {

    // Looks up the original payment first, then refunds it through a service bound to the refund reference.
    override fun refundPayment(
        paymentReference: String,
        refundReference: String,
        refundType: RefundType,
        onSuccess: (QrcPayment) -> Unit,
        onFailure: (RefundFailureReason) -> Unit
    ) {
        retrievePayment(paymentReference, {
            val service = serviceFactory(refundReference)
            // Full refunds the retrieved payment's own amount, and Partial uses its stated amount;
            // for example, a Partial of 500 against a payment of 2000 submits 500.
            val amount = when (refundType) {
                is RefundType.Full -> it.amount
                is RefundType.Partial -> refundType.amount
            }
            // The refund targets the uuid of the retrieved payment, not the payment reference
            // passed in.
            refundPaymentInternal(service, it.uuid, amount, onSuccess, onFailure)
        }, {
            // Retrieval failures, including NotAuthenticated, are converted here, so callers of
            // refundPayment only receive refund reasons.
            onFailure.invoke(it.toRefundFailureReason())
        })
    }

    override fun retrievePayment(
        paymentReference: String,
        onSuccess: (QrcPayment) -> Unit,
        onFailure: (RetrieveFailureReason) -> Unit
    ) {
        // This is the only login check; refundPayment goes through here, so a logged-out user
        // never reaches the refund call.
        if (authenticationManager.isLoggedIn()) {
            // The retrieval service is bound to the payment reference, while the refund service is
            // bound to the refund reference.
            retrievePaymentInternal(serviceFactory.invoke(paymentReference), paymentReference, onSuccess, onFailure)
        } else {
            onFailure.invoke(RetrieveFailureReason.NotAuthenticated())
        }
    }

    private fun retrievePaymentInternal(
        service: QrcService,
        paymentReference: String,
        onSuccess: (QrcPayment) -> Unit,
        onFailure: (RetrieveFailureReason) -> Unit
    ) {
        service.retrievePaymentByReference(paymentReference) { result ->
            if (result is Success) {
                val value = result.value
                if (value is QrcRetrievePaymentResult.Completed) {
                    onSuccess.invoke(value.payment)
                } else if (value is QrcRetrievePaymentResult.Failed) {
                    onFailure.invoke(value.reason)
                }
            }
            // Any transport failure loses its detail and is reported as NetworkError.
            if (result is Failure) {
                onFailure.invoke(RetrieveFailureReason.NetworkError())
            }
        }
    }

    private fun refundPaymentInternal(
        service: QrcService,
        paymentUuid: String,
        amount: Long,
        onSuccess: (QrcPayment) -> Unit,
        onFailure: (RefundFailureReason) -> Unit
    ) {
        // The argument is the payment uuid from retrieval, not a reference string.
        service.refundPaymentByReference(paymentUuid, amount) { result ->
            if (result is Success) {
                val value = result.value
                if (value is QrcRefundPaymentResult.Completed) {
                    onSuccess.invoke(value.payment)
                } else if (value is QrcRefundPaymentResult.Failed) {
                    onFailure.invoke(value.reason)
                }
            }
            if (result is Failure) {
                onFailure.invoke(RefundFailureReason.NetworkError())
            }
        }
    }
}
