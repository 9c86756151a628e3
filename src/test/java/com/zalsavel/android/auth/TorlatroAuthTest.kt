/*
 * Drives TorlatroAuth through a full browser OAuth sign-in against a local backend. It then checks
 * token refresh, ungranted scopes, sign-out once refresh tokens are revoked, and a failed login
 * when the code is refused. setUp starts the server, puts its URL in a system property, clears the
 * singleton and calls init, so getInstance returns a client built for this test; tearDown undoes
 * all three. browserLogin plays the browser's part, and lastState and lastConfig read current
 * values by observing and idling the main looper.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.auth.authState
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.standin.BackendStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sign-in, tokens and sign-out of the auth client against the sign-in stand-in. */
@RunWith(RobolectricTestRunner::class)
class TorlatroAuthTest {
    private val server = BackendStandIn()
    private lateinit var auth: TorlatroAuth

    @Before
    fun setUp() {
        server.start()
        // System properties are process-wide, so tearDown clears this one before other tests run
        // in the same JVM.
        System.setProperty(Production.BASE_URL_PROPERTY, server.baseUrl)
        resetInstance()
        TorlatroAuth.init(
            TorlatroAuth.Configuration.builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setAppName("test")
                .setBackendEnvironment(Production("client-1"))
                .setRedirectUrl(REDIRECT)
                .build()
        )
        auth = TorlatroAuth.getInstance()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(Production.BASE_URL_PROPERTY)
        resetInstance()
    }

    /** TorlatroAuth keeps one instance per process; each test starts a fresh one. */
    private fun resetInstance() {
        // The field is static, so null is passed as the target object.
        TorlatroAuth::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs a browser sign-in; [redirect] may alter the redirect the "browser" delivers. */
    private fun browserLogin(redirect: (Uri) -> Uri = { it }): Result<AuthData, Throwable> {
        // A started activity to launch the login from.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result: Result<AuthData, Throwable>? = null
        val done = CountDownLatch(1)
        // The latch lets the test wait for the callback on whatever thread delivers it.
        auth.login(OAuthBrowserLoginSpec.builder().setActivity(activity).addScopes("payment").build()) {
            result = it
            done.countDown()
        }
        // The intent the login started is launched as OAuthActivity. That activity's own next
        // started intent is the browser's VIEW intent.
        val container = Robolectric.buildActivity(OAuthActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val browser = shadowOf(container.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The "browser" opens the authorize page, which approves at once and redirects.
        val page = URL(browser.data.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 303 and its Location header can be read.
        page.instanceFollowRedirects = false
        assertEquals(303, page.responseCode)
        val location = Uri.parse(page.getHeaderField("Location"))
        // The redirect comes back to the container as a new intent, as it would from a browser.
        // The redirect lambda lets a test rewrite it first.
        container.newIntent(Intent(Intent.ACTION_VIEW, redirect(location)))
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // Lets main-looper work queued by the login run before the caller reads the state.
        shadowOf(Looper.getMainLooper()).idle()
        // The latch counts down only after result is set, so it is non-null here.
        return result!!
    }

    @Test
    fun expiredTokensAreRefreshedAndARevokedRefreshTokenSignsOut() {
        server.expiresIn = 30 // Within the client's expiry margin: every token counts as expired.
        browserLogin()
        val first = auth.getAccessTokenOrNull("payment")
        val second = auth.getAccessTokenOrNull("payment")
        assertNotNull(second)
        // With every token already expired, each call refreshes, so the two tokens differ.
        assertNotEquals(first, second)
        // A scope the user never granted gives no token but keeps the session.
        assertNull(auth.getAccessTokenOrNull("refund"))
        assertTrue(auth.isLoggedIn)

        server.revokeRefreshTokens()
        // With refresh tokens revoked, the refresh fails even with shouldRetry, and the session is
        // then ended.
        assertNull(auth.getAccessTokenOrNull("payment", shouldRetry = true))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(auth.isLoggedIn)
        assertEquals(AuthState.LOGGED_OUT, lastState())
    }

    @Test
    fun aRefusedCodeFailsTheLoginAndLeavesTheUserSignedOut() {
        // Keeps the redirect's own state but swaps the code for "forged", so only the code is
        // wrong.
        val result = browserLogin { it.buildUpon().clearQuery()
            .appendQueryParameter("code", "forged")
            .appendQueryParameter("state", it.getQueryParameter("state")).build() }

        assertTrue(result is Failure)
        assertEquals("invalid_grant", ((result as Failure).error as AuthException).error)
        assertFalse(auth.isLoggedIn)
        // null here means the observer was given null, not that it never ran.
        assertNull(lastConfig())
        assertEquals(AuthState.LOGGED_OUT, lastState())
    }

    private fun lastState(): AuthState? {
        var state: AuthState? = null
        // Observing hands over the current value once the main looper is idled.
        auth.authState.toLiveData().observeForever { state = it }
        shadowOf(Looper.getMainLooper()).idle()
        return state
    }

    private fun lastConfig(): Any? {
        // Starts as "unset" so that an observer that never fires differs from one that delivers
        // null.
        var config: Any? = "unset"
        auth.userConfigState.toLiveData().observeForever { config = it }
        shadowOf(Looper.getMainLooper()).idle()
        return config
    }

    private companion object {
        const val REDIRECT = "zalsaveltest://oauth"
    }
}
