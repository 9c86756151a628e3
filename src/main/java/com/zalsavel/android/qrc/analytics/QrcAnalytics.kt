/*
 * Builds the analytics reporters of the QR-code flows. Each page reporter is an anonymous
 * QrcGdpReporter tied to a flow id, a payment type and a page name. Each of its methods maps one
 * screen or payment event to a fixed action name plus optional extras. QrcGdpReporter turns every
 * call into one GDP event whose payload carries the SDK version and the session id.
 * HerdAnalyticsReporter, which times a payment, is built separately over the platform clock.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.qrc.activation.QrcActivationFailureReason
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.refund.RefundFailureReason
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.transaction.QrcTransactionInternal
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.core.AppInfo
import java.util.UUID
import org.json.JSONObject

/** Times a QR-code payment from start to its end. */
interface HerdAnalyticsReporter {
    fun reportPaymentStat()
    fun reportPaymentCompleted()
    fun reportWebSocketFailed(reason: String?)
    fun reportPaymentFailed(reason: QrcTransactionFailureReason)

    companion object {
        // The type's enum name, such as "PayPal", is passed on together with the real platform
        // clock.
        fun create(type: QrcPaymentType, analytics: Analytics): HerdAnalyticsReporter =
            HerdAnalyticsReporterImpl(type.name, analytics, Platform.clock)
    }
}

/** Turns a payment's state changes into analytics reports. */
interface TransactionAnalyticsAdapter {
    fun map(old: QrcTransactionInternal.State, state: QrcTransactionInternal.State, action: QrcTransactionInternal.Action)

    companion object
}

interface ActivationAnalyticsReporter {
    fun reportScreenOpen()
    fun reportScreenClosed()
    fun reportStartPagerScroll()
    fun reportShowPagerLastPage()
    fun reportReportBottomSheetExpanded()
    fun reportClickedActivate()
    fun reportActivationCompleted()
    fun reportActivationError(reason: QrcActivationFailureReason)
    fun reportFeatureFlagMissing()
    fun reportTogged(enabled: Boolean)
    fun reportClickedGeneralTerms()
    fun reportClickedPaymentsTerms()
    fun reportClickedPrivacyTerms()
    fun reportClickedReadMore()

    companion object {
        // Each call makes a new reporter. Its id is the sessionId of every event it sends, so
        // events share a session only when they are made with the same id.
        fun create(id: UUID, type: QrcPaymentType, appInfo: AppInfo, analytics: Analytics): ActivationAnalyticsReporter =
            object : QrcGdpReporter(id, type, appInfo, analytics, "Activation"), ActivationAnalyticsReporter {
                override fun reportScreenOpen() = report("ViewedScreen")
                override fun reportScreenClosed() = report("ClosedScreen")
                override fun reportStartPagerScroll() = report("StartedPagerScroll")
                override fun reportShowPagerLastPage() = report("ViewedPagerLastPage")
                override fun reportReportBottomSheetExpanded() = report("ExpandedBottomSheet")
                override fun reportClickedActivate() = report("ClickedActivate")
                override fun reportActivationCompleted() = report("ActivationCompleted")
                override fun reportActivationError(reason: QrcActivationFailureReason) =
                    report("ActivationFailed", "reason" to reason.toString())
                override fun reportFeatureFlagMissing() = report("FeatureFlagMissing")
                // enabled is put into the payload as a JSON boolean, not a string.
                override fun reportTogged(enabled: Boolean) = report("Toggled", "enabled" to enabled)
                override fun reportClickedGeneralTerms() = report("ClickedGeneralTerms")
                override fun reportClickedPaymentsTerms() = report("ClickedPaymentsTerms")
                override fun reportClickedPrivacyTerms() = report("ClickedPrivacyTerms")
                override fun reportClickedReadMore() = report("ClickedReadMore")
            }
    }
}

interface PaymentInfoAnalyticsReporter {
    fun reportClickedGeneralTerms()
    fun reportClickedPaymentsTerms()
    fun reportClickedPrivacyTerms()
    fun reportClickedReadMore()

    companion object {
        fun create(id: UUID, type: QrcPaymentType, appInfo: AppInfo, analytics: Analytics): PaymentInfoAnalyticsReporter =
            object : QrcGdpReporter(id, type, appInfo, analytics, "PaymentInfo"), PaymentInfoAnalyticsReporter {
                override fun reportClickedGeneralTerms() = report("ClickedGeneralTerms")
                override fun reportClickedPaymentsTerms() = report("ClickedPaymentsTerms")
                override fun reportClickedPrivacyTerms() = report("ClickedPrivacyTerms")
                override fun reportClickedReadMore() = report("ClickedReadMore")
            }
    }
}

interface RefundAnalyticsReporter {
    fun reportViewedRefund()
    fun reportViewedRefundInfo()
    fun reportCancelledRefund()
    fun reportRefundFailed(reason: String)

    companion object {
        fun create(id: UUID, type: QrcPaymentType, appInfo: AppInfo, analytics: Analytics): RefundAnalyticsReporter =
            object : QrcGdpReporter(id, type, appInfo, analytics, "Refund"), RefundAnalyticsReporter {
                override fun reportViewedRefund() = report("ViewedRefund")
                override fun reportViewedRefundInfo() = report("ViewedRefundInfo")
                override fun reportCancelledRefund() = report("CancelledRefund")
                override fun reportRefundFailed(reason: String) = report("RefundFailed", "reason" to reason)
            }
    }
}

/**
 * Sends the runtime class's simple name as the reason rather than the reason's toString.
 */
fun RefundAnalyticsReporter.reportFailureReason(reason: RefundFailureReason) =
    reportRefundFailed(reason.javaClass.simpleName)

/**
 * An extension on the companion gives TransactionAnalyticsReporter a create like the other
 * reporters, with the page set to "Payment".
 */
fun TransactionAnalyticsReporter.Companion.create(
    id: UUID,
    type: QrcPaymentType,
    appInfo: AppInfo,
    analytics: Analytics
): TransactionAnalyticsReporter =
    object : QrcGdpReporter(id, type, appInfo, analytics, "Payment"), TransactionAnalyticsReporter {
        override fun reportInfoScreenOpen() = report("ViewedInfo")
        override fun reportInfoScreenClosed() = report("ClosedInfo")
        override fun reportQrCodeGenerated() = report("QrCodeGenerated")
        override fun reportQrCodeGenerationFailed() = report("QrCodeGenerationFailed")
        override fun reportInitWebSocketFailed(reason: QrcTransactionFailureReason) =
            report("InitWebSocketFailed", "reason" to reason.toDescription())
        override fun reportInitTransaction() = report("InitTransaction")
        override fun reportInitTransactionFailed(reason: QrcTransactionFailureReason) =
            report("InitTransactionFailed", "reason" to reason.toDescription())
        override fun reportQrCodeScanned() = report("QrCodeScanned")
        override fun reportPaymentConfirmed() = report("PaymentConfirmed")
        override fun reportWebSocketCompleted() = report("WebSocketCompleted")
        // This type is the method's argument, which shadows the reporter's QrcPaymentType;
        // paymentType carries the string passed in.
        override fun reportFetchPaymentInfoSucceed(type: String) = report("FetchedPayment", "paymentType" to type)
        override fun reportFetchPaymentInfoFailed(reason: QrcTransactionFailureReason) =
            report("FetchPaymentFailed", "reason" to reason.toDescription())
        override fun reportWebSocketTimeout() = report("WebSocketTimeout")
        override fun reportCancelledByBuyer() = report("CancelledByBuyer")
        override fun reportCancelledByMerchant() = report("CancelledByMerchant")
        override fun reportNoLocationAvailable() = report("NoLocationAvailable")
        override fun reportBelowMinimum() = report("BelowMinimum")
        override fun reportAboveMaximum() = report("AboveMaximum")
        override fun reportWebSocketError(webSocketError: String?) =
            report("WebSocketError", "error" to webSocketError)
    }

/** Sends GDP events of one QR-code flow, tagged with its session [id]. */
internal abstract class QrcGdpReporter(
    private val id: UUID,
    private val type: QrcPaymentType,
    private val appInfo: AppInfo,
    private val analytics: Analytics,
    private val page: String
) {
    /**
     * Each event gets a new payload. sdkVersion and sessionId are written first, so an extra with
     * either key would replace them.
     */
    protected fun report(action: String, vararg extras: Pair<String, Any?>) {
        val payload = JSONObject()
            .put("sdkVersion", appInfo.sdkVersion)
            .put("sessionId", id.toString())
        // putOpt skips a pair whose value is null, so an optional extra is left out instead of
        // being sent as null.
        extras.forEach { (key, value) -> payload.putOpt(key, value) }
        // The category is always "Payments". The label is the type name plus "QRC", for example
        // "PayPalQRC". Page and action follow, for example "Activation" and "ClickedActivate".
        analytics.dispatch(Gdp.Event("Payments", "${type.name}QRC", page, action, payload))
    }
}
