/*
 * Runs one payment and two refunds through the public PayPal QR-code screens against a shared
 * backend. setUp grants fine location, sets up a GPS fix, inits the SDK and waits until it is
 * signed in with the payment and refund scopes. pay opens the payment screen and finds the new
 * session by comparing session keys before and after. It then decodes the QR image, drives the
 * session to completion and reads the parcelable result. refund confirms on the refund screen and
 * plays the browser round trip through OAuthActivity. The single test refunds the payment in full,
 * then expects a second refund to be refused.
 */
package com.zalsavel.android.qrc.paypal

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.ImageView
import com.zalsavel.android.auth.OAuthActivity
import com.zalsavel.android.qrc.bitmap
import com.zalsavel.android.qrc.qrText
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRefundFailureReason
import com.zalsavel.android.qrc.paypal.ui.refund.PayPalQrcRefundActivity
import com.zalsavel.android.qrc.paypal.ui.refund.PayPalQrcRefundResult
import com.zalsavel.android.qrc.sdk.api.R
import java.net.HttpURLConnection
import java.net.URL
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPaymentActivity
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPaymentResult
import com.zalsavel.payments.android.sdk.User
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.standin.SharedBackend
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
    private val server = SharedBackend.server
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Granted before any screen opens, so the screens here never ask for it.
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
        // Both scopes are issued because this test runs both a payment and a refund.
        ZalsaVelSDK.user.login(server.issueRefreshToken(setOf("payment", "refund")))
        var state: User.AuthState? = null
        ZalsaVelSDK.user.state.addObserver({ state = it })
        await { state is User.AuthState.LoggedIn }
    }

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun pay(reference: String) {
        val intent = PayPalQrcPaymentActivity.IntentBuilder(context).amount(1500).reference(reference).build()
        // The server is shared across tests, so only sessions created after this snapshot count as
        // this payment's.
        val before = server.qrc.sessions.keys.toSet()
        val screen = Robolectric.buildActivity(PayPalQrcPaymentActivity::class.java, intent).setup()
        // The QR code is up once the screen subscribed to its session's socket.
        await {
            server.qrc.socket.received.any {
                // A message lacking a payload gives null, and null is never among the new keys.
                it.optJSONObject("payload")?.optString("qrcSessionUuid") in server.qrc.sessions.keys - before
            }
        }
        // single() throws unless this screen created exactly one session.
        val session = (server.qrc.sessions.keys - before).single()
        // The buyer scans the code shown: it holds the session's payload.
        await { screen.get().findViewById<ImageView>(R.id.qrc_payment_qr_code_icon)?.bitmap() != null }
        // The QR code carries "qrc:paypal:" followed by the session id.
        assertEquals("qrc:paypal:$session", screen.get().findViewById<ImageView>(R.id.qrc_payment_qr_code_icon).qrText())

        server.qrc.scan(session)
        server.qrc.process(session)
        server.qrc.complete(session)
        // The screen finishes once the session completes, and only then are its result code and
        // extra read.
        await { screen.get().isFinishing }

        val shadow = shadowOf(screen.get())
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val result = shadow.resultIntent.getParcelableExtra<PayPalQrcPaymentResult>(PayPalQrcPaymentActivity.RESULT_EXTRA_PAYLOAD)
        val payment = (result as PayPalQrcPaymentResult.Completed).payment
        assertEquals(1500L, payment.amount)
        assertEquals(reference, payment.reference)
    }

    /** Runs the refund screen up to its result; the user confirms in the browser. */
    private fun refund(paymentReference: String, refundReference: String): PayPalQrcRefundResult {
        val intent = PayPalQrcRefundActivity.IntentBuilder(context)
            .paymentReference(paymentReference).reference(refundReference).build()
        val screen = Robolectric.buildActivity(PayPalQrcRefundActivity::class.java, intent).setup()
        // The safe call keeps polling until the button exists and is enabled.
        await { screen.get().findViewById<Button>(R.id.qrc_refund_button_confirm)?.isEnabled == true }
        screen.get().findViewById<Button>(R.id.qrc_refund_button_confirm).performClick()
        // peek leaves the intent in place, so nextStartedActivity below can still take it.
        await { shadowOf(screen.get()).peekNextStartedActivity() != null }
        val container = Robolectric.buildActivity(OAuthActivity::class.java, shadowOf(screen.get()).nextStartedActivity).setup()
        // Without following redirects, the Location header holds the redirect that is handed back
        // to the container.
        val page = URL(shadowOf(container.get()).nextStartedActivity.data.toString()).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        container.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))))
        await { screen.get().isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).resultCode)
        // Decodes the refund result from the screen's result intent.
        return PayPalQrcRefundActivity.fromIntent(shadowOf(screen.get()).resultIntent)
    }

    /** One flow: the SDK is a process-wide singleton bound to this test's stand-in. */
    @Test
    fun aPaidQrCodeReturnsThePaymentAndItsRefundsReturnTheirResults() {
        pay("order-2")
        val refunded = refund("order-2", "refund-1")
        // The first refund is expected to return the full 1500.
        assertEquals(1500L, (refunded as PayPalQrcRefundResult.Completed).payment.amount)

        // The payment is refunded in full: the service refuses the next refund.
        val refused = refund("order-2", "refund-2")
        assertTrue(((refused as PayPalQrcRefundResult.Failed).reason) is PayPalQrcRefundFailureReason.AlreadyRefunded)
    }
}
