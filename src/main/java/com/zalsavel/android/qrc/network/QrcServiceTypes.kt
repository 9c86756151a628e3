/*
 * Declares the QR-code service API and its result types. Every call is asynchronous and reports
 * through a Callback with a Result. A Failure carries a Throwable, and a Success carries a sealed
 * result that names the service's answer, such as activated, not found or backend error. The
 * interceptors add fixed headers to OkHttp requests. Their three subclasses differ only in the
 * header name and in whether the value comes from a payment id or from a reference.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcCoordinates
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.refund.RefundFailureReason
import com.zalsavel.android.qrc.refund.RetrieveFailureReason
import com.zalsavel.android.qrc.transaction.QrcSession
import java.util.Currency
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/** Receives the outcome of a QR-code service call, on an OkHttp thread. */
typealias Callback<V, E> = (Result<V, E>) -> Unit

/** The REST API of the QR-code payment service. */
interface QrcService {
    fun activateOrganization(coordinates: QrcCoordinates, callback: Callback<QrcActivateOrganizationResult, Throwable>)
    fun cancelInStoreSession(id: String, callback: Callback<QrcCancelInStoreSessionResult, Throwable>)
    /**
     * Takes an ack such as the URL in QrcActivateOrganizationResult.Activating.
     */
    fun checkActivation(ack: String, callback: Callback<QrcCheckActivationResult, Throwable>)
    fun createInStoreSession(
        checkout: QrcCheckout,
        coordinates: QrcCoordinates,
        currency: Currency,
        callback: Callback<QrcCreateInStoreSessionResult, Throwable>
    )
    fun getActivationState(organization: String, callback: Callback<QrcActivationStateResult, Throwable>)
    fun getInStoreSessionResult(ack: String, callback: Callback<QrcGetInStoreSessionResult, Throwable>)
    fun refundPaymentByReference(paymentUuid: String, amount: Long, callback: Callback<QrcRefundPaymentResult, Throwable>)
    fun retrievePaymentByReference(reference: String, callback: Callback<QrcRetrievePaymentResult, Throwable>)

    /**
     * An empty companion, so that extensions such as the create used by the activation manager can
     * be called as QrcService.create.
     */
    companion object
}

/**
 * The answers of the service sit inside the Success value. A Failure of the callback's Result
 * holds only a Throwable.
 */
sealed class QrcActivateOrganizationResult {
    /** [ack] is the URL that tells when the activation is done. */
    class Activating(val ack: String) : QrcActivateOrganizationResult()
    object FeatureNotEnabled : QrcActivateOrganizationResult()
    object InvalidInputFormat : QrcActivateOrganizationResult()
    object SellerDataError : QrcActivateOrganizationResult()
    object BackendError : QrcActivateOrganizationResult()
}

sealed class QrcCheckActivationResult {
    object Activated : QrcCheckActivationResult()
    object FeatureNotEnabled : QrcCheckActivationResult()
    object NotFound : QrcCheckActivationResult()
    object Retry : QrcCheckActivationResult()
    object SellerDataError : QrcCheckActivationResult()
    object BackendError : QrcCheckActivationResult()
}

sealed class QrcActivationStateResult {
    object Activated : QrcActivationStateResult()
    object NotActivated : QrcActivationStateResult()
    object UnknownCode : QrcActivationStateResult()
}

sealed class QrcCreateInStoreSessionResult {
    class SessionCreated(val session: QrcSession) : QrcCreateInStoreSessionResult()
    /**
     * One case covers both a disabled feature and a missing permission, so callers cannot tell the
     * two apart.
     */
    object FeatureNotEnabledOrMissingPermission : QrcCreateInStoreSessionResult()
    object MerchantNotFound : QrcCreateInStoreSessionResult()
    object ActivationNotCompleted : QrcCreateInStoreSessionResult()
    object NoProductName : QrcCreateInStoreSessionResult()
    object InvalidInputFormat : QrcCreateInStoreSessionResult()
    object SellerDataError : QrcCreateInStoreSessionResult()
    object BackendError : QrcCreateInStoreSessionResult()
}

sealed class QrcCancelInStoreSessionResult {
    object SessionCancelled : QrcCancelInStoreSessionResult()
    object FeatureNotEnabledOrMissingPermission : QrcCancelInStoreSessionResult()
    object NotFound : QrcCancelInStoreSessionResult()
    object UnknownCode : QrcCancelInStoreSessionResult()
}

sealed class QrcGetInStoreSessionResult {
    /**
     * Only Completed carries a payment; the other cases carry no data.
     */
    class Completed(val payment: QrcPayment) : QrcGetInStoreSessionResult()
    object FeatureNotEnabledOrMissingPermission : QrcGetInStoreSessionResult()
    object NotFound : QrcGetInStoreSessionResult()
    object SellerDataError : QrcGetInStoreSessionResult()
    object BackendError : QrcGetInStoreSessionResult()
}

/**
 * Refund and retrieve put their failure inside the Success value as a reason object, instead of as
 * separate result objects.
 */
sealed class QrcRefundPaymentResult {
    class Completed(val payment: QrcPayment) : QrcRefundPaymentResult()
    class Failed(val reason: RefundFailureReason) : QrcRefundPaymentResult()
}

sealed class QrcRetrievePaymentResult {
    class Completed(val payment: QrcPayment) : QrcRetrievePaymentResult()
    class Failed(val reason: RetrieveFailureReason) : QrcRetrievePaymentResult()
}

/** Adds a fixed header to every request. */
internal open class HeaderInterceptor(private val name: String, private val value: String) : Interceptor {
    /**
     * header replaces any value of the same name already on the request, so if two interceptors
     * set the same name, the one that runs later wins.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header(name, value).build())
}

/** Tags the requests of one payment, so the service can trace them together. */
internal class TraceInterceptor(id: UUID) : HeaderInterceptor("X-Trace-Id", id.toString())

/** Lets the service recognise a repeated request of the same payment. */
internal class IdempotencyInterceptor(id: UUID) : HeaderInterceptor("Idempotency-Key", id.toString())

/** Sends the merchant's reference of the payment. */
internal class ReferenceInterceptor(reference: String) : HeaderInterceptor("X-Payment-Reference", reference)
