/*
 * Describes this app and SDK to the backend, and builds that description through two create
 * extensions on the interface's companion: one reads the platform info from Platform, the other
 * takes it as a parameter.
 */
package com.zalsavel.payments.android.core

import android.content.Context
import androidx.annotation.Keep
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformInfo

/** What the backend is told about this app and SDK. */
@Keep
interface AppInfo {
    val deviceId: String
    val sdkVersion: String
    val appId: String
    val appVersion: String
    val userAgent: String

    /**
     * Left empty so that the create functions below can be called as AppInfo.create(...).
     */
    companion object
}

internal const val APP_NAME_LIMIT = 48
internal const val APP_PACKAGE_LIMIT = 64
internal const val APP_VERSION_LIMIT = 12

internal const val USER_AGENT_TEMPLATE =
    "{appName} {appVersion} AppId: {appPackage} SDK/1.32.0 (Android {deviceApiLevel}, {deviceModel}, {deviceLocale})"

@Keep
fun AppInfo.Companion.create(context: Context, deviceId: String): AppInfo = AppInfoImpl(context, deviceId, Platform.info)

@Keep
fun AppInfo.Companion.create(context: Context, deviceId: String, info: PlatformInfo): AppInfo =
    AppInfoImpl(context, deviceId, info)

/**
 * Two patterns: runs of Unicode nonspacing marks such as combining accents, and runs of any
 * character other than ASCII letters, digits, space, dot, hyphen and underscore.
 */
internal val normalizingRegex = "\\p{Mn}+".toRegex()
internal val allowedRegex = "[^A-Za-z0-9 .\\-_]+".toRegex()
