package com.zalsavel.android.qrc.venmo

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

const val DEV_FLAG_SIMULATE_US = "VenmoQrc: Simulate UI for US user"
internal val EventsLoop.Companion.VenmoQrc: EventsLoop by lazy { EventsLoop("VenmoQrc") }
internal val Log.Companion.VenmoQrc: Log by lazy { Log["VenmoQrc"] }
/**
 * Must be assigned before first use; reading it earlier throws
 * UninitializedPropertyAccessException.
 */
internal lateinit var delegate: VenmoQrcSDKDelegate

private const val PREFERENCES_NAME = "zalsavel-venmo-qrc-sdk"
