/*
 * Defines the transaction description that the payment flow and its UI are built from, and the
 * helpers that derive it. TransactionInfo exposes read-only state plus mutate methods that each
 * return a TransactionInfo, which callers take as the updated state. Both the companion invoke and
 * PurchaseInfo.toTransactionInfo build a TransactionInfoImpl. paymentUrl maps a payment method to
 * a reader path, but only for supported reader models.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.ReaderModel
import java.util.Currency
import java.util.UUID

/**
 * Payment Transaction information, based on this object payment transaction and user interface will be constructed.
 */
abstract class TransactionInfo : PurchaseInfo() {
    /**
     * Cvm option selected for the Transaction.
     */
    abstract val cvm: Cvm

    /**
     * Transaction currency.
     */
    abstract val currency: Currency

    /**
     * Current card entry status
     */
    abstract val cardEntryStatus: CardEntryStatus

    /**
     * Amount and gratuity are replaced together in one call.
     */
    internal abstract fun mutate(amount: Long, gratuity: GratuityInfo): TransactionInfo

    /**
     * Current installment option
     */
    abstract val installmentOption: InstallmentOption?

    internal abstract val isCanceled: Boolean

    /**
     * Public counterpart to the internal isCanceled flag; the returned TransactionInfo is the one
     * to use afterwards.
     */
    abstract fun markCanceled(): TransactionInfo

    internal abstract fun mutate(cardEntryStatus: CardEntryStatus): TransactionInfo

    internal abstract fun mutate(configuration: PaymentConfiguration): TransactionInfo

    internal abstract fun mutate(installmentOption: InstallmentOption?): TransactionInfo

    abstract fun mutate(cvm: Cvm): TransactionInfo

    /**
     * Returns a TransactionInfo with the given accessibility mode.
     */
    abstract fun mutate(
        accessibilityMode: AccessibilityModeType,
        config: AccessibilityModeConfig
    ): TransactionInfo

    companion object {
        /**
         * Being internal, this factory lets module code write TransactionInfo(...) like a
         * constructor while outside callers cannot. Defaulted parameters can be omitted, and null
         * is always passed as the seventh TransactionInfoImpl argument.
         */
        internal operator fun invoke(
            id: UUID,
            amount: Long,
            currency: Currency,
            reference: TransactionReference,
            configuration: PaymentConfiguration,
            gratuity: GratuityInfo,
            restartOnTimeout: Boolean = false,
            isInstalmentsEnabled: Boolean = true,
            isAuthInFlowEnabled: Boolean = false,
            cvm: Cvm = Cvm.Unknown,
            accessibilityMode: AccessibilityMode = AccessibilityMode.NotRequested
        ): TransactionInfo =
            TransactionInfoImpl(
                id,
                amount,
                currency,
                reference,
                configuration,
                gratuity,
                null,
                restartOnTimeout,
                isInstalmentsEnabled = isInstalmentsEnabled,
                isAuthInFlowEnabled = isAuthInFlowEnabled,
                cvm = cvm,
                accessibilityMode = accessibilityMode
            )
    }

    /**
     * Holds the configuration the transaction was built from; toTransactionInfo also takes its
     * currency from it.
     */
    internal abstract val paymentConfiguration: PaymentConfiguration
}

/**
 * These are the reader paths paymentUrl returns for the Datecs models.
 */
private const val DATECS_PAYMENT_CHIP = "datecs/chip"
private const val DATECS_PAYMENT_CONTACTLESS = "datecs/contactless"
private const val DATECS_PAYMENT_SWIPE = "datecs/swipe"

/**
 * Both whens are expressions, and the inner one has no else, so it must list every PaymentMethod
 * value; a new method will not compile until it is mapped here. For example, Swipe on DatecsV1
 * gives DATECS_PAYMENT_SWIPE.
 */
internal fun PaymentMethod.paymentUrl(model: ReaderModel): String {
    return when (model) {
        ReaderModel.DatecsV2, ReaderModel.DatecsV1, ReaderModel.DatecsTouchV1 -> when (this) {
            PaymentMethod.Chip -> DATECS_PAYMENT_CHIP
            PaymentMethod.Swipe -> DATECS_PAYMENT_SWIPE
            PaymentMethod.Contactless -> DATECS_PAYMENT_CONTACTLESS
        }
        else -> {
            // Any other reader model has no path and is rejected instead of falling back to a
            // default.
            throw IllegalArgumentException(
                "Unsupported reader model $model"
            )
        }
    }
}

/**
 * Builds the transaction for a purchase, taking its currency from the configuration rather than
 * from the purchase.
 */
internal fun PurchaseInfo.toTransactionInfo(configuration: PaymentConfiguration): TransactionInfo {
    val gratuityConfiguration = configuration.gratuityConfiguration
    // A null gratuityConfiguration counts as unavailable, and isEnabled and isAvailable must both
    // be true.
    val isGratuityAvailable = gratuityConfiguration != null && gratuityConfiguration.isEnabled && gratuityConfiguration.isAvailable
    // Only NotRequested is upgraded. For example, NotRequested with isEnabled true but isAvailable
    // false stays NotRequested, and any other gratuity value passes through unchanged.
    val finalGratuityInfo = if (gratuity is GratuityInfo.NotRequested && isGratuityAvailable) {
        GratuityInfo.Requested
    } else {
        gratuity
    }

    // cvm is not passed here, so TransactionInfoImpl's own default applies, unlike the companion
    // factory, which forwards its cvm argument.
    return TransactionInfoImpl(
        id = id,
        amount = amount,
        currency = configuration.currency,
        reference = reference,
        paymentConfiguration = configuration,
        gratuity = finalGratuityInfo,
        restartOnTimeout = restartOnTimeout,
        isInstalmentsEnabled = isInstalmentsEnabled,
        isAuthInFlowEnabled = isAuthInFlowEnabled,
        accessibilityMode = accessibilityMode
    )
}
