/*
 * Runs the PayPal QR-code activation screen end to end through ZalsaVelSDK. It gives the shadow
 * location manager an enabled GPS fix, then inits the SDK, signs in with a refresh token from the
 * shared backend and starts the SDK before opening the activity. The location permission is not
 * granted at first, so the test waits for the rationale title, clicks through and checks that fine
 * location was requested. It then grants the permission, moves the looper past the SDK's check
 * interval, activates and turns PayPal off with the switch. Each step is awaited by comparing
 * on-screen text with the app's string resources.
 */
package com.zalsavel.android.qrc.paypal

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.TextView
import java.time.Duration
import androidx.fragment.app.FragmentActivity
import com.zalsavel.android.qrc.paypal.ui.activation.PayPalQrcActivationActivity
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.payments.android.sdk.User
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.standin.SharedBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.torlatro.android.sdk.core.R as CoreR

/**
 * The PayPal QR-code activation screen as an app opens it, with its requirements screen asking for
 * the location permission first.
 */
@RunWith(RobolectricTestRunner::class)
class PayPalQrcActivationScreensTest {
    private val server = SharedBackend.server
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Polls for up to 15 s, idling the main looper and sleeping 10 ms between checks.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Returns null when the view is absent, so await keeps polling instead of throwing.
     */
    private fun FragmentActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /** One flow: the SDK is a process-wide singleton bound to this test's stand-in. */
    @Test
    fun theLocationPermissionIsAskedForThenTheMerchantActivatesPayPal() {
        val locations = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5
            longitude = 13.4
            // The fix is stamped with the current elapsed realtime.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        ZalsaVelSDK.init(context, "client-1", "zalsaveltest://oauth")
        ZalsaVelSDK.user.login(server.issueRefreshToken(setOf("payment")))
        var state: User.AuthState? = null
        ZalsaVelSDK.user.state.addObserver({ state = it })
        // Login finishes asynchronously, so the test waits for the LoggedIn state before starting
        // the SDK.
        await { state is User.AuthState.LoggedIn }
        // As the app's process lifecycle does when it comes to the foreground.
        ZalsaVelSDK.start()

        val screen = Robolectric.buildActivity(PayPalQrcActivationActivity::class.java,
            PayPalQrcActivationActivity.IntentBuilder(context).build()).setup().get()
        val rationale = context.getString(CoreR.string.permission_location_rationale_title)
        await { screen.text(CoreR.id.requirements_rationale_title) == rationale }
        screen.findViewById<Button>(CoreR.id.requirements_rationale_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one permission, fine location, must have been requested.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())

        // The user allows it: the screen moves on to the activation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The SDK looks at the permission every 250 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The safe call keeps waiting while the activation content is not yet shown.
        await { screen.findViewById<Button>(R.id.activation_bottom_sheet_content_active_button)?.isEnabled == true }
        screen.findViewById<Button>(R.id.activation_bottom_sheet_content_active_button).performClick()
        val activated = context.getString(R.string.qrc_activation_toggle_on_title)
        await { screen.text(R.id.activation_bottom_sheet_content_title) == activated }

        // Activated, the switch is shown, and the merchant turns PayPal off with it.
        val switch = screen.findViewById<View>(R.id.activation_bottom_sheet_content_active_switch)
        assertTrue(switch.isShown)
        switch.performClick()
        val off = context.getString(R.string.qrc_activation_toggle_off_title)
        // The title switches to the "off" string once the merchant disables PayPal.
        await { screen.text(R.id.activation_bottom_sheet_content_title) == off }
    }
}
