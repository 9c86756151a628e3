/*
 * Provides a Log for the present card screen, looked up by tag once on first use.
 */
package com.zalsavel.payments.android.ui.payment

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.presentCardFragment: Log by lazy { Log["PresentCardFragment"] }
