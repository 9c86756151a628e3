package com.zalsavel.payments.android.readers

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.manager.CardReaderStateObserver
import com.zalsavel.payments.android.readers.manager.CardReaderStateObserverImpl
import com.zalsavel.payments.android.readers.storage.ReadersStorage
import com.zalsavel.payments.android.readers.update.ReaderUpdateAnalyticsReporter

/**
 * The observer of one paired reader, reporting its software updates to analytics.
 */
internal fun CardReaderStateObserver.Companion.create(
    tag: String,
    info: CardReaderInfo,
    reader: Reader,
    analytics: Analytics,
    @Suppress("UNUSED_PARAMETER") context: Context,
    storage: ReadersStorage,
    translations: Translations,
    eventsLoop: EventsLoop
): CardReaderStateObserver = CardReaderStateObserverImpl(
    tag, info, reader, storage, translations, ReaderUpdateAnalyticsReporter(analytics), eventsLoop
)
