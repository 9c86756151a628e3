/*
 * Declares the QR-code payment model in two layers: public interfaces that screens observe, and an
 * internal manager with richer states and actions. Each component exposes a MutableState to watch
 * and accepts input only through action(). Its factory receives the EventsLoop that the
 * implementation runs on. The internal manager's states record whether a merchant is signed in,
 * with Ready carrying the merchant's PaymentInfo. In Busy they also hold the single transaction
 * being run. Its factory feeds it auth.userConfigState and a function that turns transaction info
 * into a transaction.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcPayment
import java.util.Currency
import java.util.UUID

/** What a QR-code payment is for. */
interface QrcTransactionInfo {
    val id: UUID
    val checkout: QrcCheckout
    /** The merchant's reference of the payment. */
    val reference: String?
    val currency: Currency
}

/** As [QrcTransactionInfo], with the merchant's organisation. */
interface QrcTransactionInfoInternal : QrcTransactionInfo {
    val organization: String
}

/**
 * Its fields are ScheduleTransaction's id, checkout and reference plus PaymentInfo's currency and
 * organization, but the constructor order differs from the interface's, so pass arguments by name.
 */
internal class QrcTransactionInfoInternalImpl(
    override val id: UUID,
    override val currency: Currency,
    override val organization: String,
    override val checkout: QrcCheckout,
    override val reference: String?
) : QrcTransactionInfoInternal

/** Why a QR-code payment did not complete. */
sealed class QrcTransactionFailureReason {
    object ActivationNotCompleted : QrcTransactionFailureReason()
    object BackendError : QrcTransactionFailureReason()
    object CancelledByBuyer : QrcTransactionFailureReason()
    object CancelledByMerchant : QrcTransactionFailureReason()
    object FeatureNotEnabled : QrcTransactionFailureReason()
    object LocationFetchFailed : QrcTransactionFailureReason()
    object NetworkError : QrcTransactionFailureReason()
    object NotAuthenticated : QrcTransactionFailureReason()
    object ProductWithoutDescription : QrcTransactionFailureReason()
    object SellerDataError : QrcTransactionFailureReason()
    object TechnicalError : QrcTransactionFailureReason()
    object Timeout : QrcTransactionFailureReason()
    /** [amount] is the highest amount allowed. */
    class AboveMaximum(val amount: Long) : QrcTransactionFailureReason()
    /** [amount] is the lowest amount allowed. */
    class BelowMinimum(val amount: Long) : QrcTransactionFailureReason()

    /**
     * Only the subclass name is printed, so AboveMaximum and BelowMinimum lose their amount:
     * limits of 500 and 1000 both read "BelowMinimum".
     */
    override fun toString(): String = javaClass.simpleName

    /** The reason as reported to analytics, e.g. "AboveMaximum". */
    fun toDescription(): String = toString()
}

/** One QR-code payment, as the screens follow it. */
interface QrcTransaction {
    val info: QrcTransactionInfo
    val state: MutableState<State>

    /**
     * Cancel is the only action a screen can send.
     */
    fun action(action: Action)

    sealed class State {
        object Initial : State()
        object Starting : State()
        /** [payload] is what the QR code shows. */
        class QrCodePayload(val payload: String) : State()
        object Scanned : State()
        object Authorizing : State()
        class Completed(val payment: QrcPayment) : State()
        // Completed and Failed carry the outcome; of the other states, only QrCodePayload carries
        // data.
        class Failed(val reason: QrcTransactionFailureReason) : State()
    }

    sealed class Action {
        object Cancel : Action()
    }

    companion object {
        /**
         * Internal, so only module code can wrap a QrcTransactionInternal; the wrapper receives
         * the events loop it is given.
         */
        internal fun create(internalApi: QrcTransactionInternal, eventsLoop: EventsLoop): QrcTransaction =
            QrcTransactionImpl(internalApi, eventsLoop)
    }
}

/** Starts QR-code payments, one at a time. */
interface QrcTransactionManager {
    val state: MutableState<State>

    fun action(action: Action)

    sealed class State {
        object NotReady : State()
        object Ready : State()
        // The public Busy holds the public QrcTransaction, while the internal Busy holds the
        // QrcTransactionInternal plus the PaymentInfo.
        class Busy(val transaction: QrcTransaction) : State()
    }

    sealed class Action {
        /**
         * Carries the same fields as the internal ScheduleTransaction; the public manager has no
         * Start, Stop or authentication actions, so screens can only schedule.
         */
        class ScheduleTransaction(val id: UUID, val checkout: QrcCheckout, val reference: String?) : Action()
    }

    companion object {
        fun create(internalApi: QrcTransactionManagerInternal, eventsLoop: EventsLoop): QrcTransactionManager =
            QrcTransactionManagerImpl(internalApi, eventsLoop)
    }
}

/**
 * The module-side manager: publicApi is the QrcTransactionManager handed to screens, and state
 * adds the start-up steps and payment info that the public state leaves out.
 */
interface QrcTransactionManagerInternal {
    val state: MutableState<State>
    val publicApi: QrcTransactionManager

    fun action(action: Action)

    /** The signed-in merchant's currency and organisation. */
    class PaymentInfo(val currency: Currency, val organization: String)

    sealed class State {
        object Initial : State()
        object Starting : State()
        object NotAuthenticated : State()
        // Ready and Busy both carry PaymentInfo, so currency and organisation stay at hand while a
        // transaction runs.
        class Ready(val paymentInfo: PaymentInfo) : State()
        class Busy(val paymentInfo: PaymentInfo, val transaction: QrcTransactionInternal) : State()

        // Prints the bare subclass name, so a Busy state logs as "Busy" without its transaction or
        // PaymentInfo.
        override fun toString(): String = javaClass.simpleName
    }

    sealed class Action {
        object Start : Action()
        object Stop : Action()
        /**
         * Authenticated brings the merchant's PaymentInfo; NotAuthenticated carries nothing.
         */
        class Authenticated(val paymentInfo: PaymentInfo) : Action()
        object NotAuthenticated : Action()
        class ScheduleTransaction(val id: UUID, val checkout: QrcCheckout, val reference: String?) : Action()
        class TransactionFinished(val id: UUID) : Action()

        override fun toString(): String = javaClass.simpleName
    }

    companion object {
        /**
         * Passes auth.userConfigState rather than auth itself, and reorders the arguments for the
         * implementation; transactionFactory turns a QrcTransactionInfoInternal into a
         * QrcTransactionInternal.
         */
        internal fun create(
            auth: TorlatroAuth,
            transactionFactory: (QrcTransactionInfoInternal) -> QrcTransactionInternal,
            eventsLoop: EventsLoop,
            log: Log
        ): QrcTransactionManagerInternal =
            QrcTransactionManagerInternalImpl(transactionFactory, auth.userConfigState, eventsLoop, log)
    }
}
