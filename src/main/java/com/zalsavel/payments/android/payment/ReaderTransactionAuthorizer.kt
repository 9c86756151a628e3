/*
 * Tracks network and login state for each registered card reader and, when a reader asks for
 * authorization, either fails the transaction locally or sends the reader's responses to the
 * backend and turns the reply into a reader command. ReaderTransactionAuthorizer keeps one
 * ReaderStateObserver per tag. Registering subscribes that observer to network, auth and reader
 * state on the events loop, and forgetting unsubscribes it. Each observer folds network and auth
 * changes into a small State made of connectivity plus an authorized flag. It handles Required and
 * Batch reader states as side effects that leave that State unchanged. ResponseCallback maps each
 * network outcome to a Failed or Batch command, and swaps the failure reason for CanceledByReader
 * when the transaction was already canceled.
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
import com.zalsavel.payments.android.payment.network.toTransactionCommandsPayload
import com.zalsavel.payments.android.payment.network.toTransactionDeclinedPayload
import com.zalsavel.payments.android.payment.network.toTransactionPayload
import com.zalsavel.payments.android.payment.network.TransactionRequest
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.ResponseParser

import java.io.IOException
import java.util.UUID

/**
 * Implements ReaderStateManager by owning one observer per reader tag. Every access to the tag map
 * happens inside synchronized(this), so register and forget may be called from different threads.
 */
internal class ReaderTransactionAuthorizer(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val authState: com.zalsavel.android.commons.state.State<AuthState>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Maps each reader tag to its live observer. An entry exists exactly between a successful
     * register and the matching forget.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun register(
        tag: String,
        model: ReaderModel,
        reader: Reader
    ) {
        // The duplicate check and the insert share one lock, so two concurrent registrations of
        // the same tag cannot both succeed. A duplicate throws AssertionError and leaves the
        // existing observer untouched.
        val observer = synchronized(this) {
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(
                tag,
                reader,
                network,
                appInfo,
                platform,
                locationInfo,
                authState,
                translations
            ).apply { observers[tag] = this }
        }

        // Subscribing happens after the lock is released, so observer callbacks are never set up
        // while the map lock is held.
        observer.register(eventsLoop)
    }

    /**
     * The removal runs under the lock and the unsubscribe runs outside it. Forgetting an unknown
     * tag is a no-op, because remove returns null and the safe call skips unregister.
     */
    override fun forget(tag: String) {
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    /**
     * Holds the per-reader authorization state and reacts to reader, network and login changes.
     * Each instance must be registered once and unregistered with the same observer objects.
     */
    class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>,
        private val translations: Translations,
        private val responseParser: ResponseParser = ResponseParser.create()
    ) {

        private val logger = Log.ReaderTransactionAuthorizer.get(tag)

        /**
         * Connectivity is carried by the subclass type and login by the isAuthorized flag, so a
         * change to either one rebuilds the state while keeping the other.
         */
        sealed class State(val isAuthorized: Boolean) {
            class HasInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
            class HasNoInternetConnection(isAuthorized: Boolean) : State(isAuthorized)
        }

        /**
         * Starts as connected but not authorized. A Required reader state that arrives before any
         * auth update therefore fails with AuthRequired.
         */
        private val state = MutableState.create<State>(
            State.HasInternetConnection(false)
        )

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(data: ReaderState) {
                // Both reduce functions return currentState unchanged and only issue reader
                // commands. Reader states other than Required and Batch are ignored.
                state.update { currentState ->
                    when (data) {
                        is TransactionAuthorizerState.Required -> data.reduce(currentState)
                        is TransactionAuthorizerState.Batch -> data.reduce(currentState)
                        else -> currentState
                    }
                }
            }
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(newState: Network.State) {
                // Unknown is treated like Disconnected, so authorization fails with NetworkError
                // until a Connected state arrives. The authorized flag is carried over unchanged.
                state.update { currentState ->
                    when (newState) {
                        is Network.State.Unknown,
                        is Network.State.Disconnected -> State.HasNoInternetConnection(
                            currentState.isAuthorized
                        )

                        is Network.State.Connected -> State.HasInternetConnection(
                            currentState.isAuthorized
                        )
                    }
                }
            }
        }

        private val authStateObserver = object : StateObserver<AuthState> {
            override fun onNext(newState: AuthState) {
                // Only LOGGED_IN counts as authorized; every other AuthState value clears the
                // flag. When the flag is unchanged, the same state instance is returned and
                // nothing is rebuilt.
                val isAuthorized = newState == AuthState.LOGGED_IN
                state.update { currentState ->
                    if (isAuthorized == currentState.isAuthorized) return@update currentState

                    when (currentState) {
                        is State.HasNoInternetConnection -> State.HasNoInternetConnection(
                            isAuthorized
                        )

                        is State.HasInternetConnection -> State.HasInternetConnection(isAuthorized)
                    }
                }
            }
        }

        /**
         * All three subscriptions deliver on the same events loop, so the update lambdas for
         * network, auth and reader state do not interleave.
         */
        fun register(eventsLoop: EventsLoop) {
            network.state.addObserver(networkObserver, eventsLoop)
            authState.addObserver(authStateObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        /**
         * Removes the exact observer instances added in register. Calling this without a prior
         * register relies on removeObserver tolerating unknown observers.
         */
        fun unregister() {
            network.state.removeObserver(networkObserver)
            authState.removeObserver(authStateObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * The checks run in order, so connectivity wins over login. For example, a reader that is
         * offline and logged out gets NetworkError, not AuthRequired. The backend request is sent
         * only when the reader is connected and authorized.
         */
        private fun TransactionAuthorizerState.Required.reduce(currentState: State) =
            currentState.also {
                when {
                    it is State.HasNoInternetConnection -> reader.command(
                        TransactionAuthorizerReaderCommand.Failed(
                            transaction.id,
                            TransactionFailureReason.NetworkError(translations)
                        )
                    )

                    !it.isAuthorized -> reader.command(
                        TransactionAuthorizerReaderCommand.Failed(
                            transaction.id,
                            TransactionFailureReason.AuthRequired(translations)
                        )
                    )

                    else -> sendRequest(info, response, transaction, transactionConfig)
                }
            }

        /**
         * Builds the backend request from app, platform and last known location plus the
         * transaction fields, with the protocol state fixed to RESPONSE_FROM_READER.
         */
        private fun sendRequest(
            readerInfo: CardReaderInfo,
            response: List<ByteArray>,
            transactionInfo: TransactionInfo,
            config: TransactionConfig
        ) {
            // Installments are added only when an installment option is set. A gratuity amount is
            // added only when gratuity is a GratuityInfo.Value; other gratuity kinds add nothing.
            val request = TransactionRequest.create(
                appInfo,
                platform.info,
                locationInfo.lastKnown
            ).amount(transactionInfo.amount)
                .reference(transactionInfo.reference)
                .currency(transactionInfo.currency)
                .identifier(readerInfo.model.identifier(readerInfo.capabilities))
                .localId(transactionInfo.id)
                .context(config.context)
                .responses(response)
                .descriptors(config.descriptors)
                .protocolState("RESPONSE_FROM_READER").also { request ->
                    transactionInfo.installmentOption?.let { option ->
                        request.installments(option.installments, option.cardType)
                    }
                }.also { request ->
                    (transactionInfo.gratuity as? GratuityInfo.Value)?.let { gratuity ->
                        request.gratuityAmount(gratuity.amount)
                    }
                }
                .build()
                .also { logger.d("App -> Backend $it") }

            // The URL comes from the config's payment method for this reader model. The callback
            // captures isCanceled as it stands at send time, so a cancel after sending does not
            // change how the reply is reported.
            config.networkClient.request(
                config.method.paymentUrl(readerInfo.model),
                request,
                ResponseCallback(
                    logger,
                    reader,
                    transactionInfo.id,
                    config,
                    transactionInfo.isCanceled,
                    translations,
                    responseParser
                )
            )
        }

        /**
         * The number of results is the index of the next command to run. For example, with 3
         * commands and 1 result, commands[1] is run; with 3 results, BatchDone is sent. Each
         * command must be a ParametrisedCommand, or the cast throws.
         */
        private fun TransactionAuthorizerState.Batch.reduce(currentState: State) =
            currentState.also {
                val size = results.size
                if (size < commands.size) {
                    reader.command(
                        TransactionAuthorizerReaderCommand.RunCommand(
                            transaction.id,
                            (commands[size] as ParametrisedCommand).builder()
                        )
                    )
                } else reader.command(TransactionAuthorizerReaderCommand.BatchDone(transaction.id))
            }

        /**
         * Turns one backend reply into reader commands for transaction id, using the config and
         * cancel flag captured when the request was sent.
         */
        class ResponseCallback(
            private val logger: Log,
            private val reader: Reader,
            private val id: UUID,
            private val config: TransactionConfig,
            private val isCanceled: Boolean,
            private val translations: Translations,
            private val responseParser: ResponseParser
        ) : NetworkClient.Callback {

            /**
             * Transport failures become NetworkError, or CanceledByReader if the transaction had
             * been canceled.
             */
            override fun onFailure(e: IOException) {
                logger.e("Request failed", e)
                reader.command(
                    TransactionAuthorizerReaderCommand.Failed(
                        id,
                        TransactionFailureReason.NetworkError(translations).onCancelationFailureReason()
                    )
                )
            }

            /**
             * Failures are checked in order: a non-successful HTTP code, then a null or empty
             * body, then the status parsed from the body, then a missing payload. Only a fully
             * valid payload reaches the protocol-state switch. Only IOException is caught, so the
             * AssertionErrors thrown below propagate to the caller.
             */
            override fun onResponse(response: NetworkClient.Response) {
                try {
                    when {
                        !response.isSuccessful -> {
                            logger.d("App <- Backend http code: ${response.code}")
                            reader.command(
                                TransactionAuthorizerReaderCommand.Failed(
                                    id,
                                    TransactionFailureReason.BackendError(
                                        translations,
                                        null
                                    ).onCancelationFailureReason()
                                )
                            )
                        }

                        else -> response.body()
                            .also { logger.d("App <- Backend $it") }
                            .takeIf { !it.isNullOrEmpty() }?.let { body ->
                            responseParser.parse(body).also { parsedResponse ->
                                when {
                                    // This status is read from the parsed body, not the HTTP code.
                                    // For example, 503 sends Failed and then invalidates the URL,
                                    // while 404 only sends Failed.
                                    parsedResponse.status != 200 -> {
                                        reader.command(
                                            TransactionAuthorizerReaderCommand.Failed(
                                                id,
                                                TransactionFailureReason.BackendError(
                                                    translations,
                                                    null
                                                ).onCancelationFailureReason()
                                            )
                                        )
                                        // Server errors invalidate the URL the request was sent to
                                        if (parsedResponse.status in 500..599) {
                                            response.invalidateUrl()
                                        }
                                    }

                                    !parsedResponse.hasPayload -> reader.command(
                                        TransactionAuthorizerReaderCommand.Failed(
                                            id,
                                            TransactionFailureReason.EmptyPayload(translations)
                                                .onCancelationFailureReason()
                                        )
                                    )

                                    else -> {
                                        // The protocol state string selects the next step. Any
                                        // value other than the two handled here fails with
                                        // UnsupportedConversation.
                                        val transactionPayload = parsedResponse.toTransactionPayload()
                                        logger.d("Processing new protocol state: ${transactionPayload.state}")
                                        when (transactionPayload.state) {
                                            "ISSUE_READER_COMMAND" -> {
                                                // config.mutate applies the context returned by the
                                                // backend. The mutated config is paired with the
                                                // payload and travels with the Batch command, so the
                                                // next request uses it.
                                                val payload = parsedResponse
                                                    .toTransactionCommandsPayload().let {
                                                        config.mutate(it.context) to it
                                                    }

                                                // An online pin context ("op") must carry at most
                                                // one command. More than one throws before any
                                                // reader command is sent.
                                                if (payload.second.context == "op" && payload.second.commands.size > 1) {
                                                    throw AssertionError("Online pin context should have only one command")
                                                }

                                                reader.command(
                                                    TransactionAuthorizerReaderCommand.Batch(
                                                        id,
                                                        payload.second.commands,
                                                        payload.first
                                                    )
                                                )
                                            }

                                            "COMMUNICATION_FINISHED" -> when {
                                                // Approval is not handled by this state manager. It
                                                // throws, and no reader command is sent for the
                                                // transaction.
                                                transactionPayload.result == "TRANSACTION_APPROVED" -> {
                                                    throw AssertionError("State TRANSACTION_APPROVED is not supported by this state manager")
                                                }

                                                else -> {
                                                    // Decline title and description are translated with
                                                    // the device locale. The cancel flag chooses
                                                    // CanceledByBackend over BackendError, and both keep
                                                    // the backend result string.
                                                    // onCancelationFailureReason is not applied on this
                                                    // path.
                                                    val payload =
                                                        parsedResponse.toTransactionDeclinedPayload()
                                                    reader.command(
                                                        TransactionAuthorizerReaderCommand.Failed(
                                                            id,
                                                            when {
                                                                isCanceled -> TransactionFailureReason.CanceledByBackend(
                                                                    translations.translate(
                                                                        Translations.LocaleSource.Device,
                                                                        payload.title
                                                                    ),
                                                                    translations.translate(
                                                                        Translations.LocaleSource.Device,
                                                                        payload.description
                                                                    ),
                                                                    transactionPayload.result
                                                                )

                                                                else -> TransactionFailureReason.BackendError(
                                                                    translations.translate(
                                                                        Translations.LocaleSource.Device,
                                                                        payload.title
                                                                    ),
                                                                    translations.translate(
                                                                        Translations.LocaleSource.Device,
                                                                        payload.description
                                                                    ),
                                                                    transactionPayload.result
                                                                )
                                                            }
                                                        )
                                                    )
                                                }
                                            }

                                            else -> reader.command(
                                                TransactionAuthorizerReaderCommand.Failed(
                                                    id,
                                                    TransactionFailureReason.UnsupportedConversation(
                                                        translations
                                                    ).onCancelationFailureReason()
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        } ?: reader.command(
                            TransactionAuthorizerReaderCommand.Failed(
                                id,
                                TransactionFailureReason.EmptyResponse(translations)
                                    .onCancelationFailureReason()
                            )
                        )
                    }
                } catch (e: IOException) {
                    // Catches IOException from reading the body or parsing it, and reports it like
                    // a transport failure.
                    logger.e("Response processing failed", e)
                    reader.command(
                        TransactionAuthorizerReaderCommand.Failed(
                            id,
                            TransactionFailureReason.NetworkError(translations)
                                .onCancelationFailureReason()
                        )
                    )
                }
            }

            /**
             * When the transaction was canceled, every reason passed through here is replaced by
             * CanceledByReader and the original reason is dropped. For example, NetworkError on a
             * canceled transaction is reported as CanceledByReader.
             */
            private fun TransactionFailureReason.onCancelationFailureReason() = when {
                isCanceled -> TransactionFailureReason.CanceledByReader(translations)
                else -> this
            }
        }

    }

}
