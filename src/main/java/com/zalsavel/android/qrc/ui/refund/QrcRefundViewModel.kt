/*
 * Runs a refund screen as a state machine held in a LiveData that is saved in a SavedStateHandle,
 * moving from Initial through Loading, Ready, Elevating and Refunding to Success, with Failed and
 * Invalid as the other ends. onStart begins loading the payment or settles a restored Elevating
 * state, and onConfirmClick asks the authentication manager for an elevated scope. The observer
 * registered in init sends every state change to onMutate, which starts the refund and reports
 * analytics when a state is first entered. Each refundManager and authManager callback acts only
 * if the state is still the one that began the call, so a back press or another move turns a late
 * result into a no-op. elevationStorage records by uuid that elevation succeeded, so a recreated
 * instance can go on to Refunding.
 */
package com.zalsavel.android.qrc.ui.refund

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.analytics.RefundAnalyticsReporter
import com.zalsavel.android.qrc.analytics.reportFailureReason
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.network.toRefundFailureReason
import com.zalsavel.android.qrc.refund.QrcRefundManager
import com.zalsavel.android.qrc.refund.RefundFailureReason
import com.zalsavel.android.qrc.refund.RetrieveFailureReason
import com.torlatro.android.sdk.core.auth.AuthenticationManager
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext

import java.util.UUID

/**
 * The uuid keys both the saved-state entry and the elevationStorage entry, so instances with
 * different uuids keep separate state and separate elevation flags; subclasses supply the manager,
 * the storage and the reporter factory.
 */
abstract class QrcRefundViewModel constructor(
    handle: SavedStateHandle,
    val uuid: UUID,
    val request: QrcRefundRequest,
    val eventsLoop: EventsLoop = EventsLoop.main
) : ViewModel() {

    /**
     * Resolved from the global context on first use, which is the first confirm click.
     */
    private val authManager: AuthenticationManager by lazy {
        TorlatroGlobalContext.get(
            KeyTag(AuthenticationManager::class.java),
            null
        )
    }

    /**
     * Kept in a field so onCleared can remove it; an observeForever observer is never detached by
     * a lifecycle.
     */
    private val mutationObserver: Observer<State>

    /**
     * Putting the uuid in the key lets this refund's state survive process death without clashing
     * with another refund screen.
     */
    private val tag: String = "QrcRefundViewModel#state#${uuid}"

    /**
     * The default Initial applies only when the handle holds nothing under the tag; otherwise the
     * saved state comes back.
     */
    val state: MutableLiveData<State> = handle.getLiveData(tag, State.Initial)

    /**
     * Created once, on the first state that carries a payment; a load failure before any Ready
     * therefore reports nothing, because reporter is still null.
     */
    private var reporter: RefundAnalyticsReporter? = null

    /**
     * False in every new instance, which lets onStart tell a Loading restored from saved state
     * (whose fetch ended with the old instance) from one this instance started.
     */
    private var loadRequested = false

    abstract fun onCreateReporter(type: QrcPaymentType): RefundAnalyticsReporter

    abstract val refundManager: QrcRefundManager

    abstract val elevationStorage: ElevationInMemoryStorage

    init {
        // Remembers the previous state so onMutate can react to transitions.
        var last: State? = state.value ?: State.Initial
        // LiveData hands a new observer its current value at once, so the first onMutate call sees
        // old and new of the same type and starts nothing; for example, a restored Refunding does
        // not send a second refund.
        mutationObserver = Observer<State> {
            onMutate(last, it)
            last = it
        }
        state.observeForever(mutationObserver)
    }

    /**
     * Reached only when Refunding is entered. Both callbacks clear the elevation flag first, so a
     * later recreation will not resume refunding. postValue may be called from any thread. On
     * success the returned payment's amount becomes the refunded amount and payment.amount the
     * original; for example, 1000 returned against 2500 gives QrcRefund(type, 1000, 2500,
     * refundReference, transactionId).
     */
    private fun onDoRefund(payment: QrcPayment) {
        refundManager.refundPayment(
            request.paymentReference,
            request.refundReference,
            request.refundType,
            { data ->
                if (state.value is State.Refunding) {
                    elevationStorage.remove(uuid.toString())
                    state.postValue(
                        State.Success(
                            data.toQrcRefund(payment.amount, request.refundReference)
                        )
                    )
                }
            },
            {
                if (state.value is State.Refunding) {
                    elevationStorage.remove(uuid.toString())
                    state.postValue(
                        State.Failed(
                            it
                        )
                    )
                }
            }
        )
    }

    private fun onInitial() {
        // Set synchronously, before the fetch, so the Loading checks in the callbacks already hold
        // when a result arrives.
        state.value = State.Loading
        loadRequested = true
        refundManager.retrievePayment(
            request.paymentReference,
            {
                if (state.value is State.Loading) {
                    state.postValue(State.Ready(it))
                }
            },
            {
                // A failure after a back press is dropped, because the state is then Invalid
                // rather than Loading.
                if (state.value is State.Loading) {
                    state.postValue(
                        State.Failed(
                            it.toRefundFailureReason()
                        )
                    )
                }
            }
        )
    }

    /**
     * The match ignores case, and every other value falls back to PayPal; for example "venmo"
     * gives Venmo and "card" gives PayPal.
     */
    private fun String.toQrcPaymentType(): QrcPaymentType {
        return when {
            "VENMO".equals(this, ignoreCase = true) -> QrcPaymentType.Venmo
            else -> QrcPaymentType.PayPal
        }
    }

    private fun QrcPayment.toQrcRefund(
        originalAmount: Long,
        reference: String
    ): QrcRefund {
        // The transaction id is null when the payment carries no details.
        return QrcRefund(
            type,
            amount,
            originalAmount,
            reference,
            details?.transactionId
        )
    }

    fun onBackPressed() {
        // Moving to Invalid turns every pending callback into a no-op through its state check, and
        // onMutate reports the cancellation.
        state.value = State.Invalid
    }

    override fun onCleared() {
        super.onCleared()
        state.removeObserver(mutationObserver)
        reporter = null
    }

    /**
     * Acts only from Ready, so a second tap while Elevating or Refunding does not start another
     * elevation.
     */
    fun onConfirmClick(activity: Activity) {
        val current = state.value

        if (current !is State.Ready) {
            return
        }

        // Set synchronously so onMutate runs now and the Elevating check in the callback sees this
        // state.
        state.value = State.Elevating(current.payment)

        authManager.elevate(activity, Scope.Refund) {
            when (it) {
                is Success -> {
                    if (state.value is State.Elevating) {
                        // The flag is written before Refunding is posted, so a recreated instance
                        // that still holds Elevating moves to Refunding in onStart instead of back
                        // to Ready.
                        elevationStorage.add(uuid.toString())
                        if (state.value is State.Elevating) {
                            // The payment is taken from the Ready captured at click time; entering
                            // Refunding makes onMutate start the refund.
                            state.postValue(
                                State.Refunding(
                                    (current).payment
                                )
                            )
                        }
                    }
                }
                is Failure -> {
                    if (state.value is State.Elevating) {
                        elevationStorage.remove(uuid.toString())
                        // A failed or refused elevation ends the flow as NotAuthorized; the flag
                        // is cleared so onStart cannot resume a refund.
                        state.value = State.Failed(RefundFailureReason.NotAuthorized())
                    }
                }
            }
        }
    }

    /**
     * Called from the observer with the previous and new state. The payment type comes from any
     * state that carries a payment and is used only to create the reporter once. Each report fires
     * only when a state type is first entered, so setting a second Ready after a Ready does not
     * report the view again.
     */
    fun onMutate(old: State?, new: State) {
        val currentType = when (new) {
            is State.Elevating -> new.payment.type
            is State.Ready -> new.payment.type
            is State.Refunding -> new.payment.type
            else -> null
        }

        if (currentType != null && reporter == null) {
            reporter = onCreateReporter(currentType.toQrcPaymentType())
        }

        if (old !is State.Ready && new is State.Ready) {
            reporter?.reportViewedRefund()
        }

        // This entry into Refunding is the only place a refund request starts, reached after a
        // successful elevation or from onStart when the flag is set.
        if (old !is State.Refunding && new is State.Refunding) {
            onDoRefund(new.payment)
        }

        if (old !is State.Success && new is State.Success) {
            reporter?.reportViewedRefundInfo()
        }

        if (old !is State.Failed && new is State.Failed) {
            reporter?.reportFailureReason(new.reason)
        }

        if (old !is State.Invalid && new is State.Invalid) {
            reporter?.reportCancelledRefund()
        }
    }

    /**
     * Resumes work after creation or recreation. Initial, or a restored Loading with no fetch
     * started by this instance, starts loading the payment. Elevating is
     * resolved from elevationStorage, because the elevate callback may never arrive for a
     * recreated screen.
     */
    fun onStart() {
        val current = state.value
        if (current is State.Initial || (current is State.Loading && !loadRequested)) {
            onInitial()
        }
        if (current is State.Elevating) {
            // The flag is true only between a successful elevation and the refund result that
            // clears it.
            if (elevationStorage.get(uuid.toString())) {
                state.value = State.Refunding((current).payment)
            } else {
                // With no flag the outcome of the elevation is unknown, so the user is sent back
                // to Ready to confirm again.
                state.value = State.Ready((current).payment)
            }
        }
    }

    /**
     * States are Parcelable so the SavedStateHandle can keep them. The object states write one
     * placeholder int that their CREATOR reads and discards before returning the singleton. The
     * payment-carrying states store the payment with writeParcelable, and the !! on reading turns
     * a missing payment into a restore failure.
     */
    sealed class State : Parcelable {
        object Initial : State() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            override fun describeContents(): Int {
                return 0
            }

                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<Initial> {
                    override fun createFromParcel(parcel: Parcel): Initial {
                        parcel.readInt()
                        return Initial
                    }

                    override fun newArray(size: Int): Array<Initial?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        object Loading : State() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            override fun describeContents(): Int {
                return 0
            }

                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<Loading> {
                    override fun createFromParcel(parcel: Parcel): Loading {
                        parcel.readInt()
                        return Loading
                    }

                    override fun newArray(size: Int): Array<Loading?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        class Ready(
            val payment: QrcPayment
        ) : State() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(payment, flags)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<Ready> {
                    override fun createFromParcel(parcel: Parcel): Ready {
                        return Ready(
                            parcel.readParcelable<QrcPayment>(
                                Ready::class.java.classLoader
                            )!!
                        )
                    }

                    override fun newArray(size: Int): Array<Ready?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        class Elevating(
            val payment: QrcPayment
        ) : State() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(payment, flags)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<Elevating> {
                    override fun createFromParcel(parcel: Parcel): Elevating {
                        return Elevating(
                            parcel.readParcelable<QrcPayment>(
                                Elevating::class.java.classLoader
                            )!!
                        )
                    }

                    override fun newArray(size: Int): Array<Elevating?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        class Refunding(
            val payment: QrcPayment
        ) : State() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(payment, flags)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<Refunding> {
                    override fun createFromParcel(parcel: Parcel): Refunding {
                        return Refunding(
                            parcel.readParcelable<QrcPayment>(
                                Refunding::class.java.classLoader
                            )!!
                        )
                    }

                    override fun newArray(size: Int): Array<Refunding?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Success writes the refund's fields inline with QrcRefund's own writeToParcel and reads
         * them back with QrcRefund.CREATOR, so these two must stay matched; unlike
         * writeParcelable, no class name is stored.
         */
        class Success(
            val info: QrcRefund
        ) : State() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                info.writeToParcel(parcel, flags)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<Success> {
                    override fun createFromParcel(parcel: Parcel): Success {
                        return Success(
                            QrcRefund.CREATOR.createFromParcel(
                                parcel
                            )
                        )
                    }

                    override fun newArray(size: Int): Array<Success?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * writeParcelable stores the concrete reason's class name, so a subclass such as
         * NotAuthorized is restored as itself; like Success and Invalid, nothing in this class
         * moves out of Failed.
         */
        class Failed(
            val reason: RefundFailureReason
        ) : State() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeParcelable(reason, flags)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<Failed> {
                    override fun createFromParcel(parcel: Parcel): Failed {
                        return Failed(
                            parcel.readParcelable<RefundFailureReason>(
                                Failed::class.java.classLoader
                            )!!
                        )
                    }

                    override fun newArray(size: Int): Array<Failed?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Entered only through onBackPressed, and no method here leaves it.
         */
        object Invalid : State() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            override fun describeContents(): Int {
                return 0
            }

                @JvmField
                @Suppress("unused")
                val CREATOR = object : Parcelable.Creator<Invalid> {
                    override fun createFromParcel(parcel: Parcel): Invalid {
                        parcel.readInt()
                        return Invalid
                    }

                    override fun newArray(size: Int): Array<Invalid?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
