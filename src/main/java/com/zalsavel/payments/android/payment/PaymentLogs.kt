/*
 * Named loggers for payment code, each looked up from Log by name once, on first use, through
 * lazy; the signature collector's logger comes from an invocable object instead.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.transaction: Log by lazy { Log["Transaction"] }

internal val Log.Companion.transactionsManager: Log by lazy { Log["TransactionsManager"] }

internal val Log.Companion.ReaderTransactionAuthorizer: Log by lazy { Log["ReaderTransactionAuthorizer"] }

/** Creates the signature collector log on first use (see ReaderTransactionSignatureCollectorKt). */
internal object ReaderSignatureCollectorInitializer : () -> Log {
    override fun invoke(): Log = Log["ReaderSignatureCollector"]
}
