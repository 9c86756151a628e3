/*
 * The reasons a card payment lookup for a refund can fail. Each reason carries its message already
 * translated into the device's locale at the moment the reason is created.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.payments.android.payment.R
import com.zalsavel.payments.android.readers.core.Translations

/** Why a card payment could not be found for a refund; [description] is translated for the screen. */
sealed class RetrieveCardPaymentFailureReason(val description: String) {
    /**
     * Prints the subclass name with its translated message in brackets, as in NotFound[text], for
     * logs.
     */
    override fun toString(): String = "${javaClass.simpleName}[$description]"

    class NotFound(translations: Translations) :
        RetrieveCardPaymentFailureReason(translations.translate(Translations.LocaleSource.Device, R.string.refunds_failure_not_found))

    class NotAuthorized(translations: Translations) :
        RetrieveCardPaymentFailureReason(translations.translate(Translations.LocaleSource.Device, R.string.refunds_failure_not_authorized))

    class NotRefundable(translations: Translations) :
        RetrieveCardPaymentFailureReason(translations.translate(Translations.LocaleSource.Device, R.string.refunds_failure_already_refunded))

    class NetworkError(translations: Translations) :
        RetrieveCardPaymentFailureReason(translations.translate(Translations.LocaleSource.Device, R.string.no_internet_connection_error))

    class TechnicalError(translations: Translations) :
        RetrieveCardPaymentFailureReason(translations.translate(Translations.LocaleSource.Device, R.string.refunds_failure_generic))
}
