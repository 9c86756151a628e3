package com.zalsavel.payments.android.core

import androidx.annotation.Keep

/** What the backend is told about this app and SDK. */
@Keep
interface AppInfo {
    val deviceId: String
    val sdkVersion: String
    val appId: String
    val appVersion: String
    val userAgent: String

    companion object
}
