/*
 * Reports the end of a payment on Datecs readers to the backend. It observes the auth state to
 * keep a login flag, and it observes the state of each registered Datecs reader. When a reader
 * reaches Completing while the app is logged in, it posts a TransactionRequest with protocol state
 * TRANSACTION_FINISHED to datecs/finished, using the payment's own network client. register and
 * forget keep the observers in a tag map under a lock.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.network.TransactionRequest
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.io.IOException

/**
 * Tells the backend that a Datecs reader finished an approved payment (protocol state
 * "TRANSACTION_FINISHED") so that it can settle it; only while logged in.
 */
internal class DatecsTransactionFinishedReporter(
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val authState: State<AuthState>,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {
    private val observers = mutableMapOf<String, Pair<Reader, StateObserver<ReaderState>>>()

    /**
     * Written by the auth observer and read by the reader observers. It stays false until the auth
     * state is LOGGED_IN, and any other auth state clears it.
     */
    @Volatile
    private var isLoggedIn = false

    private val authObserver = StateObserver<AuthState> { isLoggedIn = it == AuthState.LOGGED_IN }

    /**
     * Added at construction, so the login flag is tracked before any reader registers.
     */
    init {
        authState.addObserver(authObserver, eventsLoop)
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Only Datecs models are tracked; other readers are ignored and never stored.
        if (model != ReaderModel.DatecsV1 && model != ReaderModel.DatecsV2 && model != ReaderModel.DatecsTouchV1) return
        val observer = StateObserver<ReaderState> { state ->
            if (state is TransactionReaderStates.Completing && isLoggedIn) report(state)
        }
        synchronized(this) {
            // Registering the same tag twice without a forget in between throws.
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
            observers[tag] = reader to observer
        }
        reader.state.addObserver(observer, eventsLoop)
    }

    override fun forget(tag: String) {
        synchronized(this) { observers.remove(tag) }?.let { (reader, observer) -> reader.state.removeObserver(observer) }
    }

    /**
     * Runs once for every Completing notification delivered while logged in.
     */
    private fun report(state: TransactionReaderStates.Completing) {
        val info = state.transaction
        val logger = Log["DatecsTransactionFinishedReporter"]
        // Uses the last known location at the moment of the report; when that is null, location is
        // left out of the body.
        val request = TransactionRequest.create(appInfo, platform.info, locationInfo.lastKnown)
            .reference(info.reference)
            .localId(info.id)
            .context(state.transactionConfig.context)
            .protocolState("TRANSACTION_FINISHED")
            .build()
        // The answer is only logged: a failed request or an error code is neither retried nor
        // passed back to the reader or the payment.
        state.transactionConfig.networkClient.request("datecs/finished", request, object : NetworkClient.Callback {
            override fun onFailure(e: IOException) = logger.e("Finished report failed", e)

            override fun onResponse(response: NetworkClient.Response) = logger.d("Finished report answered ${response.code}")
        })
    }
}
