/*
 * Lists every way a payment can fail as a closed set of reason types, so handlers can match them
 * with when and is. Most reasons take a Translations and look up both texts with the Device locale
 * source when they are built, all sharing the same title. BackendError, CanceledByBackend,
 * AboveMaximum and BelowMinimum instead take their texts from the caller (BackendError can also
 * translate them), and those four are the only ones that carry extra data. Reasons travel inside
 * reader commands such as TransactionReaderCommands.Cancel and the Failed commands of the
 * authorisation, signature and installment steps.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.Translations
import java.util.Currency

/**
 * Why a payment failed. Each reason carries a translated [title] and [message] for the screen;
 * [message] also serves as its technical description.
 */
sealed class TransactionFailureReason(val title: String, val message: String) {

    /**
     * Prints the subclass's simple name followed by the message in brackets, as NetworkError[...].
     * Since the message is translated, only the name part stays the same across languages, so
     * searches through logs should key on the name.
     */
    override fun toString(): String = "${javaClass.simpleName}[$message]"

    /**
     * Like every reason below that takes a Translations, this one does its two lookups in the
     * constructor. Its texts are therefore fixed in whatever language the Device source gives at
     * that moment, and each construction repeats the lookups. A kept instance keeps the old
     * language.
     */
    class OutdatedSoftware(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_outdated_software)
    )

    class PaymentMethodNotSupported(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_payment_method_not_supported)
    )

    class CurrencyNotSupported(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_currency_not_supported)
    )

    class InvalidSwipeData(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_invalid_swipe_data)
    )

    class AuthRequired(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_auth_required)
    )

    /**
     * GratuityError, GratuityTimeout and GratuityCanceledByReader are three separate types with
     * the same title, so a handler meant for every gratuity failure must list all three. The same
     * holds for SignatureTimeout and SignatureCanceled.
     */
    class GratuityError(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_gratuity_error)
    )

    class InitializationFailed(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_initialization_failed)
    )

    /**
     * EmptyResponse, EmptyContext, EmptyPayload, EmptyConfiguration and EmptyCardEvent differ only
     * by class and message text. None records anything beyond its type, so toString shows just the
     * class name and the translated text.
     */
    class EmptyResponse(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_empty_response)
    )

    class UnsupportedConversation(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_unsupported_conversation)
    )

    class EmptyContext(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_empty_context)
    )

    class EmptyPayload(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_empty_payload)
    )

    class NetworkError(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_network_error)
    )

    /**
     * CanceledByUser and CanceledByReader share the title and differ only in message text and
     * class. No reason here overrides equals, so two instances of the same class compare unequal,
     * and the texts depend on language. Tell reasons apart with is, never with == or by comparing
     * strings.
     */
    class CanceledByUser(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_canceled_by_user)
    )

    class CanceledByReader(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_canceled_by_reader)
    )

    class ReaderDisconnected(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_reader_disconnected)
    )

    class RequireBankVerification(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_require_bank_verification)
    )

    class EmptyConfiguration(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_empty_configuration)
    )

    class CantFetchDescriptors(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_cant_fetch_descriptors)
    )

    class InvalidArguments(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_invalid_arguments)
    )

    /**
     * NoInitTransactionCommand and NoCaptureGratuityCommand, like most reasons, take only a
     * Translations and hold no payment id. The id must come from the command that carries the
     * reason, such as Cancel's transactionId or a Failed command's transactionId.
     */
    class NoInitTransactionCommand(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_no_init_transaction_command)
    )

    class EmptyCardEvent(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_empty_card_event)
    )

    class NoCaptureGratuityCommand(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_no_capture_gratuity_command)
    )

    class PinEntranceCanceled(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_pin_entrance_canceled)
    )

    class GratuityTimeout(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_gratuity_timeout)
    )

    class GratuityCanceledByReader(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_gratuity_canceled_by_reader)
    )

    class SignatureTimeout(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_signature_timeout)
    )

    class SignatureCanceled(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_signature_canceled)
    )

    /**
     * Unlike BelowMinimum, which carries the minimum and its Currency, this reason carries no
     * amount, so its message cannot state what the minimum is.
     */
    class EmptyMinimumAmount(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_empty_minimum_amount)
    )

    /**
     * Carries only texts. InstallmentManager.Command.Failed accepts this or any other
     * TransactionFailureReason, since its reason field is typed as the sealed base.
     */
    class InstallmentsTimeout(translations: Translations) : TransactionFailureReason(
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
        translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_installments_timeout)
    )

    /** The backend refused the payment; title and message come from its answer when it gave them. */
    class BackendError(title: String, message: String, val error: String?) : TransactionFailureReason(title, message) {
        // Used when the backend's own texts are not given. It translates the generic title and the
        // backend-error message with the Device source and keeps only the backend's error string,
        // which may be null. The primary constructor shows the caller-supplied title and message
        // as they are.
        constructor(translations: Translations, error: String?) : this(
            translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_title),
            translations.translate(Translations.LocaleSource.Device, R.string.payment_failure_backend_error),
            error
        )
    }

    /** The backend declined a payment that was being canceled. */
    class CanceledByBackend(title: String, message: String, val error: String?) : TransactionFailureReason(title, message)

    /** The amount is above the payment method's maximum. */
    class AboveMaximum(title: String, message: String, val maximum: Long, val currency: Currency) : TransactionFailureReason(title, message)

    /** The amount is below the payment method's minimum. */
    class BelowMinimum(title: String, message: String, val minimum: Long, val currency: Currency) : TransactionFailureReason(title, message)
}
