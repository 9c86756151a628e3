@file:JvmName("ReaderTransactionSignatureCollectorKt")

package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderModel

/**
 * The signature collector log is created lazily on first access.
 */
private val readerSignatureCollectorDelegate = lazy(ReaderSignatureCollectorInitializer)

internal val Log.Companion.readerSignatureCollector: Log by readerSignatureCollectorDelegate

/**
 * Prefixes scheduled signature timeout tags.
 */
internal const val TAG_PREFIX = "signature_timeout_"

/**
 * Signature timeout, in minutes.
 */
internal const val INTERVAL_M = 3L

private const val DATECS_SIGNATURE_URL = "datecs/signature"

/**
 * All three Datecs models share one path. Any other model throws AssertionError.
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
