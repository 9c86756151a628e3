/*
 * Builds the Venmo variant of QrcPaymentViewModel by supplying the collaborators the base class
 * works with: two analytics reporters, a transaction manager, an info provider and payment
 * storage. Each one is fetched lazily from TorlatroGlobalContext the first time it is used. The
 * key for each lookup pairs its class with the payment-type tag. The nested Factory creates
 * instances with the Venmo tag and a Venmo QR-code generator built from a Context.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.analytics.PaymentInfoAnalyticsReporter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsReporter
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.storage.PaymentStorage
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.ui.payment.CachedQrCodeGenerator
import com.zalsavel.android.qrc.ui.payment.QrcPaymentViewModel
import com.zalsavel.android.qrc.venmo.activation.VenmoQrcInfoProvider
import com.zalsavel.android.qrc.venmo.venmoQrc
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext
import java.util.UUID

/**
 * tag is not kept as a property; only the lazy lookups below capture it, while eventsLoop and
 * baseLog fall back to the Venmo instances unless given.
 */
internal class VenmoQrcPaymentViewModel(
    tag: String,
    override val qrCodeGenerator: CachedQrCodeGenerator,
    override val uuid: UUID,
    override val checkout: QrcCheckout,
    override val reference: String,
    override val eventsLoop: EventsLoop = EventsLoop.venmoQrc,
    override val baseLog: Log = Log.venmoQrc
) : QrcPaymentViewModel() {

    /**
     * Both reporter lookups pass a lambda that yields the payment uuid in a list, tying these two
     * to this payment, unlike the lookups below.
     */
    override val transactionReporter: TransactionAnalyticsReporter by lazy {
        TorlatroGlobalContext.get(
                KeyTag(TransactionAnalyticsReporter::class.java, tag), { listOf(uuid) }
        )
    }

    override val paymentInfoReporter: PaymentInfoAnalyticsReporter by lazy {
        TorlatroGlobalContext.get(
                KeyTag(PaymentInfoAnalyticsReporter::class.java, tag), { listOf(uuid) }
        )
    }

    /**
     * This lookup and the two after it pass null instead of a uuid list, so the same key is used
     * for every payment with this tag.
     */
    override val manager: QrcTransactionManager by lazy {
        TorlatroGlobalContext.get<QrcTransactionManager>(
                KeyTag(QrcTransactionManager::class.java, tag), null
        )
    }

    override val infoProvider: VenmoQrcInfoProvider by lazy {
        TorlatroGlobalContext.get<VenmoQrcInfoProvider>(
                KeyTag(VenmoQrcInfoProvider::class.java, tag), null
        )
    }

    override val storage: PaymentStorage by lazy {
        TorlatroGlobalContext.get<PaymentStorage>(KeyTag(PaymentStorage::class.java, tag), null)
    }

    /**
     * Carries the per-payment values into each view model it creates; the context is used only to
     * build the QR-code generator.
     */
    internal class Factory(
        private val context: Context,
        private val uuid: UUID,
        private val checkout: QrcCheckout,
        private val reference: String
    ) : ViewModelProvider.Factory {

        /**
         * modelClass is never checked: the factory always builds a VenmoQrcPaymentViewModel and
         * casts it to T, so it must only be asked for that class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            VenmoQrcPaymentViewModel(
                QrcPaymentType.Venmo.toString(),
                VenmoCachedQrCodeGenerator(context),
                uuid,
                checkout,
                reference
            ) as T
    }
}
