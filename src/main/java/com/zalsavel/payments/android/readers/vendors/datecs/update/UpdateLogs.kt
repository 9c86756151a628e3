/*
 * Shared ReaderUpdater log for this package, created on first use.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.readerUpdater: Log by lazy { Log.get("ReaderUpdater") }
