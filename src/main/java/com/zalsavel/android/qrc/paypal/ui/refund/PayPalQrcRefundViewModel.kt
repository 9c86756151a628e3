/*
 * Supplies the PayPal variant of the QR-code refund view model, fetching its refund manager,
 * elevation storage and analytics reporter from TorlatroGlobalContext by keys that pair a class
 * with a payment-type string; the nested Factory builds it from saved state, a UUID and the refund
 * request values.
 */
package com.zalsavel.android.qrc.paypal.ui.refund

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.zalsavel.android.qrc.analytics.RefundAnalyticsReporter
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.refund.QrcRefundManager
import com.zalsavel.android.qrc.refund.RefundType
import com.zalsavel.android.qrc.ui.refund.ElevationInMemoryStorage
import com.zalsavel.android.qrc.ui.refund.QrcRefundRequest
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext
import java.util.UUID

class PayPalQrcRefundViewModel(
    handle: SavedStateHandle,
    uuid: UUID,
    request: QrcRefundRequest
) : QrcRefundViewModel(handle, uuid, request) {

    /**
     * Key string shared by the refund manager and elevation storage lookups, so both resolve
     * PayPal-registered instances.
     */
    private val tag: String = QrcPaymentType.PayPal.toString()

    /**
     * Resolved on first access; the lambda passes this view model's uuid into the lookup.
     */
    override val refundManager: QrcRefundManager by lazy {
        TorlatroGlobalContext.get(KeyTag(QrcRefundManager::class.java, tag)) { listOf(uuid) }
    }

    override val elevationStorage: ElevationInMemoryStorage by lazy {
        // Same key scheme as refundManager, but the lookup gets null instead of a uuid list.
        TorlatroGlobalContext.get(KeyTag(ElevationInMemoryStorage::class.java, tag), null)
    }

    @Suppress("UNCHECKED_CAST")
    class Factory(owner: SavedStateRegistryOwner, private val uuid: UUID, private val refundType: RefundType,
                  private val paymentReference: String, private val refundReference: String) :
        AbstractSavedStateViewModelFactory(owner, null) {

        /**
         * Ignores key and modelClass; each call builds a PayPalQrcRefundViewModel with a new
         * QrcRefundRequest from the stored values.
         */
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            PayPalQrcRefundViewModel(
                handle,
                uuid,
                QrcRefundRequest(refundType, paymentReference, refundReference)
            ) as T
    }

    /**
     * The key uses the given type, not the PayPal tag.
     */
    override fun onCreateReporter(type: QrcPaymentType): RefundAnalyticsReporter =
        TorlatroGlobalContext.get(KeyTag(RefundAnalyticsReporter::class.java, type.toString())) {
            listOf(uuid)
        }

}
