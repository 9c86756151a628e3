/*
 * Lazy loggers for the reader scanner and the model picker, each made on first use.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.readerScanner: Log by lazy { Log.get("ReaderScanner") }

internal val Log.Companion.readerModelPicker: Log by lazy { Log.get("ReaderModelPicker") }
