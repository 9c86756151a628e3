/*
 * Holds the app's purchase request as read-only properties, backed by one private implementation.
 * Only the module-internal create builds that implementation, so callers outside the module can
 * read a purchase but cannot make one.
 */
package com.zalsavel.payments.android.payment

import java.util.UUID

/**
 * What the app asked for: the amount, its reference and the features requested. The currency and
 * configuration are added once the payment configuration is known (see [TransactionInfo]).
 */
abstract class PurchaseInfo {
    abstract val id: UUID
    abstract val amount: Long
    abstract val reference: TransactionReference
    abstract val gratuity: GratuityInfo
    abstract val restartOnTimeout: Boolean
    abstract val isInstalmentsEnabled: Boolean
    abstract val isAuthInFlowEnabled: Boolean
    abstract val accessibilityMode: AccessibilityMode

    /**
     * A plain holder without equals or hashCode, so two purchases compare equal only when they are
     * the same instance.
     */
    private class Impl(
        override val id: UUID,
        override val amount: Long,
        override val reference: TransactionReference,
        override val gratuity: GratuityInfo,
        override val restartOnTimeout: Boolean,
        override val isInstalmentsEnabled: Boolean,
        override val isAuthInFlowEnabled: Boolean,
        override val accessibilityMode: AccessibilityMode
    ) : PurchaseInfo()

    companion object {
        /**
         * Arguments go to Impl in the order of the properties above.
         */
        internal fun create(
            id: UUID,
            amount: Long,
            reference: TransactionReference,
            gratuity: GratuityInfo,
            restartOnTimeout: Boolean,
            isInstalmentsEnabled: Boolean,
            isAuthInFlowEnabled: Boolean,
            accessibilityMode: AccessibilityMode
        ): PurchaseInfo = Impl(id, amount, reference, gratuity, restartOnTimeout, isInstalmentsEnabled, isAuthInFlowEnabled, accessibilityMode)
    }
}
