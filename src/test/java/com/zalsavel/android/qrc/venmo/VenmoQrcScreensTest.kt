/*
 * Drives the QR-code payment screens end to end under Robolectric against the backend object from
 * SharedBackend. signIn sets up location, switches the user config to US and USD, and logs the
 * process-wide SDK in. The main test then turns the feature on in the activation screen, opens the
 * payment screen with a checkout, and moves the backend session through scan, process and complete
 * until the screen finishes with a result. The footer test needs no sign-in: it only builds the
 * linked text view with accessibility on.
 */
package com.zalsavel.android.qrc.venmo

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import com.zalsavel.android.qrc.bitmap
import com.zalsavel.android.qrc.qrText
import com.zalsavel.android.qrc.model.QrcCheckout
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.payment.PaymentActivity
import com.zalsavel.android.qrc.ui.payment.QrcPaymentResult
import com.zalsavel.android.qrc.ui.view.HtmlClickableTextViewCompat
import com.zalsavel.android.qrc.venmo.ui.activation.VenmoQrcActivationActivity
import com.zalsavel.android.qrc.venmo.ui.payment.VenmoInfoFragment
import com.zalsavel.android.qrc.venmo.ui.payment.VenmoQrcPaymentActivity
import com.zalsavel.payments.android.sdk.User
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.standin.BackendStandIn
import com.zalsavel.standin.SharedBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The Venmo QR-code screens as an app opens them, against the QR-code service stand-in. */
@RunWith(RobolectricTestRunner::class)
class VenmoQrcScreensTest {
    private val server = SharedBackend.server
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Polls the condition and idles the main looper between tries so that posted callbacks run. It
     * fails with "timed out" once 15 seconds pass, and the 10 ms sleep leaves other threads time
     * to post their work.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun signIn() {
        // Location is granted, enabled and given a last-known GPS fix before the SDK starts. The
        // fix is stamped with the current elapsed-realtime clock, so its age is zero when it is
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.7
            longitude = -74.0
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Venmo serves US merchants.
        server.userConfig = BackendStandIn.defaultUserConfig().apply {
            getJSONObject("userInfo").put("countryId", "US").put("currency", "USD")
            // Copies the EUR entry of configByCurrency under USD, so the USD currency gets the
            // same transaction configuration.
            getJSONObject("transactionConfig").getJSONObject("configByCurrency").apply { put("USD", get("EUR")) }
        }
        // Login finishes asynchronously, so the test observes the auth state and waits for
        // LoggedIn before any screen opens. The refresh token carries the payment and refund
        // scopes.
        ZalsaVelSDK.init(context, "client-1", "zalsaveltest://oauth")
        ZalsaVelSDK.user.login(server.issueRefreshToken(setOf("payment", "refund")))
        var state: User.AuthState? = null
        ZalsaVelSDK.user.state.addObserver({ state = it })
        await { state is User.AuthState.LoggedIn }
    }

    /**
     * Returns null when the view is missing, so await conditions can poll before the layout
     * exists.
     */
    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /** One flow: the SDK is a process-wide singleton bound to this test's stand-in. */
    @Test
    fun theMerchantActivatesVenmoAndAScannedQrCodeReturnsThePayment() {
        signIn()

        val activation = Robolectric.buildActivity(VenmoQrcActivationActivity::class.java,
            VenmoQrcActivationActivity.newIntent(context)).setup().get()
        // Waits until the activate button is enabled before clicking it, then counts activation as
        // done once the title shows the toggle-on string.
        await { activation.findViewById<Button>(R.id.activation_bottom_sheet_content_active_button)?.isEnabled == true }
        activation.findViewById<Button>(R.id.activation_bottom_sheet_content_active_button).performClick()
        val activated = context.getString(R.string.qrc_activation_toggle_on_title)
        await { activation.text(R.id.activation_bottom_sheet_content_title) == activated }

        // Two products at 700 each make 1400, which is also passed as the amount; the session is
        // later checked for 1400 in USD.
        val checkout = QrcCheckout.builder()
            .addProduct(QrcCheckout.Product.builder().name("Bagel").unitPrice(700).quantity(2.0).build())
            .amount(1400)
            .build()
        val intent = VenmoQrcPaymentActivity.IntentBuilder(context).checkout(checkout).build()
        val screen = Robolectric.buildActivity(VenmoQrcPaymentActivity::class.java, intent).setup()
        // The payment screen creates its session on the backend, and single() fails the test if
        // more than one venmo session exists.
        await { server.qrc.sessions.values.any { it.type == "venmo" } }
        val session = server.qrc.sessions.values.single { it.type == "venmo" }
        // A US merchant's first payment opens the Venmo info page above the QR code; the code drawn holds the session's payload.
        await { screen.get().supportFragmentManager.fragments.any { it is VenmoInfoFragment } }
        // The image view holds no bitmap until the code is drawn, so the test waits for one before
        // checking that qrText gives qrc:venmo: followed by the session id.
        await { screen.get().findViewById<ImageView>(R.id.qrc_payment_qr_code_icon)?.bitmap() != null }
        assertEquals("qrc:venmo:${session.id}", screen.get().findViewById<ImageView>(R.id.qrc_payment_qr_code_icon).qrText())
        assertEquals(1400L, session.amount)
        assertEquals("USD", session.currency)

        // The session is moved through scan, process and complete in that order, and the screen
        // must then finish by itself.
        server.qrc.scan(session.id)
        server.qrc.process(session.id)
        server.qrc.complete(session.id)
        await { screen.get().isFinishing }

        val shadow = shadowOf(screen.get())
        // The result must be RESULT_OK with a QrcPaymentResult under RESULT_EXTRA_PAYLOAD. The
        // cast fails the test unless that result is Completed, and the payment must carry 1400 and
        // a transaction id.
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val result = shadow.resultIntent.getParcelableExtra<QrcPaymentResult>(PaymentActivity.RESULT_EXTRA_PAYLOAD)
        val payment = (result as QrcPaymentResult.Completed).payment
        assertEquals(1400L, payment.amount)
        assertNotNull(payment.details?.transactionId)
    }

    /** The info page's footer under TalkBack before Android 11: one view for each part around its links. */
    @Test
    fun theFooterUnderTalkBackKeepsTheLineBeforeALink() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to Q (API 29) by reflection. The finally block restores the real value
        // so that later tests in the same process see it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            shadowOf(context.getSystemService(AccessibilityManager::class.java)).apply {
                setEnabled(true)
                setTouchExplorationEnabled(true)
            }
            val footer = HtmlClickableTextViewCompat(context)
            footer.setSpannableHtml(HtmlCompat.fromHtml("Scan the code.<br>Read the <a href='terms'>terms</a> and the "
                    + "<a href='privacy'>privacy notice</a>.", HtmlCompat.FROM_HTML_MODE_LEGACY) as Spannable)
            // FROM_HTML_MODE_LEGACY turns the br tag into a newline, so the text before the first
            // link ("Scan the code.\nRead the ") stays one child. Each link, and each run of text
            // between or after links, becomes its own child, which gives five children for two
            // links.
            assertEquals(listOf("Scan the code.\nRead the ", "terms", " and the ", "privacy notice", "."),
                (0 until footer.childCount).map { (footer.getChildAt(it) as TextView).text.toString() })
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
