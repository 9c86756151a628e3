/*
 * Declares the transactions manager contract and builds its default implementation from the
 * platform services passed in. Callers send Action objects through action() and observe State,
 * which is either Empty or a split of active and finished transactions. create() builds
 * validators, tipping storage and a payment configuration manager, then a fixed list of reader
 * state managers. Every one of those managers receives the companion eventsLoop. The managers, a
 * factory and a callback are handed to TransactionsManagerImpl together with that same loop.
 */
package com.zalsavel.payments.android.payment

import android.content.Context
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.commons.auth.authState
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.accessibility.TransactionAccessibilityFactory
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationAnalyticsReporter
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.payment.tipping.TippingSettingsStorage
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcher
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionFinishedReporter
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.TransactionPaymentMessagesManager
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.Translations
import java.io.File
import java.util.UUID

interface TransactionsManager {

    /**
     * Reader state managers that each handle one part of the transaction flow; create() supplies
     * nineteen of them.
     */
    val stateManagers: List<ReaderStateManager>

    /**
     * The fully qualified name is needed because the nested State class declared below would
     * otherwise shadow the commons State type.
     */
    val state: com.zalsavel.android.commons.state.State<TransactionsManager.State>

    /**
     * The single entry point for commands, and the only way the contract lets callers change the
     * manager's state.
     */
    fun action(action: TransactionsManager.Action)

    val paymentSettings: PaymentConfigurationManager

    sealed class State {
        object Empty : State() {
            /**
             * Returns a fixed name, so logging a state never depends on its contents.
             */
            override fun toString(): String {
                return "Empty"
            }
        }

        /**
         * Holds in-progress and completed transactions as two separate lists; the toString below
         * deliberately omits both.
         */
        class HasTransaction(val active: List<Transaction>, val finished: List<Transaction>) : State() {
            override fun toString(): String {
                return "HasTransaction"
            }
        }
    }

    sealed class Action {
        /**
         * features is a bit mask of the FEATURE_ constants, and the default of 0 sets no bits; for
         * example, FEATURE_TIPPING or FEATURE_INSTALMENTS gives 5.
         */
        class ScheduleTransaction(val amount: Long, val reference: TransactionReference, val features: Long = 0) : Action() {
            override fun toString(): String {
                return "ScheduleTransaction"
            }
        }

        /**
         * Names the transaction to finish by its UUID rather than by reference to the Transaction
         * object.
         */
        class TransactionFinished(val id: UUID) : Action() {
            override fun toString(): String {
                return "TransactionFinished"
            }
        }
    }

    companion object {
        // Bit flags for ScheduleTransaction.features
        const val FEATURE_TIPPING: Long = 1L
        /**
         * Each flag is a single bit, so flags combine with bitwise or without overlapping.
         */
        const val FEATURE_INSTALMENTS: Long = 4L
        const val FEATURE_LOGIN: Long = 8L
        /**
         * Equals 1 shl 32, which does not fit in an Int; this is why features and these constants
         * are Long.
         */
        const val FEATURE_REPEAT_PAYMENTS: Long = 4294967296L

        /**
         * Read through the transactionsEventsLoop delegate; create() reads it for every reader
         * state manager and for TransactionsManagerImpl.
         */
        internal val eventsLoop by transactionsEventsLoop

        /**
         * Each call constructs new validators, storage, configuration manager, factory and reader
         * managers; only eventsLoop comes from the companion.
         */
        fun create(
            context: Context,
            network: Network,
            appInfo: AppInfo,
            locationInfo: LocationInfo,
            auth: TorlatroAuth,
            analytics: Analytics,
            translations: Translations,
            readersProviderHolder: AvailableReadersProvider,
            requirementsChecker: RequirementsChecker,
            transactionAccessibilityFactory: TransactionAccessibilityFactory
        ): TransactionsManager {
            val paymentMethodValidator: PaymentMethodValidator = PaymentMethodValidatorImpl(translations)

            // One validator instance is shared by the factory and by GratuityManagerImpl, so both
            // apply the same gratuity checks.
            val gratuityValidator = CardGratuityValidator.create()
            val tippingSettingsStorage: TippingSettingsStorage = TippingSettingsStorage.create(context)
            val paymentConfigurationAnalyticsReporter: PaymentConfigurationAnalyticsReporter = PaymentConfigurationAnalyticsReporter(analytics)
            // Receives a file named payment.config in the app's private files directory, along
            // with network access and the user config state.
            val paymentSettings: PaymentConfigurationManager = PaymentConfigurationManager.create(
                appInfo,
                Platform,
                File(context.filesDir, "payment.config"),
                network,
                auth.userConfigState,
                tippingSettingsStorage,
                paymentConfigurationAnalyticsReporter
            )

            val transactionsManagerFactory: TransactionsManagerFactory = TransactionsManagerFactory(
                analytics,
                paymentSettings,
                readersProviderHolder,
                requirementsChecker,
                paymentMethodValidator,
                gratuityValidator,
                translations
            )

            // The calendar factory runs on the background loop, not on the transactions eventsLoop
            // used by the managers.
            val calendarFactory: CalendarFactory = CalendarFactory(auth.userConfigState, EventsLoop.background)
            // Authorizer, validator and signature collector also take network, app, platform and
            // location info, whereas the analytics and message managers need only analytics or
            // translations.
            val managers: List<ReaderStateManager> = listOf(
                ReaderTransactionAuthorizer(network, appInfo, Platform, locationInfo, auth.authState, translations,
                    eventsLoop
                ),
                ReaderTransactionValidator(network, appInfo, Platform, locationInfo, auth.userConfigState, translations,
                    eventsLoop
                ),
                ReaderTransactionSignatureCollector(network, appInfo, Platform, locationInfo, auth.authState, translations,
                    eventsLoop
                ),
                ReaderTransactionPinEntranceAnalyticsReporter(analytics, eventsLoop),
                ReaderTransactionOnlinePinEntranceAnalyticsReporter(analytics, eventsLoop),
                ReaderTransactionSCAAnalyticsReporter(analytics, eventsLoop),
                ReaderTransactionHerdAnalyticsReporter(analytics, eventsLoop),
                ReaderTransactionTracesManager(eventsLoop),
                RemoveCardMessageManager(translations, eventsLoop),
                TransactionApprovedMessageManager(translations, eventsLoop),
                ThankYouMessageManager(translations, eventsLoop),
                PaymentCanceledMessageManager(translations, eventsLoop),
                GratuityManagerImpl(gratuityValidator, translations, eventsLoop),
                InstallmentManagerImpl(translations, eventsLoop),
                TransactionPaymentMessagesManager(eventsLoop),
                DatecsDescriptorsFetcher(translations, eventsLoop),
                DatecsTransactionsInitializer(
                    network,
                    calendarFactory,
                    translations,
                    eventsLoop,
                    auth.userConfigState
                ),
                DatecsTransactionFinishedReporter(network, appInfo, Platform, locationInfo, auth.authState, eventsLoop),
                ReaderTransactionMonitor(eventsLoop)
            )

            // The callback is built from the same Context passed to create().
            return TransactionsManagerImpl(
                managers,
                paymentSettings,
                eventsLoop,
                transactionsManagerFactory,
                transactionAccessibilityFactory,
                TransactionsManagerCallback(context)
            )
        }
    }
}
