/*
 * Builds QR-code transactions and an activation manager directly and runs them against a local
 * backend. The backend's qrc part records sessions and lets the test scan, process or complete a
 * session, or drop its socket. A hand-made OkHttpClient sends "qrc_service" requests to that
 * backend. A fixed enabled location, no-op analytics and fixed app info fill the other
 * dependencies. States are read by observing on EventsLoop.main and idling the Robolectric main
 * looper. await polls a condition for up to 30 s.
 */
package com.zalsavel.android.qrc

import android.os.Looper
import com.torlatro.android.sdk.core.payment.PaymentTypeValidatorImpl
import com.zalsavel.android.auth.Production
import com.zalsavel.android.auth.TokenLoginSpec
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.PaymentType
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.activation.QrcActivationManagerInternal
import com.zalsavel.android.qrc.activation.create
import com.zalsavel.android.qrc.storage.ActivationStorage
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.analytics.HerdAnalyticsReporter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsAdapter
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsReporter
import com.zalsavel.android.qrc.analytics.create
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.transaction.QrcTransactionInfoInternalImpl
import com.zalsavel.android.qrc.transaction.QrcTransactionInternal
import com.zalsavel.android.qrc.transaction.create
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.standin.BackendStandIn
import java.util.Currency
import java.util.UUID
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** QR-code payments and activation against the QR-code service stand-in. */
@RunWith(RobolectricTestRunner::class)
class QrcPaymentTest {
    private val server = BackendStandIn()

    /** Sends the service placeholder to the stand-in, as the SDK's user-service interceptor does. */
    private lateinit var client: OkHttpClient

    /**
     * Passed to the PayPal payment-type validator through a lambda, so validation always sees this
     * config.
     */
    private val config = UserConfig.fromJson(BackendStandIn.defaultUserConfig())
    private val location = object : LocationInfo {
        // Location reports itself enabled and has a fixed last-known fix.
        override val state: State<LocationInfo.State> = MutableState.create(LocationInfo.State.Enabled)
        override val lastKnown = LocationData(13.4, 52.5, 10.0)
    }
    private val analytics = object : Analytics {
        // Analytics events are dropped.
        override fun dispatch(event: Analytics.Event) = Unit
    }
    private val appInfo = object : AppInfo {
        override val deviceId = "device"
        override val sdkVersion = "1.32.0"
        override val appId = "test"
        override val appVersion = "1"
        override val userAgent = "test"
    }

    @Before
    fun setUp() {
        server.start()
        // The trailing slash makes the rewritten path segments go under /qrc/.
        val base = "${server.baseUrl}/qrc/".toHttpUrl()
        client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url
            val target = if (url.host == "qrc_service") {
                // The leading slash is trimmed so no empty segment is added.
                base.newBuilder().addPathSegments(url.encodedPath.trimStart('/')).encodedQuery(url.encodedQuery).build()
            } else url
            chain.proceed(chain.request().newBuilder().url(target).build())
        }.build()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * One product with quantity 1 priced at the full amount, so the product total equals the
     * amount. The random id is also used in the reference "ref-<id>".
     */
    private fun transaction(amount: Long): QrcTransactionInternal {
        val id = UUID.randomUUID()
        val checkout = QrcCheckout.builder()
            .addProduct(QrcCheckout.Product.builder().name("Coffee").unitPrice(amount).quantity(1.0).build())
            .amount(amount)
            .build()
        val info = QrcTransactionInfoInternalImpl(id, Currency.getInstance("EUR"), "org", checkout, "ref-$id")
        return QrcTransactionInternal.create(
            QrcPaymentType.PayPal, info, PaymentTypeValidatorImpl(PaymentType.PAYPAL) { config }, client, location,
            TransactionAnalyticsAdapter.create(
                TransactionAnalyticsReporter.create(id, QrcPaymentType.PayPal, appInfo, analytics),
                HerdAnalyticsReporter.create(QrcPaymentType.PayPal, analytics)
            ),
            EventsLoop.main, Log["test"]
        )
    }

    /** Runs the main looper until [condition] holds. */
    private fun await(condition: () -> Boolean) {
        // If the condition never holds within 30 s, the assertion fails with "timed out".
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun QrcTransactionInternal.current(): QrcTransactionInternal.State {
        var current: QrcTransactionInternal.State? = null
        // Each call adds an observer and idles the main looper. The last state delivered is
        // returned, and !! fails if none arrives.
        state.addObserver({ current = it }, EventsLoop.main)
        shadowOf(Looper.getMainLooper()).idle()
        return current!!
    }

    /** Starts a payment and waits until its QR code is on screen; returns the service's session id. */
    private fun QrcTransactionInternal.startUntilScannable(): String {
        action(QrcTransactionInternal.Action.Start)
        await { current() is QrcTransactionInternal.State.HasSocket.Subscribed }
        // single() throws unless exactly one session exists, which ties this session to the
        // transaction on a server started for this test.
        return server.qrc.sessions.keys.single()
    }

    @Test
    fun aScannedAndConfirmedPaymentCompletesWithThePaymentOfTheService() {
        val transaction = transaction(1500)
        val session = transaction.startUntilScannable()

        server.qrc.scan(session)
        // Scanned must be reached before process and complete are called.
        await { transaction.current() is QrcTransactionInternal.State.HasSocket.Scanned }
        server.qrc.process(session)
        server.qrc.complete(session)
        await { transaction.current() is QrcTransactionInternal.State.Completed }

        val payment = (transaction.current() as QrcTransactionInternal.State.Completed).payment
        assertEquals(1500L, payment.amount)
        assertEquals("EUR", payment.currency)
        // The service's transaction id is expected to be "TX-" plus the session id.
        assertEquals("TX-$session", payment.details?.transactionId)
    }

    @Test
    fun aLostSocketFailsThePayment() {
        val transaction = transaction(1500)
        val session = transaction.startUntilScannable()

        // Dropping the socket mid-payment should fail the transaction for a reason other than a
        // merchant cancel.
        server.qrc.socket.drop(session)
        await { transaction.current() is QrcTransactionInternal.State.Failed }

        assertTrue((transaction.current() as QrcTransactionInternal.State.Failed).reason !is QrcTransactionFailureReason.CancelledByMerchant)
    }

    @Test
    fun anAmountBelowTheMinimumFailsWithoutCallingTheService() {
        // 50 is below the minimum, so Start goes straight to Failed.
        val transaction = transaction(50)
        transaction.action(QrcTransactionInternal.Action.Start)
        await { transaction.current() is QrcTransactionInternal.State.Failed }

        val reason = (transaction.current() as QrcTransactionInternal.State.Failed).reason
        // The reason reports 100, and the empty session map shows the service was never called.
        assertEquals(100L, (reason as QrcTransactionFailureReason.BelowMinimum).amount)
        assertTrue(server.qrc.sessions.isEmpty())
    }

    @Test
    fun activationOnboardsTheOrganisationAndKeepsTheMerchantsSwitch() {
        // Activation needs a signed-in client, so the singleton is reset and pointed at this
        // server, as in the auth tests.
        System.setProperty(Production.BASE_URL_PROPERTY, server.baseUrl)
        TorlatroAuth::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TorlatroAuth.init(
            TorlatroAuth.Configuration.builder().setContext(RuntimeEnvironment.getApplication())
                .setBackendEnvironment(Production("client-1")).setRedirectUrl("zalsaveltest://oauth").build()
        )
        val auth = TorlatroAuth.getInstance()
        var signedIn = false
        // Signs in with a refresh token the server issues for the "payment" scope.
        auth.login(TokenLoginSpec.builder().setRefreshToken(server.issueRefreshToken(setOf("payment"))).build()) {
            signedIn = it is Success
        }
        await { signedIn }
        val manager = QrcActivationManagerInternal.create(
            QrcPaymentType.PayPal, auth, ActivationStorage.create(RuntimeEnvironment.getApplication(), "activation"),
            client, location, EventsLoop.main, Log["test"]
        )
        var state: QrcActivationManagerInternal.State? = null
        manager.state.addObserver({ state = it }, EventsLoop.main)

        // Start settles on NotActivated before Activate is sent.
        manager.action(QrcActivationManagerInternal.Action.Start)
        await { state is QrcActivationManagerInternal.State.NotActivated }
        manager.action(QrcActivationManagerInternal.Action.Activate(UUID.randomUUID()))
        await { state is QrcActivationManagerInternal.State.Activated }
        assertTrue((state as QrcActivationManagerInternal.State.Activated).enabled)

        manager.action(QrcActivationManagerInternal.Action.SetEnabled(false))
        // The safe cast keeps await polling through intermediate states instead of throwing.
        await { (state as? QrcActivationManagerInternal.State.Activated)?.enabled == false }
        System.clearProperty(Production.BASE_URL_PROPERTY)
    }
}
