/*
 * Per-model configuration helpers and the rule for reusing a cached reader configuration.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import java.util.concurrent.TimeUnit

private const val URL_DATECS_CONFIG = "datecs/config"

internal val Log.Companion.readerConfigurator: Log by lazy { readerConfiguratorInitializer() }

private fun readerConfiguratorInitializer(): Log = Log.get("ReaderConfigurator")

internal fun ReaderModel.configurationUrl() =
    when (this) {
        ReaderModel.DatecsV1, ReaderModel.DatecsV2, ReaderModel.DatecsTouchV1 -> URL_DATECS_CONFIG
    }

/**
 * All three models may proceed without configuration.
 */
internal val ReaderModel.canSkipConfiguration
    get() = when (this) {
        ReaderModel.DatecsV1, ReaderModel.DatecsV2, ReaderModel.DatecsTouchV1 -> true
    }

/**
 * A cached configuration is reused only if it is under a day old and matches the reader's current
 * software and firmware; e.g. an age of exactly 86,400,000 ms fails, as does a timestamp later
 * than currentTime.
 */
internal fun ReaderConfiguration.isUpToDate(
    currentTime: Long,
    info: ReaderSoftwareInfo,
) =
    currentTime >= timestamp &&
        currentTime - timestamp < CONFIGURATION_CACHE_LIFETIME &&
        info.softwareVersionName == softwareVersion &&
        info.firmwareVersion == firmwareVersion

private val CONFIGURATION_CACHE_LIFETIME = TimeUnit.DAYS.toMillis(1)
