package com.zalsavel.android.qrc.paypal

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.zalsavel.android.auth.Production
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPaymentActivity
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPaymentResult
import com.zalsavel.payments.android.analytics.HttpAnalyticsClient
import com.zalsavel.payments.android.sdk.User
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.standin.BackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The PayPal QR-code screens as an app opens them, against the QR-code service stand-in. */
@RunWith(RobolectricTestRunner::class)
class PayPalQrcScreensTest {
    private val server = BackendStandIn()
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(Production.BASE_URL_PROPERTY, server.baseUrl)
        System.setProperty(HttpAnalyticsClient.BASE_URL_PROPERTY, server.baseUrl)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5
            longitude = 13.4
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        ZalsaVelSDK.init(context, "client-1", "zalsaveltest://oauth")
        ZalsaVelSDK.user.login(server.issueRefreshToken(setOf("payment", "refund")))
        var state: User.AuthState? = null
        ZalsaVelSDK.user.state.addObserver({ state = it })
        await { state is User.AuthState.LoggedIn }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(Production.BASE_URL_PROPERTY)
        System.clearProperty(HttpAnalyticsClient.BASE_URL_PROPERTY)
    }

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aPaidQrCodeReturnsTheCompletedPayment() {
        val intent = PayPalQrcPaymentActivity.IntentBuilder(context).amount(1500).reference("order-1").build()
        val screen = Robolectric.buildActivity(PayPalQrcPaymentActivity::class.java, intent).setup()
        await { server.qrc.sessions.size == 1 && server.qrc.socket.received.isNotEmpty() }
        val session = server.qrc.sessions.keys.single()

        server.qrc.scan(session)
        server.qrc.process(session)
        server.qrc.complete(session)
        await { screen.get().isFinishing }

        val shadow = shadowOf(screen.get())
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val result = shadow.resultIntent.getParcelableExtra<PayPalQrcPaymentResult>(PayPalQrcPaymentActivity.RESULT_EXTRA_PAYLOAD)
        val payment = (result as PayPalQrcPaymentResult.Completed).payment
        assertEquals(1500L, payment.amount)
        assertEquals("order-1", payment.reference)
    }
}
