/*
 * Provides a Log for the info screen, looked up by tag once on first use.
 */
package com.zalsavel.payments.android.ui.readers

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.InfoFragment: Log by lazy { Log["InfoFragment"] }
