/*
 * Turns payment state changes into analytics events. A caller passes each old and new
 * Transaction.State to report, which picks a page and an action name for the new state and hands
 * them to dispatch. dispatch builds one JSON payload from the purchase info, the optional selected
 * reader and any fields specific to that state, then sends it through the injected Analytics. The
 * private extension functions map enums and sealed types to the fixed strings stored in the
 * payload. The reporter keeps no state of its own, so each call depends only on its two arguments.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import org.json.JSONObject

/**
 * Keys of the JSON payload built in dispatch. Every event carries the local id and the amount; the
 * other keys appear only for some states.
 */
private const val KEY_PAYMENT_AMOUNT = "amount"

private const val KEY_PAYMENT_REFERENCE = "reference"

private const val KEY_TIPPING_TYPE = "tippingType"

private const val KEY_TIPPING_AMOUNT = "tippingAmount"

private const val KEY_TIPPING_PRESET = "tippingPreset"

/**
 * Values written under tippingType. Only a Percent request mode gives percent, and every other
 * mode gives amount.
 */
private const val TIPPING_TYPE_AMOUNT = "amount"

private const val TIPPING_TYPE_PERCENT = "percent"

private const val KEY_PAYMENT_REMOTE_ID = "paymentUuid"

private const val KEY_PAYMENT_LOCAL_ID = "paymentSessionId"

private const val KEY_PAYMENT_TOTAL_AMOUNT = "totalAmount"

private const val KEY_SDK_VERSION = "sdkVersion"

private const val KEY_READER_SERIAL_NUMBER = "serialNumber"

private const val KEY_READER_IDENTIFIER = "readerType"

private const val KEY_READER_SOFTWARE_VERSION = "readerVersion"

private const val KEY_FAILURE_REASON = "reason"

private const val KEY_PAYMENT_METHOD = "entryMode"

/**
 * Entry-mode values written under the entryMode key by toEntryDescription.
 */
private const val ENTRY_MODE_EMV = "EMV"

private const val ENTRY_MODE_CONTACTLESS = "CONTACTLESS_EMV"

private const val ENTRY_MODE_MAGSTRIPE = "MAGSTRIPE"

private const val KEY_INSTALLMENTS = "installments"

private const val KEY_INSTALLMENTS_ACCOUNT_TYPE = "type"

private const val CARD_TYPE_ANY = "any"

private const val CARD_TYPE_CREDIT = "credit"

private const val CARD_TYPE_DEBIT = "debit"

private const val KEY_CVM = "cvm"

private const val KEY_CAN_BYPASS = "canBypass"

/**
 * These three keys hold the same string, and each one names the single error field of its own
 * event. No event writes more than one of them.
 */
private const val KEY_ERROR = "error"

private const val KEY_GRATUITY_ERROR = "error"

private const val KEY_UPDATE_ERROR = "error"

/**
 * Action names sent as the action of each event. report picks one of them for each target state.
 */
private const val ACTION_AMOUNT_BELOW_MINIMUM = "AmountBelowMinimum"

private const val ACTION_AMOUNT_ABOVE_MAXIMUM = "AmountAboveMaximum"

private const val ACTION_VIEWED_POWER_ON_READER = "ViewedPowerOnReader"

private const val ACTION_VIEWED_PIN_ENTRY = "ViewedPinEntry"

private const val ACTION_VIEWED_CONNECTING_TO_READER = "ViewedConnectingToReader"

private const val ACTION_VIEWED_PAYMENT_STARTING = "ViewedPaymentStarting"

private const val ACTION_VIEWED_REQUEST_GRATUITY = "ViewedRequestGratuity"

private const val ACTION_SELECTED_INAPP_TIPPING = "SelectedInAppTipping"

private const val ACTION_VIEWED_AUTHORIZING = "ViewedAuthorzing"

private const val ACTION_COMPLETED_AUTHORIZING = "CompletedAuthorizing"

private const val ACTION_VIEWED_INITIALIZING_PAYMENT = "ViewedInitializingTransaction"

private const val ACTION_VIEWED_REMOVE_CARD = "ViewedRemoveCard"

private const val ACTION_VIEWED_PRESENT_CARD = "ViewedPresentCard"

private const val ACTION_VIEWED_CONNECT_READER = "ViewedConnectReader"

private const val ACTION_VIEWED_READER_REBOOTING = "ViewedReaderRebooting"

private const val ACTION_VIEWED_READER_UPDATING = "ViewedReaderUpdating"

private const val ACTION_VIEWED_UPDATE_FAILED = "ViewedReaderUpdateFailed"

private const val ACTION_VIEWED_SIGNATURE = "ViewedSignature"

private const val ACTION_STARTED_UPLOADING_SIGNATURE = "StartedUploadingSignature"

private const val ACTION_CANCELLED_SIGNATURE = "CancelledSignature"

private const val ACTION_VIEWED_GRATUITY_ERROR = "ViewedRequestGratuityError"

private const val ACTION_REMOVED_CARD = "RemovedCard"

private const val ACTION_PRESENTED_CARD = "PresentedCard"

private const val ACTION_VIEWED_INSTALLMENTS = "ViewedInstallments"

private const val ACTION_CLICKED_INSTALLMENTS = "ClickedInstallments"

private const val ACTION_STARTED_WAKING_UP_READER = "StartedWakingUpReader"

private const val ACTION_PIN_BYPASSED_PIN = "BypassedPin"

private const val ACTION_CLICKED_CONFIRM_SIGNATURE = "ClickedConfirmSignature"

private const val ACTION_CLICKED_PIN_DIGIT = "ClickedPinDigit"

private const val ACTION_CLICKED_PIN_CLEAR = "ClickedPinClear"

private const val ACTION_CLICKED_PIN_CONFIRM = "ClickedPinConfirm"

private const val ACTION_CANCELLED_BY_USER = "CancelledByUser"

private const val ACTION_ABORTED_PAYMENT = "AbortedPayment"

private const val ACTION_FINALIZED_PAYMENT = "FinalizedPayment"

/**
 * Page names. Most reader steps use Reader, the outcome states use Background, and the rest use
 * Card. SUBDOMAIN and PAGE_CARD hold the same text but fill different fields of the event.
 */
private const val PAGE_BACKGROUND = "Background"

private const val PAGE_READER = "Reader"

private const val SUBDOMAIN = "Card"

private const val DOMAIN = "Payments"

private const val PAGE_CARD = "Card"

/**
 * Installment card type as the lowercase text written under the type key of the installment-click
 * event.
 */
private fun CardType.toDescription(): String = when (this) {
    CardType.Debit -> CARD_TYPE_DEBIT
    CardType.Credit -> CARD_TYPE_CREDIT
    CardType.Any -> CARD_TYPE_ANY
}

internal val KEYS_TIPPING_PERCENT_PRESET = arrayOf("preset_1", "preset_2", "preset_3", "preset_4", "preset_5", "preset_6")

/**
 * Entry mode as the text used by the card-presented, authorizing and completed events. It is
 * internal, so it is visible across the module.
 */
internal fun CardEntryMode.toEntryDescription(): String = when (this) {
    CardEntryMode.Chip -> ENTRY_MODE_EMV
    CardEntryMode.Contactless -> ENTRY_MODE_CONTACTLESS
    CardEntryMode.Magstripe -> ENTRY_MODE_MAGSTRIPE
}

/**
 * Gratuity error kind as the text written under error for the gratuity error event.
 */
internal fun GratuityValueError.toErrorDescription(): String = when (this) {
    is GratuityValueError.TooLow -> "TooLow"
    is GratuityValueError.TooHigh -> "TooHigh"
}

/**
 * Failure reason as the text for the reason field of AbortedPayment events. This is a when
 * expression over the sealed reason type with no else, so it must cover every subtype, and a new
 * reason will not compile until a branch is added here.
 */
fun TransactionFailureReason.toReasonDescription(): String = when (this) {
    is TransactionFailureReason.OutdatedSoftware -> "OutdatedSoftware"
    is TransactionFailureReason.PaymentMethodNotSupported -> "PaymentMethodNotSupported"
    is TransactionFailureReason.CurrencyNotSupported -> "CurrencyNotSupported"
    is TransactionFailureReason.InvalidSwipeData -> "InvalidSwipeData"
    is TransactionFailureReason.AuthRequired -> "AuthRequired"
    is TransactionFailureReason.GratuityError -> "GratuityError"
    is TransactionFailureReason.InitializationFailed -> "InitializationFailed"
    is TransactionFailureReason.EmptyResponse -> "EmptyResponse"
    is TransactionFailureReason.BackendError -> "BackendError"
    is TransactionFailureReason.CanceledByBackend -> "CanceledByBackend"
    is TransactionFailureReason.UnsupportedConversation -> "UnsupportedConversation"
    is TransactionFailureReason.EmptyContext -> "EmptyContext"
    is TransactionFailureReason.EmptyPayload -> "EmptyPayload"
    is TransactionFailureReason.NetworkError -> "NetworkError"
    is TransactionFailureReason.CanceledByUser -> "CanceledByUser"
    is TransactionFailureReason.CanceledByReader -> "CanceledByReader"
    is TransactionFailureReason.ReaderDisconnected -> "ReaderDisconnected"
    is TransactionFailureReason.AboveMaximum -> "AboveMaximum"
    is TransactionFailureReason.BelowMinimum -> "BelowMinimum"
    is TransactionFailureReason.RequireBankVerification -> "RequireBankVerification"
    is TransactionFailureReason.EmptyConfiguration -> "EmptyConfiguration"
    is TransactionFailureReason.CantFetchDescriptors -> "CantFetchDescriptors"
    is TransactionFailureReason.InvalidArguments -> "InvalidArguments"
    is TransactionFailureReason.NoInitTransactionCommand -> "NoInitTransactionCommand"
    is TransactionFailureReason.EmptyCardEvent -> "EmptyCardEvent"
    is TransactionFailureReason.NoCaptureGratuityCommand -> "NoCaptureGratuityCommand"
    is TransactionFailureReason.PinEntranceCanceled -> "PinEntranceCanceled"
    is TransactionFailureReason.GratuityTimeout -> "GratuityTimeout"
    is TransactionFailureReason.GratuityCanceledByReader -> "GratuityCanceledByReader"
    is TransactionFailureReason.SignatureTimeout -> "SignatureTimeout"
    is TransactionFailureReason.SignatureCanceled -> "SignatureCanceled"
    is TransactionFailureReason.EmptyMinimumAmount -> "EmptyMinimumAmount"
    is TransactionFailureReason.InstallmentsTimeout -> "InstalmentsTimeout"
}

/**
 * Reader update error as the text stored under error in the update-failed event. It is exhaustive
 * in the same way as the mapping above.
 */
private fun UpdateReaderError.toDescription(): String = when (this) {
    UpdateReaderError.EmptyDescriptor -> "EmptyDescriptor"
    UpdateReaderError.EmptyResponse -> "EmptyResponse"
    UpdateReaderError.BackendError -> "BackendError"
    UpdateReaderError.EmptyContext -> "EmptyContext"
    UpdateReaderError.EmptyPayload -> "EmptyPayload"
    UpdateReaderError.EmptyCommands -> "EmptyCommands"
    UpdateReaderError.UnsupportedConversation -> "UnsupportedConversation"
    UpdateReaderError.NetworkError -> "NetworkError"
    UpdateReaderError.AuthRequired -> "AuthRequired"
}

/**
 * Reports the steps of a card payment: on entering a state it dispatches the matching "Payments /
 * Card" event with the payment's amount, ids, reader and step details. Staying in a state reports
 * nothing.
 */
internal class TransactionAnalyticsReporter(private val analytics: Analytics) {

    fun report(old: Transaction.State, new: Transaction.State) {
        // Compares runtime classes, not values. Moving between two instances of the same state
        // reports nothing, for example two SelectingGratuity states with different amounts. Only
        // the first entry into each state is recorded.
        if (old::class == new::class) return
        // Only the NoReaderAvailable and Failed events are sent without readerInfo, so only they
        // lack reader fields. States not listed fall to else and send nothing.
        when (new) {
            is Transaction.State.NoReaderAvailable -> dispatch(PAGE_CARD, ACTION_VIEWED_CONNECT_READER, new.info)
            is Transaction.State.WaitingReaderConnected -> dispatch(PAGE_READER, ACTION_VIEWED_CONNECTING_TO_READER, new.info, new.readerInfo)
            is Transaction.State.WaitingReaderTurnedOn -> dispatch(PAGE_READER, ACTION_VIEWED_POWER_ON_READER, new.info, new.readerInfo)
            is Transaction.State.WakingUpReader -> dispatch(PAGE_READER, ACTION_STARTED_WAKING_UP_READER, new.info, new.readerInfo)
            is Transaction.State.ReaderUpdating -> dispatch(PAGE_READER, ACTION_VIEWED_READER_UPDATING, new.info, new.readerInfo)
            is Transaction.State.UpdateFailed -> dispatch(PAGE_READER, ACTION_VIEWED_UPDATE_FAILED, new.info, new.readerInfo) {
                put(KEY_UPDATE_ERROR, new.error.toDescription())
            }
            is Transaction.State.ReaderRebooting -> dispatch(PAGE_READER, ACTION_VIEWED_READER_REBOOTING, new.info, new.readerInfo)
            is Transaction.State.Preparing -> dispatch(PAGE_CARD, ACTION_VIEWED_PAYMENT_STARTING, new.info, new.readerInfo)
            is Transaction.State.WaitingForGratuity -> dispatch(PAGE_CARD, ACTION_VIEWED_REQUEST_GRATUITY, new.info, new.readerInfo) {
                put(KEY_TIPPING_TYPE, if (new.mode is GratuityRequestType.Percent) TIPPING_TYPE_PERCENT else TIPPING_TYPE_AMOUNT)
            }
            is Transaction.State.SelectingGratuity -> dispatch(PAGE_CARD, ACTION_SELECTED_INAPP_TIPPING, new.info, new.readerInfo) {
                // putOpt leaves tippingAmount out when gratuity is null, while the preset flag is
                // always written.
                putOpt(KEY_TIPPING_AMOUNT, new.gratuity)
                put(KEY_TIPPING_PRESET, new.isFromPreset)
            }
            is Transaction.State.WrongGratuityValue -> dispatch(PAGE_CARD, ACTION_VIEWED_GRATUITY_ERROR, new.info, new.readerInfo) {
                put(KEY_GRATUITY_ERROR, new.message.toErrorDescription())
            }
            is Transaction.State.SelectInstallment -> dispatch(PAGE_CARD, ACTION_VIEWED_INSTALLMENTS, new.info, new.readerInfo)
            is Transaction.State.SelectingInstallment -> dispatch(PAGE_CARD, ACTION_CLICKED_INSTALLMENTS, new.info, new.readerInfo) {
                // Records the chosen installment count and the card type. For example, an option
                // with cardType Credit yields type credit in the payload.
                put(KEY_INSTALLMENTS, new.option.installments)
                put(KEY_INSTALLMENTS_ACCOUNT_TYPE, new.option.cardType.toDescription())
            }
            is Transaction.State.Initializing -> dispatch(PAGE_CARD, ACTION_VIEWED_INITIALIZING_PAYMENT, new.info, new.readerInfo)
            is Transaction.State.PresentCard -> dispatch(PAGE_CARD, ACTION_VIEWED_PRESENT_CARD, new.info, new.readerInfo)
            is Transaction.State.CardPresented -> dispatch(PAGE_CARD, ACTION_PRESENTED_CARD, new.info, new.readerInfo) {
                put(KEY_PAYMENT_METHOD, new.cardEntryMode.toEntryDescription())
            }
            is Transaction.State.PinEntrance -> dispatch(PAGE_CARD, ACTION_VIEWED_PIN_ENTRY, new.info, new.readerInfo) {
                put(KEY_CAN_BYPASS, new.canSkipPin)
            }
            is Transaction.State.Authorizing -> dispatch(PAGE_CARD, ACTION_VIEWED_AUTHORIZING, new.info, new.readerInfo) {
                put(KEY_PAYMENT_METHOD, new.cardEntryMode.toEntryDescription())
            }
            is Transaction.State.RequireSignature -> dispatch(PAGE_CARD, ACTION_VIEWED_SIGNATURE, new.info, new.readerInfo)
            is Transaction.State.UploadingSignature -> dispatch(PAGE_CARD, ACTION_STARTED_UPLOADING_SIGNATURE, new.info, new.readerInfo)
            is Transaction.State.RemoveCard -> dispatch(PAGE_CARD, ACTION_VIEWED_REMOVE_CARD, new.info, new.readerInfo)
            is Transaction.State.Approved -> dispatch(PAGE_BACKGROUND, ACTION_COMPLETED_AUTHORIZING, new.info, new.readerInfo)
            is Transaction.State.Completed -> dispatch(PAGE_BACKGROUND, ACTION_FINALIZED_PAYMENT, new.info, new.readerInfo) {
                // Completed is the only event that carries the remote payment id and the payload's
                // total amount alongside the purchase amount. The remote id and the entry mode are
                // omitted when they are null.
                putOpt(KEY_PAYMENT_REMOTE_ID, new.payload.cardPaymentUUID)
                put(KEY_PAYMENT_TOTAL_AMOUNT, new.payload.amount)
                putOpt(KEY_PAYMENT_METHOD, new.cardEntryMode?.toEntryDescription())
            }
            is Transaction.State.Failed -> when (new.reason) {
                is TransactionFailureReason.AboveMaximum -> dispatch(PAGE_BACKGROUND, ACTION_AMOUNT_ABOVE_MAXIMUM, new.info)
                is TransactionFailureReason.BelowMinimum -> dispatch(PAGE_BACKGROUND, ACTION_AMOUNT_BELOW_MINIMUM, new.info)
                is TransactionFailureReason.CanceledByUser -> dispatch(PAGE_BACKGROUND, ACTION_CANCELLED_BY_USER, new.info)
                else -> dispatch(PAGE_BACKGROUND, ACTION_ABORTED_PAYMENT, new.info) {
                    put(KEY_FAILURE_REASON, new.reason.toReasonDescription())
                    put(KEY_ERROR, new.reason.message)
                }
            }
            else -> Unit
        }
    }

    /**
     * Shared builder for every event. It writes the base fields first, then the reader fields,
     * then cvm, then the extra block. Because extra runs last, any key it sets replaces an earlier
     * one with the same name.
     */
    private fun dispatch(
        page: String,
        action: String,
        info: PurchaseInfo,
        readerInfo: SelectedReaderInfo? = null,
        extra: JSONObject.() -> Unit = {}
    ) {
        val payload = JSONObject().apply {
            put(KEY_PAYMENT_LOCAL_ID, info.id)
            put(KEY_PAYMENT_AMOUNT, info.amount)
            // The reference id is left out when it is null; the local id and the amount are always
            // written.
            putOpt(KEY_PAYMENT_REFERENCE, info.reference.id)
            // The reader serial, the model identifier derived from the model and its capabilities,
            // and the software version appear only when a reader is selected.
            readerInfo?.let {
                put(KEY_READER_SERIAL_NUMBER, it.serial)
                put(KEY_READER_IDENTIFIER, it.model.identifier(it.capabilities))
                put(KEY_READER_SOFTWARE_VERSION, it.software.softwareVersionName)
            }
            (info as? TransactionInfo)?.let { put(KEY_CVM, it.cvm) }
            extra()
        }
        // Every event uses domain Payments and subdomain Card; only the page, the action and the
        // payload vary.
        analytics.dispatch(Gdp.Event(DOMAIN, SUBDOMAIN, page, action, payload))
    }
}
