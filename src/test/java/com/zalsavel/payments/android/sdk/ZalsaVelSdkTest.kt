package com.zalsavel.payments.android.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.zalsavel.android.auth.OAuthActivity
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.standin.SharedBackend
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK as the app starts it: init, sign-in in the browser, the user's state, sign-out. */
@RunWith(RobolectricTestRunner::class)
class ZalsaVelSdkTest {
    private val server = SharedBackend.server

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun browserLoginGivesTheLoggedInUserAndLogoutSignsOut() {
        ZalsaVelSDK.init(RuntimeEnvironment.getApplication(), "client-1", "zalsaveltest://oauth")
        var state: User.AuthState? = null
        ZalsaVelSDK.user.state.toLiveData().observeForever { state = it }
        ZalsaVelSDK.user.logout()
        await { state is User.AuthState.LoggedOut }

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ZalsaVelSDK.user.login(activity)
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val container = Robolectric.buildActivity(OAuthActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val page = URL(shadowOf(container.get()).nextStartedActivity.data.toString()).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        container.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))))
        await { state is User.AuthState.LoggedIn }

        assertEquals("00000000-0000-0000-0000-000000000001", (state as User.AuthState.LoggedIn).info.userUUID)
        ZalsaVelSDK.user.logout()
        await { state is User.AuthState.LoggedOut }
    }
}
