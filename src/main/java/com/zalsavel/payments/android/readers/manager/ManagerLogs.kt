/*
 * One shared logger for the readers manager, made on first use.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.readersManager: Log by lazy { Log.get("ReadersManager") }
