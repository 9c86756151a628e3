/*
 * Keeps one observer per registered reader tag. Each observer watches network, login and reader
 * state on the events loop and folds connectivity and authorization into a small state value. When
 * a reader starts collecting a signature, a timeout is armed. A collected signature either fails
 * the transaction at once or is sent to the backend, whose reply is turned into an Approved or
 * Failed command on the reader. Nothing is observed until register runs, and forget stops
 * observing.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionFailureReason.AuthRequired
import com.zalsavel.payments.android.payment.TransactionFailureReason.BackendError
import com.zalsavel.payments.android.payment.TransactionFailureReason.EmptyPayload
import com.zalsavel.payments.android.payment.TransactionFailureReason.EmptyResponse
import com.zalsavel.payments.android.payment.TransactionFailureReason.NetworkError
import com.zalsavel.payments.android.payment.TransactionFailureReason.SignatureCanceled
import com.zalsavel.payments.android.payment.TransactionFailureReason.SignatureTimeout
import com.zalsavel.payments.android.payment.TransactionReaderCommands.Approved
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorReaderCommand.Failed
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState.Canceled
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState.Collected
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState.Collecting
import com.zalsavel.payments.android.payment.network.SignatureRequest
import com.zalsavel.payments.android.payment.network.toSignaturePayload
import com.zalsavel.payments.android.payment.network.updateCardPaymentUUID
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser

import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Implements ReaderStateManager by mapping tags to ReaderStateObserver instances; the map is
 * guarded by synchronizing on this collector.
 */
internal class ReaderTransactionSignatureCollector(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val authState: com.zalsavel.android.commons.state.State<AuthState>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
) : ReaderStateManager {

    /**
     * Keyed by the caller's tag; at most one observer per tag because register rejects duplicates.
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    /**
     * Removes the entry under the lock but unregisters outside it, so observer removal never runs
     * while holding the collector's monitor; an unknown tag yields null and does nothing.
     */
    override fun forget(tag: String) {
        val toRemove = synchronized(this) {
            observers.remove(tag)
        }
        toRemove?.unregister()
    }

    /**
     * Throws AssertionError if the tag is already present; the observer is stored before its
     * observers are attached, so a concurrent forget on the same tag can already find it.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(
                tag = tag,
                reader = reader,
                network = network,
                appInfo = appInfo,
                platform = platform,
                locationInfo = locationInfo,
                authState = authState,
                translations = translations,
                eventsLoop = eventsLoop
            ).also {
                observers[tag] = it
            }
        }
        observer.register()
    }

    /**
     * Holds per-reader logic: three StateObserver callbacks update a shared MutableState, and
     * reader events trigger timeout handling, early failures or a backend request whose callback
     * answers the reader.
     */
    class ReaderStateObserver(
        private val tag: String,
        private val reader: Reader,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>,
        private val translations: Translations,
        private val eventsLoop: EventsLoop,
        private val responseParser: ResponseParser = ResponseParser.create(),
    ) {

        /**
         * Logger scoped to this reader's tag, taken from the lazily created
         * readerSignatureCollector log.
         */
        private val logger: Log = Log.readerSignatureCollector.get(tag)

        /**
         * Only Collecting, Collected and Canceled reader states are acted on; every other reader
         * state leaves the tracked state as it is.
         */
        private val readerStateObserver = object : StateObserver<ReaderState> {

            override fun onNext(readerState: ReaderState) {
                // Each reduce returns the same State instance, so this update exists for its side
                // effects (timeouts, commands, requests), not to change connectivity or
                // authorization.
                state.update { state ->
                    when (readerState) {
                        is Collecting -> state.reduce(readerState)
                        is Collected -> state.reduce(readerState)
                        is Canceled -> state.reduce(readerState)
                        else -> state
                    }
                }
            }
        }

        private val networkObserver = object : StateObserver<Network.State> {

            // Replaces the state with a fresh instance that keeps the current isAuthorized flag;
            // Unknown is treated the same as Disconnected.
            override fun onNext(networkState: Network.State) {
                state.update { state ->
                    when (networkState) {
                        is Network.State.Unknown, is Network.State.Disconnected ->
                            State.HasNoInternetConnection(state.isAuthorized)

                        is Network.State.Connected ->
                            State.HasInternetConnection(state.isAuthorized)
                    }
                }
            }
        }

        private val authStateObserver = object : StateObserver<AuthState> {

            override fun onNext(authValue: AuthState) {
                // Any auth value other than LOGGED_IN counts as not authorized.
                val isLoggedIn = authValue == AuthState.LOGGED_IN
                state.update { state ->
                    if (state.isAuthorized == isLoggedIn) return@update state
                    when (state) {
                        is State.HasNoInternetConnection ->
                            State.HasNoInternetConnection(isLoggedIn)

                        is State.HasInternetConnection ->
                            State.HasInternetConnection(isLoggedIn)
                    }
                }
            }
        }

        /**
         * Starts as connected but unauthorized, so until the network and auth observers report, a
         * collected signature is failed with AuthRequired.
         */
        private val state: MutableState<State> =
            MutableState.create(State.HasInternetConnection(false))

        /**
         * All three observers are delivered on eventsLoop, which is also where timeouts are
         * scheduled; this must be called before any reader events are handled.
         */
        fun register() {
            network.state.addObserver(networkObserver, eventsLoop)
            authState.addObserver(authStateObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            network.state.removeObserver(networkObserver)
            authState.removeObserver(authStateObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * Arms a timeout of INTERVAL_M minutes (3) keyed by prefix, tag and transaction id, for
         * example "signature_timeout_" + tag + id. When it fires, it fails the transaction with
         * SignatureTimeout, unless a collected or canceled signature disarmed it first. The state
         * itself is returned unchanged.
         */
        private fun State.reduce(readerState: Collecting): State {
            val timeoutTag = TAG_PREFIX + tag + readerState.transaction.id
            eventsLoop.schedule(timeoutTag, INTERVAL_M, TimeUnit.MINUTES) {
                reader.command(
                    Failed(
                        readerState.transaction.id,
                        SignatureTimeout(translations)
                    )
                )
            }
            return this
        }

        /**
         * Disarms the timeout first so it cannot fail a transaction that is already being
         * resolved. Detached signatures stop here with no command. The connectivity check comes
         * before the authorization check, so a disconnected and logged-out state reports
         * NetworkError, not AuthRequired.
         */
        private fun State.reduce(readerState: Collected) = also { state ->
            eventsLoop.cancel(TAG_PREFIX + tag + readerState.transaction.id)
            if (readerState.isDetachedFromReader) return@also

            // Fails immediately rather than attempting a request while offline.
            if (state is State.HasNoInternetConnection) {
                reader.command(
                    Failed(
                        readerState.transaction.id,
                        NetworkError(translations)
                    )
                )
                return@also
            }

            if (!state.isAuthorized) {
                reader.command(
                    Failed(
                        readerState.transaction.id,
                        AuthRequired(translations)
                    )
                )
                return@also
            }

            // Reached only when connected and authorized; the outcome arrives later through
            // ResponseCallback.
            sendRequest(
                readerState.info,
                readerState.signature,
                readerState.transaction,
                readerState.transactionConfig,
                readerState.payload,
            )
        }

        /**
         * Disarms the pending timeout, then fails the transaction with SignatureCanceled
         * regardless of connectivity or login.
         */
        private fun State.reduce(readerState: Canceled) = also { state ->
            eventsLoop.cancel(TAG_PREFIX + tag + readerState.transaction.id)
            reader.command(Failed(
                readerState.transaction.id,
                SignatureCanceled(translations)
            ))
        }

        private fun sendRequest(
            readerInfo: CardReaderInfo,
            signature: Signature,
            transactionInfo: TransactionInfo,
            transactionConfig: TransactionConfig,
            transactionPayload: TransactionApprovedPayload,
        ) {
            // Builds the request from app, platform and last known location, then adds the
            // transaction reference, local id, signature, the reader identifier derived from model
            // and capabilities, and a fixed protocol state.
            val request = SignatureRequest.create(
                appInfo,
                platform.info,
                locationInfo.lastKnown
            )
                .reference(transactionInfo.reference)
                .localId(transactionInfo.id)
                .signature(signature)
                .identifier(readerInfo.model.identifier(readerInfo.capabilities))
                .protocolState("READY_TO_ISSUE_COMMAND")
                .build()

            logger.d("App -> Backend $request")

            // Uses the transaction's own network client; signatureUrl throws AssertionError for
            // reader models without a signature endpoint.
            transactionConfig.networkClient.request(
                readerInfo.model.signatureUrl,
                request,
                ResponseCallback(
                    transactionInfo.id,
                    logger,
                    reader,
                    responseParser,
                    translations,
                    transactionPayload
                ),
            )
        }

        /**
         * Encodes connectivity in the subclass and authorization in isAuthorized; both observers
         * build new instances instead of mutating.
         */
        sealed class State(val isAuthorized: Boolean) {

            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }

        /**
         * Tied to a single transaction id; every outcome ends in exactly one Approved or Failed
         * command for that id, unless a non-IOException escapes.
         */
        class ResponseCallback(
            private val id: UUID,
            private val logger: Log,
            private val reader: Reader,
            private val responseParser: ResponseParser,
            private val translations: Translations,
            private val basePayload: TransactionApprovedPayload,
        ) : NetworkClient.Callback {

            /**
             * Transport failures are reported as NetworkError.
             */
            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)
                reader.command(Failed(id, NetworkError(translations)))
            }

            /**
             * Checks run in order: HTTP status, empty body, parsed status, payload presence, then
             * approval.
             */
            override fun onResponse(response: NetworkClient.Response) {
                try {
                    // A non-successful HTTP response fails with BackendError before the body is
                    // read.
                    if (!response.isSuccessful) {
                        logger.d("App <- Backend http code: ${response.code}")
                        reader.command(
                            Failed(
                                id,
                                BackendError(translations, null)
                            )
                        )
                        return
                    }
                    val body = response.body()
                    logger.d("App <- Backend $body")
                    // Both a null body and an empty string produce EmptyResponse.
                    if (body.isNullOrEmpty()) {
                        reader.command(Failed(id, EmptyResponse(translations)))
                        return
                    }
                    // The HTTP call can succeed while the parsed response carries its own status,
                    // which is checked separately.
                    val currentResponse = responseParser.parse(body)
                    // Any parsed status other than 200 fails the transaction; for example 404 only
                    // fails, while 503 also falls in the range below and invalidates the URL.
                    if (currentResponse.status != 200) {
                        reader.command(
                            Failed(
                                id,
                                BackendError(translations, null)
                            )
                        )

                        // Invalidate the url if there is a server error
                        if (currentResponse.status in 500..599) {
                            response.invalidateUrl()
                        }
                        return
                    }
                    // A 200 response without payload fails with EmptyPayload instead of approving.
                    if (!currentResponse.hasPayload) {
                        reader.command(Failed(id, EmptyPayload(translations)))
                        return
                    }
                    // Approval reuses the payload captured when the signature was collected,
                    // replacing only its card payment UUID with the one from the backend.
                    val payload = currentResponse.toSignaturePayload()
                    reader.command(
                        Approved(id, basePayload.updateCardPaymentUUID(payload.cardPaymentUUID))
                    )
                } catch (e: IOException) {
                    // Parse or body read errors that raise IOException are reported as
                    // NetworkError, the same as transport failures.
                    logger.e("Response processing failed", e)
                    reader.command(Failed(id, NetworkError(translations)))
                }
            }
        }
    }
}

/**
 * Created on first access to the log property below and reused afterwards.
 */
private val readerSignatureCollectorDelegate = lazy(ReaderSignatureCollectorInitializer)

internal val Log.Companion.readerSignatureCollector: Log by readerSignatureCollectorDelegate

/**
 * The schedule and both cancel calls build the key as this prefix + reader tag + transaction id,
 * so all three must use the same parts to match.
 */
internal const val TAG_PREFIX = "signature_timeout_"

/**
 * Read as minutes by the timeout scheduling in reduce.
 */
internal const val INTERVAL_M = 3L

/**
 * Shared by all three supported Datecs models.
 */
private const val DATECS_SIGNATURE_URL = "datecs/signature"

/**
 * Throws AssertionError for any model other than the three listed, which surfaces from sendRequest
 * during a Collected update.
 */
internal val ReaderModel.signatureUrl: String
    get() {
        return when (this) {
            ReaderModel.DatecsV1 -> DATECS_SIGNATURE_URL
            ReaderModel.DatecsV2 -> DATECS_SIGNATURE_URL
            ReaderModel.DatecsTouchV1 -> DATECS_SIGNATURE_URL
            else -> throw AssertionError("Not supported model $this")
        }
    }
