/*
 * Defines the internal QRC transaction contract: an observable state, sealed state and action
 * classes, and factories that build the implementation. The states cover session setup, the phases
 * that hold a socket, fetching the result, and the Completed or Failed outcomes. Actions include
 * commands such as Cancel and Start, plus the results of session requests and socket events. The
 * first factory builds the HTTP client and service itself and creates sockets on demand, while the
 * second accepts a ready service, socket and state factory.
 */
package com.zalsavel.android.qrc.transaction

import com.torlatro.android.sdk.core.payment.PaymentTypeValidator
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsAdapter
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.network.QrcCreateInStoreSessionResult
import com.zalsavel.android.qrc.network.QrcGetInStoreSessionResult
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.QrcSocket
import com.zalsavel.android.qrc.network.ReferenceInterceptor
import com.zalsavel.android.qrc.network.create
import com.zalsavel.payments.android.core.LocationInfo
import java.util.UUID
import okhttp3.OkHttpClient

interface QrcTransactionInternal {
    val info: QrcTransactionInfo
    /**
     * QrcTransactionImpl adds an observer to this state and maps every value to a public state.
     */
    val state: com.zalsavel.android.commons.state.State<State>
    val publicApi: QrcTransaction

    fun action(action: Action)

    /**
     * name is private and is only shown through toString; HasSocket adds a prefix, so Connecting
     * prints as HasSocket.Connecting.
     */
    sealed class State(
        private val name: String
    ) {
        object Initial : State("Initial")

        object FetchingUrl : State("FetchingUrl")

        // All five socket-phase states hold both the session and the socket, so matching on
        // HasSocket gives access to both without checking the exact phase.
        sealed class HasSocket(
            val session: QrcSession,
            val socket: QrcSocket,
            name: String
        ) : State("HasSocket.$name") {
            class Connecting(session: QrcSession, socket: QrcSocket) :
                HasSocket(session, socket, "Connecting")

            class Subscribing(session: QrcSession, socket: QrcSocket) :
                HasSocket(session, socket, "Subscribing")

            class Subscribed(session: QrcSession, socket: QrcSocket) :
                HasSocket(session, socket, "Subscribed")

            class Scanned(session: QrcSession, socket: QrcSocket) :
                HasSocket(session, socket, "Scanned")

            class Processed(session: QrcSession, socket: QrcSocket) :
                HasSocket(session, socket, "Processed")
        }

        // Keeps the session and an ack string but has no socket.
        class FetchingResult(
            val ack: String,
            val session: QrcSession
        ) : State("FetchingResult")

        class Completed(val id: UUID, val payment: QrcPayment) : State("Completed")

        // Completed and Failed each carry a UUID id alongside their payment or failure reason.
        class Failed(val id: UUID, val reason: QrcTransactionFailureReason) : State("Failed")

        override fun toString(): String = name
    }

    sealed class Action(private val name: String) {
        object Cancel : Action("Cancel")
        object Start : Action("Start")
        object NotAuthenticated : Action("NotAuthenticated")

        sealed class CreateSessionRequest(name: String) : Action("CreateSessionRequest.$name") {
            object Error : CreateSessionRequest("Error")
            object LocationFetchFail : CreateSessionRequest("LocationFetchFail")
            /**
             * The name includes the runtime class simple name of the result; for a result of class
             * X it prints CreateSessionRequest.Result(X).
             */
            class Result(
                val result: QrcCreateInStoreSessionResult
            ) : CreateSessionRequest("Result(${result::class.java.simpleName})")
        }

        sealed class SocketStateChanged(name: String) : Action("SocketStateChanged.$name") {
            object Ready : SocketStateChanged("Ready")
            object Closed : SocketStateChanged("Closed")
            /**
             * The name embeds the event's own toString, so the label is only as readable as the
             * event's toString.
             */
            class Event(val event: QrcSocket.EventIn) : SocketStateChanged("Event($event)")
        }

        sealed class GetInStoreSessionResultRequest(name: String) :
            Action("GetInStoreSessionResultRequest.$name") {
            object Error : GetInStoreSessionResultRequest("Error")
            class Result(
                val result: QrcGetInStoreSessionResult
            ) : GetInStoreSessionResultRequest("Result(${result::class.java.simpleName})")
        }

        override fun toString(): String {
            return name
        }
    }

    /**
     * This empty companion lets the create factories below be called as
     * QrcTransactionInternal.create.
     */
    companion object
}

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
    // When info has a reference, a derived client adds ReferenceInterceptor, so requests from both
    // the service and the socket pass through it. Otherwise the given client is used unchanged.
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
 * Only Timeout and Cancelled get reasons of their own, and every other socket error type becomes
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
 * This variant takes a prebuilt service and socket, so no ReferenceInterceptor is added here, and
 * createSocket returns the same socket instance on every call. The state is built through
 * stateFactory, which receives a callback taking two states.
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
