/*
 * Runs one QR-code in-store payment transaction as a state machine: every input, whether a caller
 * command, a network callback or a socket state, becomes an Action passed to action(). action()
 * posts it onto the events loop, where the reduce overload for the current state picks the next
 * state. When the state changes, onMutate compares the old and new states and starts the work that
 * entering or leaving a state needs: creating the session, starting or stopping the socket,
 * subscribing, fetching the result, or cancelling the backend session. That work reports back
 * through further actions, so the loop keeps going until the Completed or Failed state, and both
 * of those ignore every later action.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.transaction.QrcTransactionInternal.Action
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsAdapter
import com.zalsavel.android.qrc.model.QrcCoordinates
import com.zalsavel.android.qrc.network.QrcCreateInStoreSessionResult
import com.zalsavel.android.qrc.network.QrcGetInStoreSessionResult
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.QrcSocket
import com.zalsavel.payments.android.core.LocationInfo
import com.torlatro.android.sdk.core.payment.PaymentTypeValidator

/**
 * The default stateFactory builds a MutableState that starts at Initial and takes the given
 * callback; supplying another factory swaps the state holder while keeping onMutate as its
 * callback.
 */
internal class QrcTransactionInternalImpl(
    override val info: QrcTransactionInfoInternal,
    private val validator: PaymentTypeValidator,
    private val service: QrcService,
    private val createSocket: () -> QrcSocket,
    private val locationInfo: LocationInfo,
    internal val analytics: TransactionAnalyticsAdapter,
    private val eventsLoop: EventsLoop,
    log: Log,
    stateFactory: ((QrcTransactionInternal.State, QrcTransactionInternal.State) -> Unit) -> MutableState<QrcTransactionInternal.State> = {
        MutableState.create(QrcTransactionInternal.State.Initial, it)
    },
) : QrcTransactionInternal {
    // The logger is scoped to both the tag and this transaction's id, so log lines from concurrent
    // transactions can be told apart.
    internal val logger = log.get("QrcTransaction").get(info.id.toString())
    // onMutate reads socketObserver, which is initialized below this line, so the factory must not
    // invoke the callback while it is building the state.
    override val state: MutableState<QrcTransactionInternal.State> = stateFactory(::onMutate)
    override val publicApi: QrcTransaction = QrcTransaction.create(this, eventsLoop)
    // Turns socket states into actions so they go through the same serialized reducer path as
    // everything else; socket states other than Ready, Event and Closed are ignored.
    private val socketObserver = object : StateObserver<QrcSocket.State> {
        override fun onNext(socketState: QrcSocket.State) {
            if (socketState is QrcSocket.State.Ready) {
                action(Action.SocketStateChanged.Ready)
            } else if (socketState is QrcSocket.State.Event) {
                action(Action.SocketStateChanged.Event(socketState.event))
            } else if (socketState is QrcSocket.State.Closed) {
                action(Action.SocketStateChanged.Closed)
            }
        }
    }

    // Fire-and-forget: the outcome is only logged and never becomes an action, because this runs
    // only after the transaction has already reached Failed.
    private fun onCancelSession(qrcSessionId: String) {
        service.cancelInStoreSession(qrcSessionId) {
            if (it is Success) {
                logger.d("Session cancellation with result ${it.value}")
            }
            if (it is Failure) {
                logger.e("Session cancellation failed", it.error)
            }
        }
    }

    // Runs when the state enters FetchingUrl; its outcome always comes back as a
    // CreateSessionRequest action, which the FetchingUrl reducer handles.
    private fun onCreateSession() {
        val location = locationInfo.lastKnown
        // With no last known location, no request is sent and the FetchingUrl reducer turns
        // LocationFetchFail into Failed(LocationFetchFailed).
        if (location == null) {
            action(Action.CreateSessionRequest.LocationFetchFail)
            return
        }
        val coordinates = QrcCoordinates(
            location.latitude,
            location.longitude,
        )
        // A Success carries the backend's QrcCreateInStoreSessionResult for the reducer to
        // classify, while a transport Failure is logged and becomes Error, which maps to
        // NetworkError.
        service.createInStoreSession(
            checkout = info.checkout,
            coordinates = coordinates,
            currency = info.currency
        ) {
            if (it is Success) {
                action(Action.CreateSessionRequest.Result(it.value))
            }
            if (it is Failure) {
                logger.e("Session creation failed", it.error)
                action(Action.CreateSessionRequest.Error)
            }
        }
    }

    // The ack comes from the socket's Completed event, which FetchingResult stores; a Failure is
    // logged and becomes Error, which the FetchingResult reducer maps to NetworkError.
    private fun onGetInStoreSessionResult(ack: String) {
        service.getInStoreSessionResult(ack) {
            if (it is Success) {
                action(Action.GetInStoreSessionResultRequest.Result(it.value))
            }
            if (it is Failure) {
                logger.e("Session get session result failed", it.error)
                action(Action.GetInStoreSessionResultRequest.Error)
            }
        }
    }

    // Each check fires only when a state family is entered or left, not on moves inside it. For
    // example, Connecting to Subscribing keeps the socket (both are HasSocket) and only sends
    // Subscribe, while Processed to FetchingResult stops the socket and also starts the result
    // fetch.
    internal fun onMutate(old: QrcTransactionInternal.State, newState: QrcTransactionInternal.State) {
        if (old !is QrcTransactionInternal.State.FetchingUrl && newState is QrcTransactionInternal.State.FetchingUrl) {
            onCreateSession()
        }
        // Entering HasSocket is the only place the socket gets started and observed; the socket
        // itself was already created by the FetchingUrl reducer.
        if (old !is QrcTransactionInternal.State.HasSocket && newState is QrcTransactionInternal.State.HasSocket) {
            newState.socket.action(QrcSocket.Action.Start(newState.session.wssUrl))
            newState.socket.state.addObserver(socketObserver)
        }
        // The observer is detached before Stop, so nothing the socket reports while stopping is
        // fed back as an action into the new state.
        if (old is QrcTransactionInternal.State.HasSocket && newState !is QrcTransactionInternal.State.HasSocket) {
            old.socket.state.removeObserver(socketObserver)
            old.socket.action(QrcSocket.Action.Stop)
        }
        // Subscribe is sent only after Connecting has seen Ready, so the socket is already open
        // when the session id is sent over it.
        if (old !is QrcTransactionInternal.State.HasSocket.Subscribing && newState is QrcTransactionInternal.State.HasSocket.Subscribing) {
            newState.socket.action(QrcSocket.Action.Send(QrcSocket.EventOut.Subscribe(newState.session.id)))
        }
        if (old !is QrcTransactionInternal.State.FetchingResult && newState is QrcTransactionInternal.State.FetchingResult) {
            onGetInStoreSessionResult(newState.ack)
        }
        // Only failures from a state that holds a session cancel it server-side; a failure from
        // Initial or FetchingUrl has no session id and so sends no cancel. The socket is stopped
        // by the earlier leaving-HasSocket check in the same call.
        if (old is QrcTransactionInternal.State.HasSocket && newState is QrcTransactionInternal.State.Failed) {
            onCancelSession(old.session.id)
        }
        // A failure while fetching the result also cancels the session; a transition to Completed
        // does not.
        if (old is QrcTransactionInternal.State.FetchingResult && newState is QrcTransactionInternal.State.Failed) {
            onCancelSession(old.session.id)
        }
    }

    // The when has no else branch, so it compiles only while it covers every state subtype, and
    // each branch calls the overload chosen by the state's smart-cast type.
    private fun reduce(
        current: QrcTransactionInternal.State,
        action: QrcTransactionInternal.Action,
    ): QrcTransactionInternal.State {
        return when (current) {
            is QrcTransactionInternal.State.Initial -> reduce(current, action)
            is QrcTransactionInternal.State.FetchingUrl -> reduce(current, action)
            is QrcTransactionInternal.State.HasSocket.Connecting -> reduce(current, action)
            is QrcTransactionInternal.State.HasSocket.Subscribed -> reduce(current, action)
            is QrcTransactionInternal.State.HasSocket.Subscribing -> reduce(current, action)
            is QrcTransactionInternal.State.HasSocket.Scanned -> reduce(current, action)
            is QrcTransactionInternal.State.HasSocket.Processed -> reduce(current, action)
            is QrcTransactionInternal.State.FetchingResult -> reduce(current, action)
            is QrcTransactionInternal.State.Completed -> reduce(current, action)
            is QrcTransactionInternal.State.Failed -> reduce(current, action)
        }
    }

    // Reductions run one at a time on the events loop, so socket observers and network callbacks
    // on other threads never race on the state. Reducers return the same instance to mean "no
    // change", so the identity check sends analytics only for real transitions. Side effects
    // started by onMutate report back through this method, which posts rather than updating the
    // state directly.
    override fun action(action: QrcTransactionInternal.Action) {
        eventsLoop.post {
            state.update {
                val newState = reduce(it, action)
                logger.d("State: $it -> $newState Action: $action")
                if (it !== newState) {
                    analytics.map(it, newState, action)
                }
                newState
            }
        }
    }

    // Only Start and Cancel are accepted here; socket or network actions that arrive before Start
    // leave the state unchanged.
    private fun reduce(
        current: QrcTransactionInternal.State.Initial,
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State = when (action) {
        is Action.Start -> {
            // The checkout amount is checked before any network call; an Ok result moves the state
            // to FetchingUrl, and onMutate then requests the session.
            val result = validator.validate(info.checkout.amount)
            if (result is PaymentTypeValidator.Result.Ok) {
                QrcTransactionInternal.State.FetchingUrl
            } else {
                QrcTransactionInternal.State.Failed(
                    info.id,
                    result.toQrcTransactionFailureReason(),
                )
            }
        }
        is Action.Cancel -> {
            QrcTransactionInternal.State.Failed(
                info.id,
                QrcTransactionFailureReason.CancelledByMerchant,
            )
        }
        else -> current
    }

    // Waiting for the create-session callback; Cancel, NotAuthenticated and each create-session
    // outcome end this state, and every other action is ignored.
    private fun reduce(
        current: QrcTransactionInternal.State.FetchingUrl,
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State = when (action) {
        is Action.Cancel -> {
            QrcTransactionInternal.State.Failed(
                info.id,
                QrcTransactionFailureReason.CancelledByMerchant,
            )
        }
        is Action.NotAuthenticated -> {
            QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NotAuthenticated)
        }
        is Action.CreateSessionRequest.Error -> {
            QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NetworkError)
        }
        is Action.CreateSessionRequest.LocationFetchFail -> {
            QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.LocationFetchFailed)
        }
        is Action.CreateSessionRequest.Result -> {
            // Only SessionCreated continues; InvalidInputFormat and MerchantNotFound both collapse
            // to TechnicalError, and the other backend outcomes each map to their own failure
            // reason.
            when (val result = action.result) {
                is QrcCreateInStoreSessionResult.SessionCreated -> {
                    // The socket is created here but not started; onMutate starts it with the
                    // session's wssUrl when it sees the move into HasSocket.
                    QrcTransactionInternal.State.HasSocket.Connecting(
                        result.session,
                        createSocket(),
                    )
                }

                is QrcCreateInStoreSessionResult.InvalidInputFormat -> {
                    QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.TechnicalError)
                }

                is QrcCreateInStoreSessionResult.ActivationNotCompleted -> {
                    QrcTransactionInternal.State.Failed(
                        info.id,
                        QrcTransactionFailureReason.ActivationNotCompleted,
                    )
                }

                is QrcCreateInStoreSessionResult.MerchantNotFound -> {
                    QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.TechnicalError)
                }

                is QrcCreateInStoreSessionResult.FeatureNotEnabledOrMissingPermission -> {
                    QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.FeatureNotEnabled)
                }

                // NoProductName is matched by equality rather than by type, unlike its sibling
                // branches.
                QrcCreateInStoreSessionResult.NoProductName -> {
                    QrcTransactionInternal.State.Failed(
                        info.id,
                        QrcTransactionFailureReason.ProductWithoutDescription,
                    )
                }

                is QrcCreateInStoreSessionResult.SellerDataError -> {
                    QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.SellerDataError)
                }

                is QrcCreateInStoreSessionResult.BackendError -> {
                    QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.BackendError)
                }
            }
        }

        else -> current
    }

    // Only Ready moves the state forward. A Closed, or any event that arrives before Ready, counts
    // as TechnicalError here, while in the later socket states Closed means NetworkError.
    private fun reduce(
        current: QrcTransactionInternal.State.HasSocket.Connecting,
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State = when (action) {
        is Action.Cancel -> {
            QrcTransactionInternal.State.Failed(
                info.id,
                QrcTransactionFailureReason.CancelledByMerchant,
            )
        }
        is Action.NotAuthenticated -> {
            QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NotAuthenticated)
        }
        is Action.SocketStateChanged.Ready -> {
            QrcTransactionInternal.State.HasSocket.Subscribing(current.session, current.socket)
        }
        is Action.SocketStateChanged.Closed -> {
            QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.TechnicalError)
        }
        is Action.SocketStateChanged.Event -> {
            QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.TechnicalError)
        }
        else -> {
            current
        }
    }

    // Events may arrive ahead of the subscribe acknowledgement, so Scanned, Processed or Completed
    // here jump straight to the matching later state instead of waiting for Subscribed.
    private fun reduce(
        current: QrcTransactionInternal.State.HasSocket.Subscribing,
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State = when (action) {
        is Action.Cancel -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.CancelledByMerchant
            )
        }
        is Action.NotAuthenticated -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.NotAuthenticated
            )
        }
        is Action.SocketStateChanged.Closed -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.NetworkError
            )
        }
        is Action.SocketStateChanged.Event -> {
            // The when covers every EventIn type with no else, so a new inbound event type has to
            // be handled in each of the four socket-state reducers. An Error event maps its type
            // through toFailureReason.
            when (val event = action.event) {
                is QrcSocket.EventIn.Subscribed -> {
                    QrcTransactionInternal.State.HasSocket.Subscribed(current.session, current.socket)
                }

                is QrcSocket.EventIn.Scanned -> {
                    QrcTransactionInternal.State.HasSocket.Scanned(current.session, current.socket)
                }

                is QrcSocket.EventIn.Processed -> {
                    QrcTransactionInternal.State.HasSocket.Processed(current.session, current.socket)
                }

                is QrcSocket.EventIn.Completed -> {
                    // Completed hands the ack to FetchingResult, and leaving HasSocket makes
                    // onMutate stop the socket and then fetch the result with that ack.
                    QrcTransactionInternal.State.FetchingResult(event.ack, current.session)
                }

                is QrcSocket.EventIn.Error -> {
                    QrcTransactionInternal.State.Failed(
                        id = info.id,
                        reason = event.type.toFailureReason(),
                    )
                }
            }
        }
        else -> {
            current
        }
    }

    // Same as Subscribing except that a repeated Subscribed event is ignored.
    private fun reduce(
        current: QrcTransactionInternal.State.HasSocket.Subscribed,
        action: QrcTransactionInternal.Action,
    ): QrcTransactionInternal.State = when (action) {
        is Action.Cancel -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.CancelledByMerchant
            )
        }
        is Action.NotAuthenticated -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.NotAuthenticated
            )
        }
        is Action.SocketStateChanged.Closed -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.NetworkError
            )
        }

        is Action.SocketStateChanged.Event -> {
            // The progress events only move forward: Subscribed leaves the state as it is, and
            // Scanned, Processed and Completed advance it.
            when (val event = action.event) {
                is QrcSocket.EventIn.Subscribed -> {
                    current
                }

                is QrcSocket.EventIn.Scanned -> {
                    QrcTransactionInternal.State.HasSocket.Scanned(current.session, current.socket)
                }

                is QrcSocket.EventIn.Processed -> {
                    QrcTransactionInternal.State.HasSocket.Processed(current.session, current.socket)
                }

                is QrcSocket.EventIn.Completed -> {
                    QrcTransactionInternal.State.FetchingResult(event.ack, current.session)
                }

                is QrcSocket.EventIn.Error -> {
                    QrcTransactionInternal.State.Failed(
                        id = info.id,
                        reason = event.type.toFailureReason(),
                    )
                }
            }
        }
        else -> {
            current
        }
    }

    // The state never moves backwards: Subscribed and a repeated Scanned return current, so
    // analytics and onMutate see no transition.
    private fun reduce(
        current: QrcTransactionInternal.State.HasSocket.Scanned,
        action: QrcTransactionInternal.Action,
    ): QrcTransactionInternal.State = when (action) {
        is Action.Cancel -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.CancelledByMerchant
            )
        }
        is Action.NotAuthenticated -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.NotAuthenticated
            )
        }
        is Action.SocketStateChanged.Closed -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.NetworkError
            )
        }

        is Action.SocketStateChanged.Event -> {
            // Only Processed, Completed or an Error event change the state from Scanned.
            when (val event = action.event) {
                is QrcSocket.EventIn.Subscribed -> {
                    current
                }

                is QrcSocket.EventIn.Scanned -> {
                    current
                }

                is QrcSocket.EventIn.Processed -> {
                    QrcTransactionInternal.State.HasSocket.Processed(current.session, current.socket)
                }

                is QrcSocket.EventIn.Completed -> {
                    QrcTransactionInternal.State.FetchingResult(event.ack, current.session)
                }

                is QrcSocket.EventIn.Error -> {
                    QrcTransactionInternal.State.Failed(
                        id = info.id,
                        reason = event.type.toFailureReason(),
                    )
                }
            }
        }
        else -> {
            current
        }
    }

    // Besides ignoring Cancel, this state still fails on NotAuthenticated, on a closed socket or
    // on an Error event, and it moves on only through Completed.
    private fun reduce(
        current: QrcTransactionInternal.State.HasSocket.Processed,
        action: QrcTransactionInternal.Action,
    ): QrcTransactionInternal.State = when (action) {
        // Cancel is ignored once the payment is processed
        is Action.Cancel -> {
            current
        }
        is Action.NotAuthenticated -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.NotAuthenticated
            )
        }
        is Action.SocketStateChanged.Closed -> {
            QrcTransactionInternal.State.Failed(
                id = info.id,
                reason = QrcTransactionFailureReason.NetworkError
            )
        }

        is Action.SocketStateChanged.Event -> {
            // Every progress event before Completed is a duplicate here and leaves the state
            // unchanged.
            when (val event = action.event) {
                is QrcSocket.EventIn.Subscribed -> {
                    current
                }

                is QrcSocket.EventIn.Scanned -> {
                    current
                }

                is QrcSocket.EventIn.Processed -> {
                    current
                }

                is QrcSocket.EventIn.Completed -> {
                    QrcTransactionInternal.State.FetchingResult(event.ack, current.session)
                }

                is QrcSocket.EventIn.Error -> {
                    QrcTransactionInternal.State.Failed(
                        id = info.id,
                        reason = event.type.toFailureReason(),
                    )
                }
            }
        }
        else -> {
            current
        }
    }

    // The socket is already stopped in this state, so only the result request's outcome or
    // NotAuthenticated can end it.
    private fun reduce(
        current: QrcTransactionInternal.State.FetchingResult,
        action: QrcTransactionInternal.Action,
    ): QrcTransactionInternal.State = when (action) {
        // Cancel is ignored while the result is being fetched
        is Action.Cancel -> current
        is Action.NotAuthenticated -> {
            QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NotAuthenticated)
        }
        is Action.GetInStoreSessionResultRequest.Error -> {
            QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NetworkError)
        }
        is Action.GetInStoreSessionResultRequest.Result -> {
            // Only Completed yields a successful payment; each other result ends in Failed, and
            // onMutate then cancels the session because the old state is FetchingResult.
            when (val result = action.result) {
                is QrcGetInStoreSessionResult.Completed -> {
                    QrcTransactionInternal.State.Completed(info.id, result.payment)
                }

                is QrcGetInStoreSessionResult.NotFound -> {
                    QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.TechnicalError)
                }

                is QrcGetInStoreSessionResult.FeatureNotEnabledOrMissingPermission -> {
                    QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.FeatureNotEnabled)
                }

                is QrcGetInStoreSessionResult.SellerDataError -> {
                    QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.SellerDataError)
                }

                is QrcGetInStoreSessionResult.BackendError -> {
                    QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.BackendError)
                }
            }
        }
        else -> current
    }

    // Terminal: every action returns the same instance, so action() records no analytics and no
    // further transition.
    private fun reduce(
        current: QrcTransactionInternal.State.Completed,
        @Suppress("UNUSED_PARAMETER") action: QrcTransactionInternal.Action,
    ): QrcTransactionInternal.State.Completed = current

    // Terminal as well; a late Cancel or socket event cannot replace the recorded failure reason.
    private fun reduce(
        current: QrcTransactionInternal.State.Failed,
        @Suppress("UNUSED_PARAMETER") action: QrcTransactionInternal.Action,
    ): QrcTransactionInternal.State.Failed = current
}
