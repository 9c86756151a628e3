package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.Translations

/** Why an entered gratuity was refused: a title and a description for the screen. */
sealed class GratuityValueError(val title: String, val description: String) {

    /** The total with gratuity is below the amount. */
    class TooLow(translations: Translations, val gratuity: Long) : GratuityValueError(
        translations.translate(Translations.LocaleSource.Account, R.string.gratuity_under_limit_title),
        ""
    )

    /** The gratuity exceeds the allowed maximum; [body] is the message string for the request type. */
    class TooHigh(translations: Translations, body: Int, val total: Long) : GratuityValueError(
        translations.translate(Translations.LocaleSource.Account, R.string.gratuity_over_limit_title),
        translations.translate(Translations.LocaleSource.Account, body)
    )
}
