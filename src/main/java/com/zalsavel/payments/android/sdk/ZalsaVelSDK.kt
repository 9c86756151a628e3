/*
 * Initializes the payments SDK once per process and exposes its services through a singleton that
 * forwards every call to a single internal implementation. init() and the configurable
 * internalInit() both configure and initialize TorlatroAuth, then hand its instance to initSdk(),
 * which builds analytics, HTTP clients, networking, Bluetooth, readers, user and refunds objects
 * in dependency order. The result is stored in delegate, and the shared objects are registered in
 * TorlatroGlobalContext for PayPalQrcSDK before that context is sealed. Until delegate is
 * assigned, every service accessor, start() and stop() throw ZalsaVelSDKNotInitializedException,
 * while the version values need no initialization.
 */
package com.zalsavel.payments.android.sdk

import android.content.Context
import com.zalsavel.android.auth.Production
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.ExternalConfig
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.qrc.paypal.PayPalQrcSDK
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.analytics.Herd
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfoController
import com.zalsavel.payments.android.core.create
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityDelegate
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.payment.refunds.RefundsManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.service.ServiceUrlsManagerImpl
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.update.NotificationFactory
import com.zalsavel.payments.android.readers.update.UpdateNotificationManager
import com.zalsavel.payments.android.sdk.analytics.AuthAnalyticsReporter
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.sdk.analytics.create
import com.zalsavel.payments.android.sdk.health.HealthMonitor
import com.zalsavel.payments.android.sdk.health.ManualAppEvents
import com.zalsavel.payments.android.sdk.network.interceptor.AuthInterceptor
import com.zalsavel.payments.android.sdk.network.interceptor.UserAgentInterceptor
import com.zalsavel.payments.android.sdk.network.interceptor.UserServiceInterceptor
import com.torlatro.android.sdk.core.auth.AuthenticationManager
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext
import com.torlatro.android.sdk.core.requirements.RequirementsManager
import java.util.concurrent.TimeUnit
import lib.android.paypal.com.magnessdk.MagnesSDK
import lib.android.paypal.com.magnessdk.MagnesSettings
import okhttp3.OkHttpClient

/**
 * Entry point of zalsaVel Payments SDK.
 */
interface ZalsaVelSDK {

    val bluetooth: Bluetooth
    val transactionsManager: TransactionsManager
    val refundsManager: RefundsManager
    val user: User
    val pairingManager: PairingManager
    val barcodeScannerManager: BarcodeScannerManager
    val paymentsAccessibilityManager: PaymentsAccessibilityManager
    val versionName: String
    val versionCode: Int

    /**
     * Callers reach these members through the Instance companion, which forwards start() and
     * stop() to the initialized implementation.
     */
    fun start()

    fun stop()

    /**
     * The companion implements the interface itself, so callers write ZalsaVelSDK.bluetooth or
     * ZalsaVelSDK.start() with no separate lookup, and all state lives in delegate.
     */
    companion object Instance : ZalsaVelSDK {

        // Every accessor throws ZalsaVelSDKNotInitializedException until initialization has
        // assigned delegate.
        override val bluetooth: Bluetooth
            get() = delegate?.bluetooth ?: throw ZalsaVelSDKNotInitializedException()
        override val transactionsManager: TransactionsManager
            get() = delegate?.transactionsManager ?: throw ZalsaVelSDKNotInitializedException()
        override val refundsManager: RefundsManager
            get() = delegate?.refundsManager ?: throw ZalsaVelSDKNotInitializedException()
        override val user: User
            get() = delegate?.user ?: throw ZalsaVelSDKNotInitializedException()
        override val pairingManager: PairingManager
            get() = delegate?.pairingManager ?: throw ZalsaVelSDKNotInitializedException()
        override val barcodeScannerManager: BarcodeScannerManager
            get() = delegate?.barcodeScannerManager ?: throw ZalsaVelSDKNotInitializedException()
        override val paymentsAccessibilityManager: PaymentsAccessibilityManager
            get() = delegate?.paymentsAccessibilityManager
                ?: throw ZalsaVelSDKNotInitializedException()

        // Read from BuildConfig at class load, so the version values work before init() and never
        // throw, unlike the service accessors above.
        override val versionName: String = BuildConfig.VERSION_NAME
        override val versionCode: Int = BuildConfig.VERSION_CODE

        // Public initializer that always passes isDebug = false and the default empty
        // ExternalConfig, so GDP events are dispatched on the one-hour interval.
        fun init(context: Context, clientId: String, redirectUrl: String) {
            // A second call returns here without touching TorlatroAuth, so a different clientId or
            // redirectUrl is silently ignored.
            if (delegate != null) {
                return
            }

            // Only the application context goes into the auth configuration, so it keeps no
            // reference to a short-lived Activity context passed in by the caller.
            val configuration = TorlatroAuth.Configuration.builder()
                .setContext(context.applicationContext)
                .setAppName("payments-sdk")
                .setBackendEnvironment(Production(clientId))
                .setRedirectUrl(redirectUrl)
                .setHttpClient(HttpClient.builder().build())
                .build()

            // TorlatroAuth must be initialized before getInstance() is passed on, because initSdk
            // reads auth.clientInfo and auth.userConfigState.
            TorlatroAuth.init(configuration)

            initSdk(context = context, auth = TorlatroAuth.getInstance(), isDebug = false)
        }

        /**
         * Library-internal initializer with capability to override ExternalConfig.
         */
        fun internalInit(
            context: Context,
            clientId: String,
            redirectUrl: String,
            isDebug: Boolean,
            config: ExternalConfig = object : ExternalConfig {}
        ) {
            if (delegate != null) {
                return
            }

            // debug mode is only accepted when the library build type is "minified"
            if (isDebug && BuildConfig.BUILD_TYPE != "minified") {
                throw AssertionError()
            }

            val configuration = TorlatroAuth.Configuration.builder()
                .setContext(context.applicationContext)
                .setAppName("payments-sdk")
                .setBackendEnvironment(Production(clientId))
                .setRedirectUrl(redirectUrl)
                .setHttpClient(HttpClient.builder().build())
                .build()

            TorlatroAuth.init(configuration)

            initSdk(context = context, auth = TorlatroAuth.getInstance(), isDebug = isDebug, config = config)
        }

        @PublishedApi
        internal fun internalInit(
            context: Context,
            auth: TorlatroAuth,
            isDebug: Boolean,
            analyticsWhileRoaming: Boolean = false,
            config: ExternalConfig = object : ExternalConfig {}
        ) {
            if (delegate == null) {
                throw AssertionError()
            }
        }

        private fun initSdk(
            context: Context,
            auth: TorlatroAuth,
            isDebug: Boolean,
            analyticsWhileRoaming: Boolean = false,
            config: ExternalConfig = object : ExternalConfig {}
        ) {
            // Lock-free fast path for repeat calls; the check inside the synchronized block below
            // still stops two threads that both pass this test from building the SDK twice.
            if (delegate != null) {
                return
            }

            // Holding the companion's monitor for the whole build means a second caller waits here
            // until delegate is set and then finds it non-null.
            synchronized(this) {
                // initialize only once
                if (delegate == null) {

                    // Paypal specific initialization
                    val settings = MagnesSettings.Builder(context).build()
                    // PayPal's Magnes SDK is set up before any other component is created.
                    MagnesSDK.getInstance().setUp(settings)

                    // Needs auth.clientInfo, which is why TorlatroAuth.init must have run before
                    // initSdk is reached.
                    val appInfo = AppInfo.create(context, auth.clientInfo.uniqueDeviceId)

                    val builder = Analytics.Builder(context)
                        .adapter(Herd.Adapter.create(auth.userConfigState, appInfo))
                        .adapter(Gdp.Adapter.create(auth.userConfigState, appInfo))
                    // With the flag set the dispatch interval is 0 hours, otherwise 1 hour; an
                    // empty ExternalConfig returns the default false, giving the one-hour
                    // interval.
                    val instantDispatch =
                        config.getBoolean("Instant dispatch GDP events", false)
                    if (instantDispatch) {
                        builder.interval(0, TimeUnit.HOURS)
                    } else {
                        builder.interval(1, TimeUnit.HOURS)
                    }
                    // Roaming is only allowed when a caller passes analyticsWhileRoaming = true;
                    // both initializers above leave it false.
                    if (analyticsWhileRoaming) {
                        builder.allowRoaming()
                    }

                    // This single Analytics instance is shared by the readers manager, both
                    // analytics reporters and the "Alipay" registration below.
                    val analytics = builder.build()

                    val locationInfoController = LocationInfoController(context)

                    val serviceUrlsManager = ServiceUrlsManagerImpl(auth)
                    val authInterceptor = AuthInterceptor(auth)

                    // The same AuthInterceptor is both the OkHttp authenticator, which OkHttp
                    // consults on 401/407 responses, and a regular interceptor applied to every
                    // outgoing request.
                    val httpClient = OkHttpClient.Builder()
                        .authenticator(authInterceptor)
                        .addInterceptor(authInterceptor)
                        .addInterceptor(UserAgentInterceptor(appInfo))
                        .build()

                    // Wraps the shared client as the call factory that Network uses for its
                    // requests.
                    val httpClientFactory = HttpClientFactory(httpClient)

                    val network = Network.create(
                        context = context,
                        eventsLoop = EventsLoop.main,
                        callFactory = httpClientFactory,
                        serviceUrls = serviceUrlsManager,
                        platformInfo = Platform.info
                    )

                    val healthMonitor = HealthMonitor.create(context, network, appInfo, isDebug)

                    // Created once and shared by the requirements manager, readers manager and
                    // delegate, so they all use the same Bluetooth object.
                    val bluetooth = Bluetooth.create(context)

                    val translations =
                        Translations.create(context, auth.userConfigState)

                    val barcodeScannerManager = BarcodeScannerManager.create()

                    val requirementManager =
                        RequirementsManager.create(auth, locationInfoController, bluetooth)

                    // The readers manager also owns the transactions, pairing and accessibility
                    // managers that are later read from it for delegate and the global context.
                    val readersManager = ReadersManager.create(
                        context,
                        bluetooth,
                        network,
                        appInfo,
                        auth,
                        analytics,
                        translations,
                        barcodeScannerManager,
                        locationInfoController
                    )

                    val updateNotificationManager = UpdateNotificationManager(
                        context,
                        readersManager,
                        NotificationFactory.create(context)
                    )

                    // newBuilder() keeps the Auth and UserAgent interceptors and the connection
                    // pool of httpClient, and appends UserServiceInterceptor, so only this derived
                    // client carries it.
                    val authServiceHttpClient = httpClient.newBuilder()
                        .addInterceptor(UserServiceInterceptor(auth))
                        .build()

                    val authAnalytics = AuthAnalyticsReporter.create(analytics)
                    // The same UserImpl backs the public user accessor and is registered below as
                    // the AuthenticationManager, so both paths see one login state.
                    val user = UserImpl(
                        auth = auth,
                        loop = EventsLoop.background,
                        reporter = authAnalytics
                    )

                    // The refunds factory gets the auth-service client rather than the base
                    // client, so its requests also pass through UserServiceInterceptor.
                    val refundsManagerFactory = qrcRefundManagerFactory(user, authServiceHttpClient)
                    val refundsManager = RefundsManager.create(
                        auth,
                        network,
                        appInfo,
                        locationInfoController,
                        translations,
                        refundsManagerFactory
                    )

                    val analyticsReporter = InternalAnalyticsReporter.create(analytics)

                    // Started here as part of initialization, before delegate exists, so these app
                    // events run whether or not start() is ever called.
                    ManualAppEvents.create(
                        context,
                        auth.userConfigState,
                        healthMonitor
                    ).start()

                    // save the instance
                    delegate = ZalsaVelSDKImpl(
                        translations,
                        bluetooth,
                        user,
                        readersManager.transactionsManager,
                        barcodeScannerManager,
                        readersManager.pairingManager,
                        refundsManager,
                        analyticsReporter,
                        readersManager,
                        updateNotificationManager,
                        locationInfoController,
                        EventsLoop.background,
                        network,
                    )

                    // Each registration's lambda ignores both arguments and returns an object
                    // already built above; the "Alipay" tag keeps those entries apart from
                    // untagged keys of the same class.
                    val torlatroGlobalContext = TorlatroGlobalContext.initialize().apply {
                        single(key = KeyTag(RequirementsManager::class.java)) { _, _ -> requirementManager }
                        single(key = KeyTag(AuthenticationManager::class.java)) { _, _ -> user }
                        // Read once into a local, so the registered lambda returns this captured
                        // value instead of reading the property again on each lookup.
                        val paymentsAccessibilityDelegate = readersManager.paymentAccessibilityManager.delegate
                        single(key = KeyTag(PaymentsAccessibilityDelegate::class.java)) { _, _ -> paymentsAccessibilityDelegate }
                        val paymentSettings = readersManager.transactionsManager.paymentSettings
                        single(key = KeyTag(PaymentConfigurationManager::class.java)) { _, _ -> paymentSettings }

                        single(key = KeyTag(OkHttpClient::class.java, "Alipay")) { _, _ -> authServiceHttpClient }
                        single(key = KeyTag(Context::class.java, "Alipay")) { _, _ -> context }
                        single(key = KeyTag(ExternalConfig::class.java, "Alipay")) { _, _ -> config }
                        single(key = KeyTag(TorlatroAuth::class.java, "Alipay")) { _, _ -> auth }
                        single(key = KeyTag(Analytics::class.java, "Alipay")) { _, _ -> analytics }
                        single(key = KeyTag(LocationInfoController::class.java, "Alipay")) { _, _ -> locationInfoController }
                        single(key = KeyTag(AppInfo::class.java, "Alipay")) { _, _ -> appInfo }
                    }

                    // Receives the global context before seal() is called below, together with the
                    // same auth-service client, analytics and config registered above.
                    PayPalQrcSDK.init(
                        context,
                        auth,
                        authServiceHttpClient,
                        locationInfoController,
                        analytics,
                        appInfo,
                        torlatroGlobalContext,
                        config
                    )

                    // Runs only after all registrations above and PayPalQrcSDK.init have completed
                    // inside the lock.
                    torlatroGlobalContext.seal()
                }
            }
        }

        // start() returns Unit, which is non-null, so the elvis branch throws only when delegate
        // is still null.
        override fun start() {
            delegate?.start() ?: throw ZalsaVelSDKNotInitializedException()
        }

        // Same pattern as start(): it throws ZalsaVelSDKNotInitializedException only when no
        // initializer has assigned delegate.
        override fun stop() {
            delegate?.stop() ?: throw ZalsaVelSDKNotInitializedException()
        }
    }
}
