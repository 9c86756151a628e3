/*
 * Follows every registered reader through the one-observer-per-tag bookkeeping of
 * ReaderObserversManager, and acts on each Validating state that is not detached from the reader.
 * It sends a request in protocol state VALIDATION, built from the state's transaction and
 * configuration, to the configuration's payment URL for the reader's model, using the
 * configuration's own network client. On any response code or on failure, the reader is told to
 * complete that transaction, so the reader's progress does not depend on the backend's answer.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.network.TransactionRequest
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import java.io.IOException

/**
 * When a reader validates a payment that was canceled after the card was read, tells the backend
 * (protocol state "VALIDATION") so that it drops the card data, then lets the reader finish the
 * payment whatever the answer.
 */
internal class ReaderTransactionValidator(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val userConfig: State<UserConfig>,
    private val translations: Translations,
    eventsLoop: EventsLoop
) : ReaderObserversManager(eventsLoop) {

    /**
     * Never returns null, so no registered reader is skipped; other reader states are ignored.
     */
    override fun observer(tag: String, model: ReaderModel, reader: Reader) = StateObserver<ReaderState> { state ->
        if (state is TransactionReaderStates.Validating && !state.isDetachedFromReader) validate(reader, model, state)
    }

    private fun validate(reader: Reader, model: ReaderModel, state: TransactionReaderStates.Validating) {
        val info = state.transaction
        // Amount, reference, currency and local id come from the transaction being validated;
        // context and descriptors come from its configuration.
        val request = TransactionRequest.create(appInfo, platform.info, locationInfo.lastKnown)
            .amount(info.amount)
            .reference(info.reference)
            .currency(info.currency)
            .localId(info.id)
            .context(state.transactionConfig.context)
            .descriptors(state.transactionConfig.descriptors)
            .protocolState("VALIDATION")
            .build()
        // Tagged with the transaction id, so its validation lines sit with the rest of that
        // payment's log.
        val logger = Log.transaction[info.id.toString()]
        state.transactionConfig.networkClient.request(
            state.transactionConfig.method.paymentUrl(model),
            request,
            object : NetworkClient.Callback {
                // A network failure is only logged; the reader still completes.
                override fun onFailure(e: IOException) {
                    logger.e("Validation failed", e)
                    reader.command(TransactionReaderCommands.Complete(info.id))
                }

                override fun onResponse(response: NetworkClient.Response) {
                    // Only the response code is logged; the body is not read, and any code leads
                    // to completion.
                    logger.d("Validation answered ${response.code}")
                    reader.command(TransactionReaderCommands.Complete(info.id))
                }
            }
        )
    }
}
