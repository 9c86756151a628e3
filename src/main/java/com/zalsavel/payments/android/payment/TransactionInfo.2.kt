package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.readers.core.ReaderModel

private const val DATECS_PAYMENT_CHIP = "datecs/chip"
private const val DATECS_PAYMENT_CONTACTLESS = "datecs/contactless"
private const val DATECS_PAYMENT_SWIPE = "datecs/swipe"

/**
 * Only the three Datecs models map to a payment path. Any other reader model throws
 * IllegalArgumentException instead of returning a path.
 */
internal fun PaymentMethod.paymentUrl(model: ReaderModel): String {
    return when (model) {
        ReaderModel.DatecsV2, ReaderModel.DatecsV1, ReaderModel.DatecsTouchV1 -> when (this) {
            PaymentMethod.Chip -> DATECS_PAYMENT_CHIP
            PaymentMethod.Swipe -> DATECS_PAYMENT_SWIPE
            PaymentMethod.Contactless -> DATECS_PAYMENT_CONTACTLESS
        }
        else -> {
            throw IllegalArgumentException(
                "Unsupported reader model $model"
            )
        }
    }
}

/**
 * Builds the first snapshot from a purchase, taking currency from the configuration rather than
 * the purchase. A NotRequested gratuity becomes Requested only when the gratuity configuration
 * exists, is enabled and is available. Any other gratuity value passes through as given.
 */
internal fun PurchaseInfo.toTransactionInfo(configuration: PaymentConfiguration): TransactionInfo {
    val gratuityConfiguration = configuration.gratuityConfiguration
    val isGratuityAvailable = gratuityConfiguration != null && gratuityConfiguration.isEnabled && gratuityConfiguration.isAvailable
    val finalGratuityInfo = if (gratuity is GratuityInfo.NotRequested && isGratuityAvailable) {
        GratuityInfo.Requested
    } else {
        gratuity
    }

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
