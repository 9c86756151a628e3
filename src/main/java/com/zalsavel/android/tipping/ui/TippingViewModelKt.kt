package com.zalsavel.android.tipping.ui

import com.zalsavel.android.commons.util.Log

internal const val MAX_TIP_AMOUNT = 999999L

/**
 * Created once, on first access, with logging always switched on.
 */
internal val Log.Companion.TippingViewModel: Log by lazy {
    Log["TippingViewModel"].apply { enabled = true }
}
