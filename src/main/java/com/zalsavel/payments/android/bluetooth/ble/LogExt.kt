package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.android.commons.util.Log

/**
 * This log with its logging switched on or off.
 */
internal fun Log.debug(enabled: Boolean): Log = apply { this.enabled = enabled }

/**
 * A log that writes through this one and follows its settings.
 */
internal fun Log.wrap(): Log = object : Log by this {}
