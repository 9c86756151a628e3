/*
 * Builds the app's identity strings once, in the constructor: the SDK version from BuildConfig,
 * the package name, the installed version name, and a user agent made by filling placeholders in
 * USER_AGENT_TEMPLATE. Each app-derived value is cut to a length limit and passed through the
 * private CharSequence helpers before it is inserted.
 */
package com.zalsavel.payments.android.core

import android.content.Context
import androidx.annotation.Keep
import com.zalsavel.android.commons.util.PlatformInfo
import java.text.Normalizer

@Keep
internal class AppInfoImpl(context: Context, override val deviceId: String, private val platformInfo: PlatformInfo) :
    AppInfo {

    override val sdkVersion: String
    override val appId: String
    override val appVersion: String
    override val userAgent: String

    init {
        // Construction fails with AssertionError when VERSION_NAME is empty or the package has no
        // version name.
        if (BuildConfig.VERSION_NAME.isEmpty()) {
            throw AssertionError("Build is broken. Check that versionCode and versionName are properly set")
        }

        sdkVersion = BuildConfig.VERSION_NAME

        appId = context.applicationContext.packageName

        val packageManager = context.packageManager
        val packageInfo = packageManager.getPackageInfo(context.applicationContext.packageName, 0)

        appVersion = packageInfo?.versionName ?: throw AssertionError()

        // Falls back to the package name when the label is null.
        val appName = packageManager.getApplicationLabel(packageInfo.applicationInfo!!) ?: appId

        userAgent = USER_AGENT_TEMPLATE
            .replace("{appName}", appName.sanitized(APP_NAME_LIMIT))
            .replace("{appVersion}", appVersion.sized(APP_VERSION_LIMIT).cleaned())
            .replace("{appPackage}", appId.sized(APP_PACKAGE_LIMIT).cleaned())
            .replace("{deviceApiLevel}", platformInfo.versionCode)
            .replace("{deviceModel}", platformInfo.deviceModelBrand ?: "Unknown")
            .replace("{deviceLocale}", platformInfo.deviceLocale)
    }

    /**
     * Keeps the last limit characters, so with limit 3 "abcdef" becomes "def".
     */
    private fun CharSequence.sized(limit: Int) = takeLast(limit).toString()

    // Decomposes accented characters and strips the combining marks
    private fun CharSequence.normalized() =
        normalizingRegex.replace(Normalizer.normalize(this, Normalizer.Form.NFD), "")

    /**
     * Replaces every match of allowedRegex with ?.
     */
    private fun CharSequence.cleaned() = allowedRegex.replace(this, "?")

    private fun CharSequence.sanitized(limit: Int) = sized(limit).normalized().cleaned()
}
