/*
 * Declares lazily created loggers for the V1 and V2 readers, each transport logger being a child
 * of its generation's logger.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log

val Log.Companion.DatecsReaderV1: Log by lazy { Log.get("DatecsReaderV1") }

val Log.Companion.DatecsReaderV2: Log by lazy { Log.get("DatecsReaderV2") }

val Log.Companion.datecsReaderV1Transport: Log by lazy { Log.DatecsReaderV1.get("Transport") }

val Log.Companion.datecsReaderV2Transport: Log by lazy { Log.DatecsReaderV2.get("Transport") }
