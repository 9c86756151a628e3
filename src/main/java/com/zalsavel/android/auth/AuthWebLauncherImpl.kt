/*
 * Opens web URIs for authorization in a Chrome custom tab when possible, and otherwise through a
 * plain ACTION_VIEW intent. Custom tabs count as supported only when the Chrome package answers
 * the custom tabs service action. warmUp binds to that service, warms the client and runs a
 * callback; both the constructor and prepare use that callback to unbind again, and prepare also
 * hints the URIs to preload. The connection is reachable only through a weak reference in the
 * connection field, which each bind and each connect overwrites.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle

import androidx.annotation.ColorInt
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection

import com.zalsavel.android.auth.log.Loggable
import com.zalsavel.android.auth.log.Logger
import com.zalsavel.android.auth.log.withStackTrace
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.core.data.result.asSuccess

import java.lang.ref.WeakReference

/**
 * An implementation of the [AuthWebLauncher] interface.
 */
internal class AuthWebLauncherImpl(
    override val logger: Logger,
    private val context: Context,
    // Custom tabs are supported when Chrome provides the custom tabs service
    private val isCustomTabsSupported: () -> Boolean = {
        context.packageManager
            .queryIntentServices(Intent(CUSTOM_TABS_SERVICE_ACTION).setPackage(CHROME_PACKAGE_NAME), 0)
            .isNotEmpty()
    }
) : AuthWebLauncher, Loggable {

    companion object {
        private const val CHROME_PACKAGE_NAME = "com.android.chrome"

        private val CUSTOM_TABS_SERVICE_ACTION = CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION
    }

    override val logTag: String = "AuthWebLauncherImpl"

    internal fun warmUp(
        onWarmedUp: CustomTabsClient?.() -> Unit
    ) {
        // When custom tabs are unsupported, nothing is bound and onWarmedUp never runs, so prepare
        // then does nothing.
        if (!this.isCustomTabsSupported()) {
            return
        }

        val connection =
            object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                    info("Custom tabs client connected".withStackTrace())
                    client.warmup(0)
                    // Points the field back at this connection, so a callback that reads
                    // connection unbinds the one that just connected even if a later warmUp
                    // replaced the field.
                    this@AuthWebLauncherImpl.connection = WeakReference<CustomTabsServiceConnection>(this)

                    onWarmedUp.invoke(client)
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    info("Custom tabs client unbound".withStackTrace())
                }
            }
                .let { WeakReference<CustomTabsServiceConnection>(it) }
                .also { this.connection = it }
                .get()

        // The weak reference's get() is nullable, so binding runs only with a live object; the
        // bind result is ignored.
        if (connection != null) {
            CustomTabsClient.bindCustomTabsService(this.context, CHROME_PACKAGE_NAME, connection)
        }
    }

    private fun launchStandardBrowser(activity: Activity, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        activity.startActivity(intent)
    }

    /** A weak reference will be kept, so hold onto it for the time the service needs to stay bound. */
    internal var connection: WeakReference<CustomTabsServiceConnection>? = null

    // Placed after the connection field so that its initializer does not wipe the reference warmUp
    // stores; the callback unbinds once the client is warmed.
    init {
        warmUp {
            connection?.get()?.let {
                unbindService(it)
            }
        } // Warm up right away
    }

    internal fun unbindService(connection: ServiceConnection) {
        // Context.unbindService throws IllegalArgumentException for a connection that is not
        // bound, such as one an earlier callback already unbound; that case is swallowed.
        try {
            this.context.unbindService(connection)
        } catch (expected: Exception) {
            // Service wasn't bound
        }
    }

    // Starts OAuthActivity with the URI, toolbar color and task id, without checking for custom
    // tab support.
    override fun launchContainerActivity(activity: Activity, uri: Uri, taskId: String, toolbarColor: Int) {
        activity.startActivity(OAuthActivity.intent(activity, uri, toolbarColor, taskId))
    }

    // Returns Success(true) when a custom tab was started with request code 1, and Success(false)
    // when the standard browser was used; exceptions from startActivity propagate to the caller.
    internal fun launchCustomTab(activity: Activity, uri: Uri, @ColorInt color: Int): Result<Boolean, Throwable> {
        val isSupported = if (isCustomTabsSupported()) {
            val customTabsIntent = CustomTabsIntent.Builder()
                .setToolbarColor(color)
                .build()

            customTabsIntent.intent.data = uri
            activity.startActivityForResult(customTabsIntent.intent, 1)
            true
        } else {
            launchStandardBrowser(activity, uri)
            false
        }

        return isSupported.asSuccess()
    }

    // If launching throws, for example when no activity handles the intent, retries with the
    // standard browser and reports Success(false); only when that also throws is the second error
    // returned as Failure.
    override fun launchInBrowser(activity: Activity, uri: Uri, toolbarColor: Int): Result<Boolean, Throwable> {
        return try {
            info("Launching browser with URI $uri".withStackTrace())
            launchCustomTab(activity, uri, toolbarColor)
        } catch (error: Exception) {
            try {
                launchStandardBrowser(activity, uri)

                // custom tab not launched (standard browser was launched)
                false.asSuccess()
            } catch (error: Exception) {
                error.asFailure()
            }
        }
    }

    override fun prepare(vararg uris: Uri) {
        warmUp {
            if (uris.isNotEmpty()) {
                var otherUrls: List<Bundle>? = null
                if (uris.size > 1) {
                    // For URIs a, b and c, b and c become bundles of extra likely URLs while a
                    // goes first to mayLaunchUrl; a single URI leaves otherUrls null.
                    otherUrls = listOf(*uris.toList()
                        .subList(1, uris.size)
                        .map { uri ->
                            Bundle().also {
                                it.putParcelable(CustomTabsService.KEY_URL, uri)
                            }
                        }
                        .toTypedArray())
                }

                (this?.newSession(null)?.mayLaunchUrl(uris.first(), null, otherUrls))
            }

            // Unbinds right after the hint, using the connection that the connect callback just
            // stored.
            connection?.get()?.let {
                unbindService(it)
            }
        }
    }
}
