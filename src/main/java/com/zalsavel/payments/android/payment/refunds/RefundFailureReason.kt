/*
 * Models why a refund failed as a closed set of parcelable subtypes, each carrying a display-ready
 * description string. Every subtype can be built three ways: from a ready string, from a string
 * resource id resolved through Translations with the device locale, or from Translations alone,
 * which picks that subtype's default resource id. The resolved text, not the id, is what gets
 * stored and written to a Parcel. A reason rebuilt from a parcel therefore keeps the wording
 * chosen when it was first created and is not translated again.
 */
package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.R
import com.zalsavel.payments.android.readers.core.Translations

/**
 * The Refund util provides convenience object with translated error messages for usage in
 * UI explaining the reason for a failed refund operation
 */
sealed class RefundFailureReason : Parcelable {

    /**
     * Already-translated text shown to the user; each subtype fixes it at construction and it
     * stays unchanged after that, including across parceling.
     */
    abstract val description: String

    /**
     * Generic fallback reason; its primary constructor takes finished text, and the secondary
     * constructors below funnel into it after translation.
     */
    internal class Failed(override val description: String) : RefundFailureReason() {
        /**
         * Resolves the resource id once, at construction, by passing it with the device locale
         * source to translations.translate; the Int parameter is named description but holds a
         * resource id, not text.
         */
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        /**
         * Default form that delegates to the resource-id constructor with the generic failure
         * string, so Failed(translations) and Failed(R.string.refunds_failure_generic,
         * translations) yield the same text.
         */
        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.refunds_failure_generic,
                translations
        )

        /**
         * Kotlin exposes a companion named CREATOR as a static field of that name on Failed, which
         * is where Android's Parcelable machinery looks for the factory when unparceling a Failed.
         */
        companion object CREATOR : Parcelable.Creator<Failed?> {
            // Reads back the single string that writeToParcel wrote; returns null instead of
            // throwing when the parcel is null or the stored string is null, hence the nullable
            // Failed? type argument.
            override fun createFromParcel(parcel: Parcel?): Failed? =
                    parcel?.readString()
                            ?.let { Failed(it) }

            // Returns an array of the requested length filled with nulls, e.g. size 3 gives [null,
            // null, null]; the caller fills the slots.
            override fun newArray(size: Int): Array<Failed?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Writes only description, so the parcel layout is exactly one string and must stay in
         * step with createFromParcel; when parcel is null nothing is written.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        /**
         * Zero signals that the parcel holds no file descriptors or other special objects.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Returns only the subtype name, so logs and string templates show "Failed" without the
         * translated description.
         */
        override fun toString(): String {
            return "Failed"
        }
    }

    /**
     * Same shape as Failed; the Translations-only constructor picks the not-authorized message.
     */
    internal class NotAuthorized(override val description: String) : RefundFailureReason() {
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.refunds_failure_not_authorized,
                translations
        )

        /**
         * Each subtype needs its own CREATOR because the sealed parent declares none; unparceling
         * uses the creator on the concrete class that was written.
         */
        companion object CREATOR : Parcelable.Creator<NotAuthorized?> {
            override fun createFromParcel(parcel: Parcel?): NotAuthorized? =
                    parcel?.readString()
                            ?.let { NotAuthorized(it) }

            override fun newArray(size: Int): Array<NotAuthorized?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Mirrors NotAuthorized.createFromParcel: one string out, one string back in.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "NotAuthorized"
        }
    }

    /**
     * Reason for a refund whose target could not be found, defaulting to the not-found message.
     */
    internal class NotFound(override val description: String) : RefundFailureReason() {
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.refunds_failure_not_found,
                translations
        )

        /**
         * A parcel written by another subtype would still decode here, because every subtype uses
         * the same single-string layout; the concrete class chosen at unparcel time decides the
         * type.
         */
        companion object CREATOR : Parcelable.Creator<NotFound?> {
            override fun createFromParcel(parcel: Parcel?): NotFound? =
                    parcel?.readString()
                            ?.let { NotFound(it) }

            override fun newArray(size: Int): Array<NotFound?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "NotFound"
        }
    }

    /**
     * Unlike the other specific reasons, its default constructor uses the same generic resource as
     * Failed, so the two show identical text when built from Translations alone and differ only by
     * type and toString.
     */
    internal class NotRefundable(override val description: String) : RefundFailureReason() {
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.refunds_failure_generic,
                translations
        )

        companion object CREATOR : Parcelable.Creator<NotRefundable?> {
            override fun createFromParcel(parcel: Parcel?): NotRefundable? =
                    parcel?.readString()
                            ?.let { NotRefundable(it) }

            override fun newArray(size: Int): Array<NotRefundable?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "NotRefundable"
        }
    }

    /**
     * Defaults to the partial-not-supported message; the text itself carries no amount, only the
     * translated wording.
     */
    internal class PartialRefundNotSupported(override val description: String) : RefundFailureReason() {
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.refunds_failure_partial_not_supported,
                translations
        )

        /**
         * Returns null rather than an instance with empty text when no string can be read.
         */
        companion object CREATOR : Parcelable.Creator<PartialRefundNotSupported?> {
            override fun createFromParcel(parcel: Parcel?): PartialRefundNotSupported? =
                    parcel?.readString()
                            ?.let { PartialRefundNotSupported(it) }

            override fun newArray(size: Int): Array<PartialRefundNotSupported?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "PartialRefundNotSupported"
        }
    }

    /**
     * Defaults to the already-refunded message; built directly from a string, any text is accepted
     * unchecked, including an empty one.
     */
    internal class AlreadyRefunded(override val description: String) : RefundFailureReason() {
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.refunds_failure_already_refunded,
                translations
        )

        companion object CREATOR : Parcelable.Creator<AlreadyRefunded?> {
            override fun createFromParcel(parcel: Parcel?): AlreadyRefunded? =
                    parcel?.readString()
                            ?.let { AlreadyRefunded(it) }

            override fun newArray(size: Int): Array<AlreadyRefunded?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "AlreadyRefunded"
        }
    }

    /**
     * Defaults to the amount-too-high message.
     */
    internal class AmountTooHigh(override val description: String) : RefundFailureReason() {
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.refunds_failure_amount_too_high,
                translations
        )

        /**
         * Like every creator here, it calls the String constructor, so no Translations lookup
         * happens while unparceling.
         */
        companion object CREATOR : Parcelable.Creator<AmountTooHigh?> {
            override fun createFromParcel(parcel: Parcel?): AmountTooHigh? =
                    parcel?.readString()
                            ?.let { AmountTooHigh(it) }

            override fun newArray(size: Int): Array<AmountTooHigh?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "AmountTooHigh"
        }
    }

    /**
     * Defaults to the insufficient-funds message.
     */
    internal class InsufficientFunds(override val description: String) : RefundFailureReason() {
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.refunds_failure_insufficient_funds,
                translations
        )

        companion object CREATOR : Parcelable.Creator<InsufficientFunds?> {
            override fun createFromParcel(parcel: Parcel?): InsufficientFunds? =
                    parcel?.readString()
                            ?.let { InsufficientFunds(it) }

            override fun newArray(size: Int): Array<InsufficientFunds?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * description is non-null by type, so the string written here is never null.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "InsufficientFunds"
        }
    }

    /**
     * Defaults to the expired-refund message.
     */
    internal class RefundExpired(override val description: String) : RefundFailureReason() {
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.refunds_failure_expired,
                translations
        )

        companion object CREATOR : Parcelable.Creator<RefundExpired?> {
            override fun createFromParcel(parcel: Parcel?): RefundExpired? =
                    parcel?.readString()
                            ?.let { RefundExpired(it) }

            override fun newArray(size: Int): Array<RefundExpired?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "RefundExpired"
        }
    }

    /**
     * Default text comes from the technical-error abort title resource rather than a
     * refund-specific string.
     */
    internal class TechnicalError(override val description: String) : RefundFailureReason() {
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.technical_error_abort_title,
                translations
        )

        /**
         * Rebuilds a TechnicalError from the stored text; the result depends only on what was
         * written, not on the current locale.
         */
        companion object CREATOR : Parcelable.Creator<TechnicalError?> {
            override fun createFromParcel(parcel: Parcel?): TechnicalError? =
                    parcel?.readString()
                            ?.let { TechnicalError(it) }

            override fun newArray(size: Int): Array<TechnicalError?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun toString(): String {
            return "TechnicalError"
        }
    }

    /**
     * Default text comes from the no-internet-connection resource, another string shared outside
     * the refund-specific set.
     */
    internal class NetworkError(override val description: String) : RefundFailureReason() {
        @Suppress("unused")
        constructor(
                description: Int,
                translations: Translations
        ) : this(translations.translate(Translations.LocaleSource.Device, description))

        @Suppress("unused")
        constructor(translations: Translations) : this(
                R.string.no_internet_connection_error,
                translations
        )

        companion object CREATOR : Parcelable.Creator<NetworkError?> {
            override fun createFromParcel(parcel: Parcel?): NetworkError? =
                    parcel?.readString()
                            ?.let { NetworkError(it) }

            override fun newArray(size: Int): Array<NetworkError?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Single-string layout, matching NetworkError.createFromParcel above.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
            parcel?.writeString(description)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * As with the other subtypes, toString gives just the type name, so two NetworkError
         * instances with different texts print the same.
         */
        override fun toString(): String {
            return "NetworkError"
        }
    }
}
