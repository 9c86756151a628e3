package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.payments.android.readers.core.NumericSequence
import java.util.Calendar

/** Date as the reader's YYMMDD digits, e.g. 261217. */
internal fun Calendar.getYYMMDD(): NumericSequence =
    NumericSequence.of((get(Calendar.YEAR) % 100) * 10000L + (get(Calendar.MONTH) + 1) * 100L + get(Calendar.DAY_OF_MONTH))

/** Time of day as the reader's HHMMSS digits, e.g. 074205. */
internal fun Calendar.getHHMMSS(): NumericSequence =
    NumericSequence.of(get(Calendar.HOUR_OF_DAY) * 10000L + get(Calendar.MINUTE) * 100L + get(Calendar.SECOND))

internal fun UserConfig.hasBetaFeature(feature: String): Boolean = userInfo.betaFeatures.contains(feature)
