package com.zalsavel.payments.android.payment

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.Translations
import lib.android.paypal.com.magnessdk.MagnesSDK
import java.util.UUID

/** The single loop of the transactions manager and every payment it starts. */
internal val transactionsEventsLoop: Lazy<EventsLoop> = lazy { EventsLoop.create("transactions") }

/** Builds each new payment with the collaborators the transactions manager was created with. */
internal class TransactionsManagerFactory(
    private val analytics: Analytics,
    private val paymentSettings: PaymentConfigurationManager,
    private val readersProviderHolder: AvailableReadersProvider,
    private val requirementsChecker: RequirementsChecker,
    private val paymentMethodValidator: PaymentMethodValidator,
    private val gratuityValidator: CardGratuityValidator,
    private val translations: Translations
) : (UUID, TransactionReference) -> Transaction {

    override fun invoke(id: UUID, reference: TransactionReference): Transaction = TransactionImpl(
        id,
        reference,
        paymentSettings.state,
        TransactionAnalyticsReporter(analytics),
        readersProviderHolder,
        translations,
        Platform.clock,
        requirementsChecker,
        paymentMethodValidator,
        gratuityValidator,
        TransactionsManager.eventsLoop
    )
}

/**
 * Gives each new payment the fraud-prevention client metadata id that Magnes collects for this
 * device, so the backend can tell the payment's device.
 */
internal class TransactionsManagerCallback(private val context: Context) : () -> String {
    override fun invoke(): String = MagnesSDK.getInstance().collect(context.applicationContext).paypalClientMetaDataId
}
