/*
 * Sets up a process-wide QR code payment SDK: the `init` call builds an activation manager and a
 * transaction manager, starts both, and registers them in a global context. That context also gets
 * factories for analytics reporters, all keyed by their class plus a tag. Only after everything is
 * registered is the lateinit `delegate` assigned, and the `Instance` getters read their
 * `publicApi` through it. So `init` must finish before either manager property is read, and any
 * later `init` call does nothing.
 */
package com.zalsavel.android.qrc.venmo

import android.content.Context
import com.zalsavel.android.auth.TorlatroAuth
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
import com.zalsavel.android.qrc.model.toPaymentType
import com.zalsavel.android.qrc.activation.create
import com.zalsavel.android.qrc.analytics.create
import com.zalsavel.android.qrc.transaction.create
import com.zalsavel.payments.android.core.create
import com.zalsavel.android.qrc.storage.ActivationStorage
import com.zalsavel.android.qrc.storage.PaymentStorage
import com.zalsavel.android.qrc.transaction.QrcTransactionInternal
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal
import com.zalsavel.android.qrc.venmo.activation.VenmoQrcInfoProvider
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.analytics.Herd
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfoController
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext
import com.torlatro.android.sdk.core.payment.PaymentTypeValidator
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

interface VenmoQrcSDK {

    val versionName: String
    val versionCode: Int
    val activationManager: QrcActivationManager
    val transactionManager: QrcTransactionManager

    object Instance : VenmoQrcSDK {
        override val versionName: String = "1.32.0"
        override val versionCode: Int = 13200
        /**
         * Reads the top-level lateinit `delegate` on every access, so calling this before `init`
         * throws `UninitializedPropertyAccessException`.
         */
        override val activationManager: QrcActivationManager
            get() = delegate.activationManager.publicApi

        override val transactionManager: QrcTransactionManager
            get() = delegate.transactionManager.publicApi

        /**
         * Convenience entry point that builds the location controller, app info and analytics,
         * then hands off to the full `init` below.
         */
        fun init(
            context: Context,
            auth: TorlatroAuth,
            okHttpClient: OkHttpClient,
            config: ExternalConfig
        ): Unit = synchronized(this) {
            // The early return comes before `LocationInfoController` is created and started, so a
            // repeated call starts nothing and does not replace the existing `delegate`.
            if (::delegate.isInitialized) {
                return@synchronized
            }

            val locationInfo = LocationInfoController(context)
                .apply {
                    start()
                }

            // App info is built from the device id reported by the auth client info.
            val appInfo = AppInfo.create(context, auth.clientInfo.uniqueDeviceId)

            val analytics = Analytics.Builder(context)
                .adapter(Gdp.Adapter.create(auth.userConfigState, appInfo))
                .adapter(Herd.Adapter.create(auth.userConfigState, appInfo))
                .interval(0, TimeUnit.HOURS)
                .build()

            // Runs while this object's monitor is already held; JVM monitors are reentrant, so the
            // nested `synchronized` in the other overload does not block.
            init(context, auth, okHttpClient, locationInfo, analytics, appInfo, TorlatroGlobalContext.initialize(), config)
        }

        /**
         * Full initializer that takes every dependency explicitly; `config` defaults to an
         * anonymous `ExternalConfig` that overrides nothing.
         */
        fun init(
            context: Context,
            auth: TorlatroAuth,
            okHttpClient: OkHttpClient,
            locationInfo: LocationInfoController,
            analytics: Analytics,
            appInfo: AppInfo,
            globalContext: TorlatroGlobalContext.Builder,
            config: ExternalConfig = object : ExternalConfig {}
        ) = synchronized(this) {
            // Repeated so that direct callers of this overload are also guarded against a second
            // initialization.
            if (::delegate.isInitialized) {
                return@synchronized
            }

            // Both managers and every transaction they create share this single lazily created
            // event loop and log.
            val eventsLoop = EventsLoop.venmoQrc
            val log = Log.venmoQrc
            // The tag always comes from Venmo, even when `type` switches to PayPal, so registry
            // keys stay the same under the dev flag.
            val tag = QrcPaymentType.Venmo.toString()

            // Simulating the UI for US users switches to the PayPal payment type
            val type = if (config.getBoolean(DEV_FLAG_SIMULATE_US, false)) QrcPaymentType.PayPal else QrcPaymentType.Venmo

            val activationStorage = ActivationStorage.create(context, PREFERENCES_NAME)
            val activationInternalManager = QrcActivationManagerInternal.create(type, auth, activationStorage, okHttpClient, locationInfo, eventsLoop, log)
            // The activation manager is started before the transaction manager is created.
            activationInternalManager.action(QrcActivationManagerInternal.Action.Start)

            // The lambda is the transaction factory. For each `info` it builds a transaction with
            // a payment type validator and an analytics adapter that combines a reporter bound to
            // `info.id` with a Herd reporter.
            val transactionInternalManager = QrcTransactionManagerInternal.create(auth, { info ->
                QrcTransactionInternal.create(type, info, PaymentTypeValidator.create(type.toPaymentType(), auth), okHttpClient, locationInfo,
                    TransactionAnalyticsAdapter.create(
                        TransactionAnalyticsReporter.create(info.id, type, appInfo, analytics),
                        HerdAnalyticsReporter.create(type, analytics)
                    ),
                    eventsLoop, log)
            }, eventsLoop, log)
            transactionInternalManager.action(QrcTransactionManagerInternal.Action.Start)

            val venmoQrcInfoProvider = VenmoQrcInfoProvider.create(context)
            val venmoQrcStorage = PaymentStorage.create(type, context, auth)

            // Each `single` lambda returns an instance captured here, so every lookup with this
            // key gets the same object.
            globalContext.single(KeyTag(QrcActivationManager::class.java, tag))
            { _, _ -> activationInternalManager.publicApi }

            globalContext.single(KeyTag(QrcTransactionManager::class.java, tag))
            { _, _ -> transactionInternalManager.publicApi }

            globalContext.single(KeyTag(VenmoQrcInfoProvider::class.java, tag))
            { _, _ -> venmoQrcInfoProvider }

            globalContext.single(KeyTag(PaymentStorage::class.java, tag))
            { _, _ -> venmoQrcStorage }

            // Each `factory` lookup must pass a `UUID` as parameter 0 and gets a newly created
            // reporter bound to that id and to the current payment type.
            globalContext.factory(KeyTag(TransactionAnalyticsReporter::class.java, tag))
            { _, parameters ->
                val id: UUID = parameters.elementAt(0, UUID::class.java)
                TransactionAnalyticsReporter.create(id, type, appInfo, analytics)
            }

            globalContext.factory(KeyTag(ActivationAnalyticsReporter::class.java, tag))
            { _, parameters ->
                val id: UUID = parameters.elementAt(0, UUID::class.java)
                ActivationAnalyticsReporter.create(id, type, appInfo, analytics)
            }

            globalContext.factory(KeyTag(PaymentInfoAnalyticsReporter::class.java, tag))
            { _, parameters ->
                val id: UUID = parameters.elementAt(0, UUID::class.java)
                PaymentInfoAnalyticsReporter.create(id, type, appInfo, analytics)
            }

            globalContext.factory(KeyTag(RefundAnalyticsReporter::class.java, tag))
            { _, parameters ->
                val id: UUID = parameters.elementAt(0, UUID::class.java)
                RefundAnalyticsReporter.create(id, type, appInfo, analytics)
            }

            // Assigned last, so the `Instance` getters only work once both managers are started
            // and all registrations are done.
            delegate = VenmoQrcSDKDelegate(transactionInternalManager, activationInternalManager)
        }
    }

}

/**
 * Config key read through `ExternalConfig.getBoolean`; when it is true, `init` uses
 * `QrcPaymentType.PayPal` instead of Venmo.
 */
const val DEV_FLAG_SIMULATE_US = "VenmoQrc: Simulate UI for US user"
internal val EventsLoop.Companion.venmoQrc: EventsLoop by lazy { EventsLoop("VenmoQrc") }
internal val Log.Companion.venmoQrc: Log by lazy { Log["VenmoQrc"] }
/**
 * Set once by `init` and read by the `Instance` getters; it is not assigned anywhere else.
 */
internal lateinit var delegate: VenmoQrcSDKDelegate

/**
 * Storage name passed to `ActivationStorage.create`.
 */
private const val PREFERENCES_NAME = "zalsavel-venmo-qrc-sdk"
