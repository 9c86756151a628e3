package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.UserConfig
import java.util.Calendar

/** Date as the reader expects it, e.g. "261217". */
internal fun Calendar.getYYMMDD(): String =
    String.format("%02d%02d%02d", get(Calendar.YEAR) % 100, get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH))

/** Time of day as the reader expects it, e.g. "074205". */
internal fun Calendar.getHHMMSS(): String =
    String.format("%02d%02d%02d", get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), get(Calendar.SECOND))

internal fun UserConfig.hasBetaFeature(feature: String): Boolean = userInfo.betaFeatures.contains(feature)
