/*
 * Named loggers for refunds and for the refunds manager, each built once on first use.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.refund: Log by lazy { Log["Refund"] }

internal val Log.Companion.refundsManager: Log by lazy { Log["RefundsManager"] }
