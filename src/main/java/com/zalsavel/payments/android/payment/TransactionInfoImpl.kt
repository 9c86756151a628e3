/*
 * Holds the state of one payment transaction as read-only properties and changes it only by
 * copying. markCanceled and each mutate overload build a fresh TransactionInfoImpl that passes
 * every constructor argument through from the receiver, except the one or two being replaced, so
 * the original object is left as it was. Callers must keep the returned TransactionInfo, because
 * calling a method and dropping its result changes nothing. The six leading parameters have no
 * defaults. The eight after them fall back to defaults: no installment option,
 * CardEntryStatus.None, not canceled, Cvm.Unknown and AccessibilityMode.NotRequested, with
 * instalments and auth-in-flow enabled.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.HighContrastModeType
import java.util.Currency
import java.util.UUID

/**
 * A new constructor field must also be passed through in all seven copy methods below. If it has a
 * default and is left out, every copy resets it to that default instead of keeping the receiver's
 * value.
 */
internal class TransactionInfoImpl(
        override val id: UUID,
        override val amount: Long,
        override val currency: Currency,
        override val reference: TransactionReference,
        override val paymentConfiguration: PaymentConfiguration,
        override val gratuity: GratuityInfo,

        override val installmentOption: InstallmentOption? = null,
        override val restartOnTimeout: Boolean = false,
        override val cardEntryStatus: CardEntryStatus = CardEntryStatus.None,
        override val isCanceled: Boolean = false,
        override val isInstalmentsEnabled: Boolean = true,
        override val isAuthInFlowEnabled: Boolean = true,
        override val cvm: Cvm = Cvm.Unknown,
        override val accessibilityMode: AccessibilityMode = AccessibilityMode.NotRequested
) : TransactionInfo() {
    /**
     * Only isCanceled is set to true; everything else is carried over. Calling it on an instance
     * that is already canceled still returns a new copy with the same values.
     */
    override fun markCanceled(): TransactionInfo {
        return TransactionInfoImpl(
                id = id,
                amount = amount,
                currency = currency,
                reference = reference,
                paymentConfiguration = paymentConfiguration,
                gratuity = gratuity,

                installmentOption = installmentOption,
                restartOnTimeout = restartOnTimeout,
                cardEntryStatus = cardEntryStatus,
                isCanceled = true,
                isInstalmentsEnabled = isInstalmentsEnabled,
                isAuthInFlowEnabled = isAuthInFlowEnabled,
                cvm = cvm,
                accessibilityMode = accessibilityMode
        )
    }

    /**
     * Only cvm is replaced, so an earlier cancel, installment choice or accessibility mode
     * survives the change.
     */
    override fun mutate(cvm: Cvm): TransactionInfo {
        return TransactionInfoImpl(
                id = id,
                amount = amount,
                currency = currency,
                reference = reference,
                paymentConfiguration = paymentConfiguration,
                gratuity = gratuity,

                installmentOption = installmentOption,
                restartOnTimeout = restartOnTimeout,
                cardEntryStatus = cardEntryStatus,
                isCanceled = isCanceled,
                isInstalmentsEnabled = isInstalmentsEnabled,
                isAuthInFlowEnabled = isAuthInFlowEnabled,
                cvm = cvm,
                accessibilityMode = accessibilityMode
        )
    }

    /**
     * A null argument is allowed and clears any previously chosen installment option in the
     * returned copy.
     */
    override fun mutate(installmentOption: InstallmentOption?): TransactionInfo {
        return TransactionInfoImpl(
                id = id,
                amount = amount,
                currency = currency,
                reference = reference,
                paymentConfiguration = paymentConfiguration,
                gratuity = gratuity,

                installmentOption = installmentOption,
                restartOnTimeout = restartOnTimeout,
                cardEntryStatus = cardEntryStatus,
                isCanceled = isCanceled,
                isInstalmentsEnabled = isInstalmentsEnabled,
                isAuthInFlowEnabled = isAuthInFlowEnabled,
                cvm = cvm,
                accessibilityMode = accessibilityMode
        )
    }

    /**
     * Any config that is not a HighContrastModeType throws AssertionError before the mode is
     * examined, so the check applies to Speech as well as HighContrast. No copy is made when it
     * throws.
     */
    override fun mutate(accessibilityMode: AccessibilityModeType, config: AccessibilityModeConfig): TransactionInfo {
        if (config !is HighContrastModeType) {
            throw AssertionError("Not supported config $config for mode $accessibilityMode")
        }

        // Because this when is used as an expression with no else branch, it must cover every
        // AccessibilityModeType value. Adding a value to that type requires a new branch here.
        val mode = when (accessibilityMode) {
            AccessibilityModeType.HighContrast -> AccessibilityMode.HighContrast(config)
            AccessibilityModeType.Speech -> AccessibilityMode.SpeechMode(config)
        }
        return TransactionInfoImpl(
                id = id,
                amount = amount,
                currency = currency,
                reference = reference,
                paymentConfiguration = paymentConfiguration,
                gratuity = gratuity,

                installmentOption = installmentOption,
                restartOnTimeout = restartOnTimeout,
                cardEntryStatus = cardEntryStatus,
                isCanceled = isCanceled,
                isInstalmentsEnabled = isInstalmentsEnabled,
                isAuthInFlowEnabled = isAuthInFlowEnabled,
                cvm = cvm,
                accessibilityMode = mode
        )
    }

    /**
     * Amount and gratuity are replaced together, so a caller changing only one must pass the
     * current value of the other. Nothing here checks that the new amount and gratuity agree.
     */
    override fun mutate(amount: Long, gratuity: GratuityInfo): TransactionInfo {
        return TransactionInfoImpl(
                id = id,
                amount = amount,
                currency = currency,
                reference = reference,
                paymentConfiguration = paymentConfiguration,
                gratuity = gratuity,

                installmentOption = installmentOption,
                restartOnTimeout = restartOnTimeout,
                cardEntryStatus = cardEntryStatus,
                isCanceled = isCanceled,
                isInstalmentsEnabled = isInstalmentsEnabled,
                isAuthInFlowEnabled = isAuthInFlowEnabled,
                cvm = cvm,
                accessibilityMode = accessibilityMode
        )
    }

    override fun mutate(cardEntryStatus: CardEntryStatus): TransactionInfo {
        return TransactionInfoImpl(
                id = id,
                amount = amount,
                currency = currency,
                reference = reference,
                paymentConfiguration = paymentConfiguration,
                gratuity = gratuity,

                installmentOption = installmentOption,
                restartOnTimeout = restartOnTimeout,
                cardEntryStatus = cardEntryStatus,
                isCanceled = isCanceled,
                isInstalmentsEnabled = isInstalmentsEnabled,
                isAuthInFlowEnabled = isAuthInFlowEnabled,
                cvm = cvm,
                accessibilityMode = accessibilityMode
        )
    }

    /**
     * The argument is named configuration but is stored as paymentConfiguration; every other field
     * is carried over unchanged.
     */
    override fun mutate(configuration: PaymentConfiguration): TransactionInfo {
        return TransactionInfoImpl(
                id = id,
                amount = amount,
                currency = currency,
                reference = reference,
                paymentConfiguration = configuration,
                gratuity = gratuity,

                installmentOption = installmentOption,
                restartOnTimeout = restartOnTimeout,
                cardEntryStatus = cardEntryStatus,
                isCanceled = isCanceled,
                isInstalmentsEnabled = isInstalmentsEnabled,
                isAuthInFlowEnabled = isAuthInFlowEnabled,
                cvm = cvm,
                accessibilityMode = accessibilityMode
        )
    }
}
