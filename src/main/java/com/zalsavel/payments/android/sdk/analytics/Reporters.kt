/*
 * Declares the SDK's analytics reporters, both built on Analytics. InternalAnalyticsReporter takes
 * typed Event values and gets its implementation from the create extension on its otherwise empty
 * companion. AuthAnalyticsReporter is implemented inline, and each method dispatches one Gdp.Event
 * tagged with the SDK version.
 */
package com.zalsavel.payments.android.sdk.analytics

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.sdk.BuildConfig
import org.json.JSONObject

/** Reports the SDK's screens and reader management. */
interface InternalAnalyticsReporter {
    fun report(event: Event)

    /**
     * Events without data are objects; the rest carry the reader state or transaction they
     * describe.
     */
    sealed class Event {
        object ClickedBuyReader : Event()
        object ClickedBuyReaderInHelpView : Event()
        object ClickedContactSupport : Event()
        class ViewedReaderList(val states: List<CardReaderState>) : Event()
        class ViewedReaderDetails(val state: CardReaderState) : Event()
        class ViewedForgetPopup(val state: CardReaderState) : Event()
        class ClickedForgetReader(val state: CardReaderState) : Event()
        class ErasedSignature(val info: TransactionInfo, val readerInfo: SelectedReaderInfo) : Event()
        class ClickedCancelPaymentInPinEntrance(val info: TransactionInfo) : Event()
    }

    /**
     * Kept empty so that create can be declared as an extension, giving
     * InternalAnalyticsReporter.create(analytics).
     */
    companion object
}

fun InternalAnalyticsReporter.Companion.create(analytics: Analytics): InternalAnalyticsReporter =
    InternalAnalyticsReporterImpl(analytics)

/** Reports the sign-in and verification flows. */
interface AuthAnalyticsReporter {
    fun reportAuthStarted()
    fun reportAuthSuccess()
    fun reportVerifyStarted()
    fun reportVerifySuccess()

    companion object {
        fun create(analytics: Analytics): AuthAnalyticsReporter = object : AuthAnalyticsReporter {
            // Every auth event shares "Authentication" and "OAuth" and differs only in page and
            // action; the JSON adds the SDK's version name.
            private fun report(page: String, action: String) = analytics.dispatch(
                Gdp.Event("Authentication", "OAuth", page, action, JSONObject().put("sdkVersion", BuildConfig.VERSION_NAME))
            )

            // For example, this sends page "Login" with action "Started".
            override fun reportAuthStarted() = report("Login", "Started")
            override fun reportAuthSuccess() = report("Login", "Succeeded")
            override fun reportVerifyStarted() = report("Verify", "Started")
            override fun reportVerifySuccess() = report("Verify", "Succeeded")
        }
    }
}
