/*
 * Sets up the PayPal QR-code payment SDK once per process. The full init builds one events loop
 * and log, then starts activation and transaction managers that share them. It registers
 * providers, storage, and per-transaction analytics and refund factories in a global context under
 * the PayPal type name, and initializes the Venmo SDK with the same dependencies. The delegate is
 * stored last, and the public getters read it, so they work only after init has completed. The
 * short overload builds location, app info, analytics and a global context itself, then forwards
 * to the full one.
 */
package com.zalsavel.android.qrc.paypal

import android.content.Context
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.PaymentType
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.activation.QrcActivationManager
import com.zalsavel.android.qrc.activation.QrcActivationManagerInternal
import com.zalsavel.android.qrc.analytics.ActivationAnalyticsReporter
import com.zalsavel.android.qrc.analytics.HerdAnalyticsReporter
import com.zalsavel.android.qrc.analytics.PaymentInfoAnalyticsReporter
import com.zalsavel.android.qrc.analytics.RefundAnalyticsReporter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsAdapter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsReporter
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.paypal.activation.PayPalQrcInfoProvider
import com.zalsavel.android.qrc.paypal.payment.PayPalQrcPaymentInfoProvider
import com.zalsavel.android.qrc.refund.QrcRefundManager
import com.zalsavel.android.qrc.refund.create
import com.zalsavel.android.qrc.activation.create
import com.zalsavel.android.qrc.analytics.create
import com.zalsavel.android.qrc.transaction.create
import com.zalsavel.payments.android.core.create
import com.zalsavel.android.qrc.storage.ActivationStorage
import com.zalsavel.android.qrc.storage.PaymentStorage
import com.zalsavel.android.qrc.transaction.QrcTransactionInternal
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal
import com.zalsavel.android.qrc.ui.refund.ElevationInMemoryStorage
import com.zalsavel.android.qrc.venmo.VenmoQrcSDK
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.analytics.Herd
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfoController
import com.torlatro.android.sdk.core.auth.AuthenticationManager
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext
import com.torlatro.android.sdk.core.payment.PaymentTypeValidator
import okhttp3.OkHttpClient
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Public surface of the SDK: version values plus the two managers, which are reachable only after
 * init.
 */
interface PayPalQrcSDK {

    val versionName: String

    val versionCode: Int

    val activationManager: QrcActivationManager

    val transactionManager: QrcTransactionManager

    /**
     * The companion implements the interface itself, so callers use PayPalQrcSDK directly as the
     * SDK instance.
     */
    companion object Instance : PayPalQrcSDK {

        override val versionName: String = "1.32.0"

        /**
         * Hard-coded alongside versionName; 1.32.0 maps to 1*10000 + 32*100 + 0 = 13200, so both
         * values must change together.
         */
        override val versionCode: Int = 13200

        /**
         * Holds both managers and doubles as the "initialized" flag through isInitialized; reading
         * it before init throws UninitializedPropertyAccessException.
         */
        private lateinit var delegate: PayPalQrcSDKDelegate

        fun init(
            context: Context,
            auth: TorlatroAuth,
            okHttpClient: OkHttpClient,
            locationInfo: LocationInfoController,
            analytics: Analytics,
            appInfo: AppInfo,
            globalContext: TorlatroGlobalContext.Builder,
            config: ExternalConfig = object : ExternalConfig {}
        ) {
            // The whole setup runs once under the lock; later calls are ignored
            synchronized(this@Instance) {
                // The check sits inside the lock, so concurrent callers wait for the first setup
                // and then return here.
                if (::delegate.isInitialized) {
                    return
                }

                // This single loop and log are shared by the activation manager and by every
                // transaction the factory below creates.
                val eventsLoop = EventsLoop.payPalQrc
                val log = Log.payPalQrc
                val paymentType = QrcPaymentType.PayPal
                // Used as the tag of every KeyTag below, keeping these registrations apart from
                // entries under other tags in the same global context.
                val paymentTypeName = paymentType.toString()

                // PREFERENCES_NAME is the storage name given to ActivationStorage.
                val activationStorage = ActivationStorage.create(context, PREFERENCES_NAME)
                val activationManager = QrcActivationManagerInternal.create(paymentType, auth, activationStorage, okHttpClient, locationInfo, eventsLoop, log)
                // Activation starts right away, before any other part is built or registered.
                activationManager.action(QrcActivationManagerInternal.Action.Start)

                // The lambda runs once per transactionInfo and builds a fresh validator and
                // analytics adapter each time. The per-transaction reporter is keyed by
                // transactionInfo.id.
                val transactionManager = QrcTransactionManagerInternal.create(
                    auth,
                    { transactionInfo ->
                        QrcTransactionInternal.create(
                            paymentType,
                            transactionInfo,
                            PaymentTypeValidator.create(PaymentType.PAYPAL, auth),
                            okHttpClient,
                            locationInfo,
                            TransactionAnalyticsAdapter.create(
                                TransactionAnalyticsReporter.create(transactionInfo.id, paymentType, appInfo, analytics),
                                HerdAnalyticsReporter.create(paymentType, analytics),
                            ),
                            eventsLoop,
                            log,
                        )
                    },
                    eventsLoop,
                    log,
                )
                // Started only after its transaction factory is wired in.
                transactionManager.action(QrcTransactionManagerInternal.Action.Start)

                val paymentInfoProvider = PayPalQrcPaymentInfoProvider.create(config, context, auth)
                val infoProvider = PayPalQrcInfoProvider.create(config, auth, context)
                val paymentStorage = PaymentStorage.create(
                    paymentType,
                    context,
                    auth
                )

                // The lambda constructs its own instance. The other single registrations below
                // return objects already built above.
                globalContext.single(KeyTag(ElevationInMemoryStorage::class.java, paymentTypeName)) { _, _ ->
                    ElevationInMemoryStorage()
                }

                globalContext.single(KeyTag(QrcActivationManager::class.java, paymentTypeName)) { _, _ ->
                    activationManager.publicApi
                }

                globalContext.single(KeyTag(QrcTransactionManager::class.java, paymentTypeName)) { _, _ ->
                    transactionManager.publicApi
                }

                globalContext.single(KeyTag(PayPalQrcPaymentInfoProvider::class.java, paymentTypeName)) { _, _ ->
                    paymentInfoProvider
                }

                globalContext.single(KeyTag(PayPalQrcInfoProvider::class.java, paymentTypeName)) { _, _ ->
                    infoProvider
                }

                globalContext.single(KeyTag(PaymentStorage::class.java, paymentTypeName)) { _, _ ->
                    paymentStorage
                }

                // Factory registrations read a UUID at parameter index 0, so resolving any of them
                // needs that UUID passed as the first parameter.
                globalContext.factory(KeyTag(TransactionAnalyticsReporter::class.java, paymentTypeName)) { _, parameters ->
                    TransactionAnalyticsReporter.create(parameters.elementAt(0, UUID::class.java), paymentType, appInfo, analytics)
                }

                globalContext.factory(KeyTag(ActivationAnalyticsReporter::class.java, paymentTypeName)) { _, parameters ->
                    ActivationAnalyticsReporter.create(parameters.elementAt(0, UUID::class.java), paymentType, appInfo, analytics)
                }

                globalContext.factory(KeyTag(PaymentInfoAnalyticsReporter::class.java, paymentTypeName)) { _, parameters ->
                    PaymentInfoAnalyticsReporter.create(parameters.elementAt(0, UUID::class.java), paymentType, appInfo, analytics)
                }

                // Resolves the authentication manager from the container under an untagged key at
                // resolution time, rather than using the auth passed to init.
                globalContext.factory(KeyTag(QrcRefundManager::class.java, paymentTypeName)) { container, parameters ->
                    QrcRefundManager.create(container.get(KeyTag(AuthenticationManager::class.java), null), paymentType, parameters.elementAt(0, UUID::class.java), okHttpClient, log)
                }

                globalContext.factory(KeyTag(RefundAnalyticsReporter::class.java, paymentTypeName)) { _, parameters ->
                    RefundAnalyticsReporter.create(parameters.elementAt(0, UUID::class.java), paymentType, appInfo, analytics)
                }

                // Venmo is set up inside the same lock with the same dependencies. This happens
                // before the delegate is assigned, so an exception here leaves PayPal
                // uninitialized.
                VenmoQrcSDK.Instance.init(context, auth, okHttpClient, locationInfo, analytics, appInfo, globalContext, config)

                // Assigned last: if any earlier step throws, the delegate stays unset and a later
                // init call repeats the whole setup.
                delegate = PayPalQrcSDKDelegate(transactionManager, activationManager)
            }
        }


        /**
         * The location controller, app info, analytics and global context are created and the
         * controller started before the initialized check in the other overload. A call after
         * init has completed returns before doing this work.
         */
        fun init(context: Context, auth: TorlatroAuth, okHttpClient: OkHttpClient, config: ExternalConfig) {
            // This check runs without the lock. The locked check in the full overload is what
            // settles calls made at the same time.
            if (::delegate.isInitialized) {
                return
            }

            val locationInfo = LocationInfoController(context)
            locationInfo.start()

            // The device ID comes from the auth client info.
            val appInfo = AppInfo.create(context, auth.clientInfo.uniqueDeviceId)

            // Analytics gets Gdp and Herd adapters, both built from the user config state and this
            // appInfo. A new global context from initialize() is passed, so this overload cannot
            // register into a caller's own context.
            init(context, auth, okHttpClient, locationInfo,
                Analytics.Builder(context).adapter(Gdp.Adapter.create(auth.userConfigState, appInfo)).adapter(
                    Herd.Adapter.create(auth.userConfigState, appInfo)
                ).interval(0, TimeUnit.HOURS).build(), appInfo, TorlatroGlobalContext.initialize(), config)
        }

        /**
         * Each access reads the delegate, so it throws until init has finished.
         */
        override val activationManager: QrcActivationManager
            get() = delegate.activationManager.publicApi

        override val transactionManager: QrcTransactionManager
            get() = delegate.transactionManager.publicApi

    }
}

/**
 * The initializer object is passed as the lazy function. Kotlin's default lazy mode is
 * synchronized, so only one events loop is created.
 */
private val payPalQrcDelegate = lazy(PayPalQrcEventsLoopInitializer)

/**
 * This extension on the EventsLoop companion exposes that lazily created loop as
 * EventsLoop.payPalQrc.
 */
val EventsLoop.Companion.payPalQrc: EventsLoop get() = payPalQrcDelegate.value

private val payPalQrcLogDelegate = lazy(PayPalQrcLogInitializer)

val Log.Companion.payPalQrc: Log get() = payPalQrcLogDelegate.value

/**
 * This top-level property is separate from the companion's private delegate. Inside Instance, the
 * name resolves to the companion member.
 */
internal lateinit var delegate: PayPalQrcSDKDelegate

/**
 * Passed only to ActivationStorage.create in the full init.
 */
private const val PREFERENCES_NAME = "zalsavel-paypal-qrc-sdk"

/**
 * A public constant for use outside this file. Neither init path reads it.
 */
const val DEV_FLAG_SIMULATE_US = "PayPalQrc: Simulate UI for US user"
