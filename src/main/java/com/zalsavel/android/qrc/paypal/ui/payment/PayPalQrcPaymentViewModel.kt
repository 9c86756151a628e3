/*
 * Supplies the PayPal wiring for the shared QR payment view model. The factory builds it with the
 * PayPal payment type's string as the tag and a PayPal QR code generator. Each service is looked
 * up lazily in the global context under a key made of its class and that same tag, so the tag
 * picks which set of services the screen uses. Each lookup runs once, on first access.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.analytics.PaymentInfoAnalyticsReporter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsReporter
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.paypal.payPalQrc
import com.zalsavel.android.qrc.paypal.activation.PayPalQrcInfoProvider
import com.zalsavel.android.qrc.paypal.payment.PayPalQrcPaymentInfoProvider
import com.zalsavel.android.qrc.storage.PaymentStorage
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.ui.payment.CachedQrCodeGenerator
import com.zalsavel.android.qrc.ui.payment.QrcPaymentViewModel
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext
import java.util.UUID

/**
 * The tag is not kept as a property; only the lazy initializers below capture it. The events loop
 * and log default to the PayPal instances.
 */
internal class PayPalQrcPaymentViewModel(
    tag: String,
    override val qrCodeGenerator: CachedQrCodeGenerator,
    override val uuid: UUID,
    override val checkout: QrcCheckout,
    override val reference: String,
    override val eventsLoop: EventsLoop = EventsLoop.payPalQrc,
    override val baseLog: Log = Log.payPalQrc
) : QrcPaymentViewModel() {

    class Factory(
        private val context: Context,
        private val uuid: UUID,
        private val checkout: QrcCheckout,
        private val reference: String
    ) : ViewModelProvider.Factory {

        /**
         * The cast is unchecked: a PayPalQrcPaymentViewModel is returned whatever class is
         * requested, so callers must ask for this class or a supertype.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PayPalQrcPaymentViewModel(QrcPaymentType.PayPal.toString(), PayPalCachedQrCodeGenerator(context), uuid, checkout, reference) as T
        }
    }

    private val paymentInfoProvider by lazy {
        TorlatroGlobalContext.get<PayPalQrcPaymentInfoProvider>(KeyTag(PayPalQrcPaymentInfoProvider::class.java, tag), null)
    }

    /**
     * This getter and the footer getter read the provider on every access rather than copying the
     * text at construction.
     */
    val learnMoreBody: String
        get() = paymentInfoProvider.learnMoreBody

    val learnMoreFooter: String
        get() = paymentInfoProvider.learnMoreFooter

    override val manager by lazy {
        TorlatroGlobalContext.get<QrcTransactionManager>(KeyTag(QrcTransactionManager::class.java, tag), null)
    }

    override val paymentInfoReporter by lazy {
        // Unlike the lookups that pass null, both analytics reporters pass a lambda returning a
        // list with this payment's uuid.
        TorlatroGlobalContext.get<PaymentInfoAnalyticsReporter>(KeyTag(PaymentInfoAnalyticsReporter::class.java, tag)) { listOf(uuid) }
    }

    override val storage by lazy {
        TorlatroGlobalContext.get<PaymentStorage>(KeyTag(PaymentStorage::class.java, tag), null)
    }

    override val transactionReporter by lazy {
        TorlatroGlobalContext.get<TransactionAnalyticsReporter>(KeyTag(TransactionAnalyticsReporter::class.java, tag)) { listOf(uuid) }
    }

    override val infoProvider by lazy {
        TorlatroGlobalContext.get<PayPalQrcInfoProvider>(KeyTag(PayPalQrcInfoProvider::class.java, tag), null)
    }
}
