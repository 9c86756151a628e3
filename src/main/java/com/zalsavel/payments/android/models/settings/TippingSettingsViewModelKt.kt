package com.zalsavel.payments.android.models.settings

import com.zalsavel.android.commons.util.Log

/**
 * Created on first access, so the logger lookup runs only when this property is first read.
 */
private val terminalTippingSettingsViewModelDelegate = lazy { Log["TerminalTippingSettingsViewModel"] }
val Log.Companion.TerminalTippingSettingsViewModel: Log
    get() = terminalTippingSettingsViewModelDelegate.value
