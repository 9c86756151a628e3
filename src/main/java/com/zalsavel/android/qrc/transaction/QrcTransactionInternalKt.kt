package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsAdapter
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.QrcSocket
import com.zalsavel.android.qrc.network.ReferenceInterceptor
import com.zalsavel.android.qrc.network.create
import com.zalsavel.payments.android.core.LocationInfo
import com.torlatro.android.sdk.core.payment.PaymentTypeValidator
import okhttp3.OkHttpClient

/**
 * Builds the service and a socket provider that share one HTTP client.
 */
internal fun QrcTransactionInternal.Companion.create(
    qrcPaymentType: QrcPaymentType,
    info: QrcTransactionInfoInternal,
    validator: PaymentTypeValidator,
    okHttpClient: OkHttpClient,
    locationInfo: LocationInfo,
    reporterAdapter: TransactionAnalyticsAdapter,
    eventsLoop: EventsLoop,
    log: Log
): QrcTransactionInternal {
    // With a reference, a derived client adds ReferenceInterceptor and keeps the original client's
    // settings and pool. Without a reference, the given client is used unchanged.
    val transactionClient = when (val reference = info.reference) {
        null -> okHttpClient
        else -> okHttpClient.newBuilder()
            .addInterceptor(
                ReferenceInterceptor(reference)
            )
            .build()
    }

    val service = QrcService.create(qrcPaymentType, info.id, transactionClient, log)

    return QrcTransactionInternalImpl(
        info = info,
        validator = validator,
        service = service,
        createSocket = { QrcSocket.create(info.id, transactionClient, eventsLoop, log) },
        locationInfo = locationInfo,
        analytics = reporterAdapter,
        eventsLoop = eventsLoop,
        log = log
    )
}

/**
 * Only Timeout and Cancelled map to their own reasons. Every other socket error becomes
 * TechnicalError.
 */
internal fun QrcSocket.ErrorType.toFailureReason(): QrcTransactionFailureReason {
    return when (this) {
        is QrcSocket.ErrorType.Unknown -> QrcTransactionFailureReason.TechnicalError
        is QrcSocket.ErrorType.CaptureIssue -> QrcTransactionFailureReason.TechnicalError
        is QrcSocket.ErrorType.IllegalState -> QrcTransactionFailureReason.TechnicalError
        is QrcSocket.ErrorType.FailedToHandle -> QrcTransactionFailureReason.TechnicalError
        is QrcSocket.ErrorType.Timeout -> QrcTransactionFailureReason.Timeout
        is QrcSocket.ErrorType.Cancelled -> QrcTransactionFailureReason.CancelledByBuyer
        is QrcSocket.ErrorType.Failed -> QrcTransactionFailureReason.TechnicalError
    }
}

/**
 * Variant that takes a ready service, socket and state factory. The provider always returns this
 * same socket.
 */
internal fun QrcTransactionInternal.Companion.create(
    info: QrcTransactionInfoInternal,
    validator: PaymentTypeValidator,
    service: QrcService,
    socket: QrcSocket,
    stateFactory: ((QrcTransactionInternal.State, QrcTransactionInternal.State) -> Unit) -> MutableState<QrcTransactionInternal.State>,
    locationInfo: LocationInfo,
    eventsLoop: EventsLoop,
    log: Log,
    analytics: TransactionAnalyticsAdapter
): QrcTransactionInternal {
    return QrcTransactionInternalImpl(
        info = info,
        validator = validator,
        service = service,
        createSocket = { socket },
        locationInfo = locationInfo,
        analytics = analytics,
        eventsLoop = eventsLoop,
        log = log,
        stateFactory = stateFactory
    )
}
