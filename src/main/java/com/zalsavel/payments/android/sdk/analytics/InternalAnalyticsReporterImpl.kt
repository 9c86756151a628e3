/*
 * Turns internal SDK analytics events into Gdp events and sends them through the injected
 * Analytics instance. The public report(event) routes each event type to a private handler. Each
 * handler fixes the subdomain, page and action strings and calls one of two private report
 * overloads. One overload builds payment payloads from a required TransactionInfo plus optional
 * extras. The other builds card-reader payloads from an optional reader state or reader count.
 * Every payload starts with the SDK version name, and the class keeps no state besides the
 * analytics reference.
 */
package com.zalsavel.payments.android.sdk.analytics

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.payment.CardEntryMode
import com.zalsavel.payments.android.payment.PurchaseInfo
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.sdk.BuildConfig
import org.json.JSONObject

internal class InternalAnalyticsReporterImpl(private val analytics: Analytics) : InternalAnalyticsReporter {

    private fun onClickedBuyReader() {
        report(subdomain = "Pairing", page = "Wizard", action = "ClickedBuyReader")
    }

    private fun onClickedBuyReaderInHelpView() {
        report(subdomain = "Pairing", page = "HelpView", action = "ClickedBuyReader")
    }

    /**
     * Unlike the other payment handler, this one passes no reader info and tags the cancellation
     * with a fixed reason string.
     */
    private fun onClickedCancelPaymentInPinEntrance(info: TransactionInfo) {
        report(transactionInfo = info,
            domain = "Payments",
            subdomain = "Card",
            page = "Background",
            action = "CancelledByUser",
            reason = "PinCancelledInApp")
    }

    private fun onClickedContactSupport() {
        report(subdomain = "Pairing", page = "HelpView", action = "ClickedContactSupport")
    }

    private fun onClickedEraseSignature(info: TransactionInfo, readerInfo: SelectedReaderInfo) {
        report(transactionInfo = info, domain = "Payments", subdomain = "Card", page = "Card", action = "ErasedSignature", cardReaderInfo = readerInfo)
    }

    private fun onClickedForgetReader(state: CardReaderState) {
        report(subdomain = "Settings", page = "ForgetPopup", action = "ClickedForgetReader", state = state)
    }

    private fun onViewedForgetPopup(state: CardReaderState) {
        report(subdomain = "Settings", page = "ForgetPopup", action = "ViewedForgetPopup", state = state)
    }

    private fun onViewedReaderDetails(state: CardReaderState) {
        report(subdomain = "Settings", page = "ReaderDetails", action = "ViewedReaderDetails", state = state)
    }

    /**
     * Only the size of the list is sent, so an empty list reports readersCount 0 and no per-reader
     * fields.
     */
    private fun onViewedReaderList(states: List<CardReaderState>) {
        report(subdomain = "Settings", page = "ReaderList", action = "ViewedReaderList", readerCount = states.size)
    }

    /**
     * The readerType value depends on both the model and its capabilities, so one model can report
     * different identifiers.
     */
    private fun JSONObject.putCardReaderInfo(info: SelectedReaderInfo) {
        put("readerType", info.model.identifier(info.capabilities))
        put("readerVersion", info.software.softwareVersionName)
        put("serialNumber", info.serial)
    }

    private fun JSONObject.putPurchaseInfo(info: PurchaseInfo) {
        put("paymentSessionId", info.id)
        // putOpt leaves the key out when the reference id is null, while the other two fields are
        // always written.
        putOpt("reference", info.reference.id)
        put("amount", info.amount)
    }

    /**
     * The when has no else branch, so any new CardReaderState subtype needs a mapping here before
     * the class compiles.
     */
    private fun CardReaderState.toConnectionStateDescription(): String {
        return when (this) {
            is CardReaderState.Disconnected -> "DISCONNECTED"
            is CardReaderState.Sleeping -> "SLEEPING"
            is CardReaderState.Connected -> "CONNECTED"
        }
    }

    /**
     * Chip and Contactless both map to EMV-based labels, so Chip becomes "EMV" and Contactless
     * becomes "CONTACTLESS_EMV".
     */
    private fun CardEntryMode.toEntryDescription(): String = when(this) {
        CardEntryMode.Chip -> "EMV"
        CardEntryMode.Magstripe -> "MAGSTRIPE"
        CardEntryMode.Contactless -> "CONTACTLESS_EMV"
    }

    /**
     * Only public entry point, and each event goes to exactly one handler.
     */
    override fun report(event: InternalAnalyticsReporter.Event) {
        when (event) {
            is InternalAnalyticsReporter.Event.ClickedBuyReader -> onClickedBuyReader()
            is InternalAnalyticsReporter.Event.ViewedReaderList -> onViewedReaderList(event.states)
            is InternalAnalyticsReporter.Event.ViewedReaderDetails -> onViewedReaderDetails(event.state)
            is InternalAnalyticsReporter.Event.ViewedForgetPopup -> onViewedForgetPopup(event.state)
            is InternalAnalyticsReporter.Event.ClickedForgetReader -> onClickedForgetReader(event.state)
            is InternalAnalyticsReporter.Event.ErasedSignature -> onClickedEraseSignature(event.info, event.readerInfo)
            // These two branches match without "is", so they compare the event by equality against
            // single instances rather than by type.
            InternalAnalyticsReporter.Event.ClickedBuyReaderInHelpView -> onClickedBuyReaderInHelpView()
            InternalAnalyticsReporter.Event.ClickedContactSupport -> onClickedContactSupport()
            is InternalAnalyticsReporter.Event.ClickedCancelPaymentInPinEntrance -> onClickedCancelPaymentInPinEntrance(event.info)
        }
    }

    /**
     * Overload for payment events, where domain has no default and a TransactionInfo is required,
     * so its purchase fields are always present.
     */
    private fun report(domain: String,
                       subdomain: String,
                       page: String,
                       action: String,
                       transactionInfo: TransactionInfo,
                       cardReaderInfo: SelectedReaderInfo? = null,
                       entryMode: CardEntryMode? = null,
                       reason: String? = null) {
        analytics.dispatch(Gdp.Event(domain,
            subdomain,
            page,
            action,
            JSONObject().apply {
                put("sdkVersion", BuildConfig.VERSION_NAME)
                putPurchaseInfo(transactionInfo)
                // Each optional extra is written only when it is non-null, so absent values leave
                // their keys out instead of writing JSON nulls.
                cardReaderInfo?.run { putCardReaderInfo(cardReaderInfo) }
                entryMode?.run { put("entryMode", entryMode.toEntryDescription()) }
                reason?.run { put("reason", reason) }
            }))
    }

    /**
     * Overload for reader-management events, and each handler shown relies on the "CardReader"
     * default domain.
     */
    private fun report(
        domain: String = "CardReader",
        subdomain: String,
        page: String,
        action: String,
        state: CardReaderState? = null,
        readerCount: Int? = null
    ) {
        analytics.dispatch(Gdp.Event(domain,
            subdomain,
            page,
            action,
            JSONObject().apply {
                put("sdkVersion", BuildConfig.VERSION_NAME)
                // A reader state adds the model identifier, serial and connection state, so a
                // Sleeping reader reports connectionState "SLEEPING".
                state?.let {
                    put("readerType", it.info.model.identifier(it.info.capabilities))
                    put("serialNumber", it.info.serial)
                    put("connectionState", it.toConnectionStateDescription())
                }
                // The payload key is "readersCount", which differs from the readerCount parameter
                // name.
                readerCount?.let { put("readersCount", it) }
            }
        ))
    }
}
