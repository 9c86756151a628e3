/*
 * Connects a TorlatroAuth instance to the SDK's User and AuthenticationManager interfaces, folding
 * the library's auth state and user config into one observable User.AuthState. Both observers are
 * registered when the object is built, so the state is fed from then on. The public login, logout,
 * scope-check and elevate calls post their work onto the events loop and then hand an OAuth
 * browser, refresh-token or verify spec to the auth library. A start event goes to the analytics
 * reporter before each request, and a success event goes after a Success result, once the caller's
 * callback has run.
 */
package com.zalsavel.payments.android.sdk

import android.app.Activity
import android.content.res.TypedArray
import android.graphics.Color
import com.zalsavel.android.auth.OAuthBrowserLoginSpec
import com.zalsavel.android.auth.TokenLoginSpec
import com.zalsavel.android.auth.VerifySpec
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.auth.model.UserInfo
import com.zalsavel.android.commons.auth.authState
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.payments.android.readers.core.network.extensions.toAuthScopes
import com.zalsavel.payments.android.sdk.analytics.AuthAnalyticsReporter
import com.torlatro.android.sdk.core.auth.AuthenticationManager

internal class UserImpl(
    private val auth: TorlatroAuth,
    private val loop: EventsLoop,
    internal val reporter: AuthAnalyticsReporter
) : User, AuthenticationManager {

    /**
     * Starts at Initial and is written only by the two observers below, so the exposed state
     * follows what the auth library reports rather than the results of individual calls.
     */
    private val _state = MutableState.create<User.AuthState>(User.AuthState.Initial)
    override val state: State<User.AuthState> = _state

    private val userConfigObserver = object : StateObserver<UserConfig> {
        override fun onNext(state: UserConfig?) {
            // A null config is ignored, leaving the current state as it was.
            state ?: return

            _state.update {
                val info = state.userInfo.toInfo()
                // A new LoggedIn is built only when the state is not yet LoggedIn or the converted
                // info differs. Otherwise the same instance is returned, so a repeated identical
                // config does not replace the value.
                when {
                    it !is User.AuthState.LoggedIn -> User.AuthState.LoggedIn(info)
                    it.info != info -> User.AuthState.LoggedIn(info)
                    else -> it
                }
            }
        }
    }

    private val authStateObserver = object : StateObserver<AuthState> {
        override fun onNext(state: AuthState?) {
            // A null state or any auth state not listed keeps the current value, so the move to
            // LoggedIn comes only from the user config observer.
            _state.update { authState ->
                when (state) {
                    AuthState.INITIALIZING -> User.AuthState.Initial
                    null -> authState
                    // Logging out and logged out both become LoggedOut, so the public state leaves
                    // LoggedIn as soon as a logout begins.
                    AuthState.LOGGED_OUT, AuthState.LOGGING_OUT -> User.AuthState.LoggedOut
                    AuthState.LOGGING_IN -> User.AuthState.LoggingIn
                    else -> authState
                }
            }
        }
    }

    /**
     * Both sources are observed with the same loop that the public methods post their work to.
     */
    init {
        auth.authState.addObserver(authStateObserver, loop)
        auth.userConfigState.addObserver(userConfigObserver, loop)
    }

    /**
     * Browser login always requests the Payment scopes, whatever scope the caller later elevates
     * to.
     */
    private fun defaultLoginSpec(activity: Activity, toolbarColor: Int) =
        OAuthBrowserLoginSpec.builder()
            .setActivity(activity)
            .setToolbarColor(toolbarColor)
            .addScopes(*Scope.Payment.toAuthScopes())
            .build()

    override fun isLoggedIn() = auth.isLoggedIn

    override fun login(refreshToken: String) {
        loop.post {
            login(refreshToken, ::onLoginResult)
        }
    }

    override fun logout() {
        loop.post {
            auth.logout()
        }
    }

    override fun login(activity: Activity) {
        loop.post {
            login(activity, activity.toToolbarColor(), ::onLoginResult)
        }
    }

    /**
     * A null toolbarColor uses the theme's background color, the same as the single-argument
     * overload.
     */
    override fun login(activity: Activity, toolbarColor: Int?) {
        loop.post {
            // Falls back to the theme's background color when no color is given
            val color = toolbarColor ?: activity.toToolbarColor()
            login(activity, color, ::onLoginResult)
        }
    }

    override fun login(activity: Activity, onResult: ((Result<AuthData, Throwable>) -> Unit)?) {
        loop.post {
            login(activity, activity.toToolbarColor(), onResult)
        }
    }

    /**
     * Gives true only when logged in and a token for the scope's auth scopes comes back non-null.
     * When logged out, it gives false without asking for a token.
     */
    override fun hasScopes(scope: Scope, onResult: (Boolean) -> Unit) {
        loop.post {
            if (auth.isLoggedIn) {
                auth.getAccessTokenOrNullAsync(*scope.toAuthScopes(), shouldRetry = true) {
                    onResult(it != null)
                }
            } else {
                onResult(false)
            }
        }
    }

    override fun elevate(
        activity: Activity,
        scope: Scope,
        onResult: ((Result<AuthData, Throwable>) -> Unit)?
    ) {
        loop.post {
            val toolbarColor = activity.toToolbarColor()
            if (auth.isLoggedIn) {
                elevate(activity, scope, toolbarColor, onResult)
            } else {
                // When logged out, runs a browser login first and starts verify with the same
                // toolbar color only after it succeeds. A Failure is passed straight to the caller
                // and verify is never started.
                login(activity, toolbarColor) {
                    if (it is Success) {
                        elevate(activity, scope, toolbarColor, onResult)
                    }

                    if (it is Failure) {
                        onResult?.invoke(it)
                    }
                }
            }
        }
    }

    internal fun elevate(
        activity: Activity,
        scope: Scope,
        toolbarColor: Int,
        onResult: ((Result<AuthData, Throwable>) -> Unit)?
    ) {
        // Runs on the calling thread; the public elevate reaches it from inside a loop.post block.
        reporter.reportVerifyStarted()
        val spec = VerifySpec.builder()
            .setActivity(activity)
            .setToolbarColor(toolbarColor)
            .addScopes(*scope.toAuthScopes())
            .build()

        auth.verify(spec) {
            // The caller's callback runs before the success report is sent.
            onResult?.invoke(it)

            if (it is Success) {
                reporter.reportVerifySuccess()
            }
        }
    }

    internal fun login(
        activity: Activity,
        toolbarColor: Int,
        onResult: ((Result<AuthData, Throwable>) -> Unit)?
    ) {
        reporter.reportAuthStarted()
        val spec = defaultLoginSpec(activity, toolbarColor)
        auth.login(spec) {
            onResult?.invoke(it)

            if (it is Success) {
                reporter.reportAuthSuccess()
            }
        }
    }

    private fun login(token: String, onResult: ((Result<AuthData, Throwable>) -> Unit)?) {
        reporter.reportAuthStarted()
        val spec = tokenLoginSpec(token)

        auth.login(spec) {
            onResult?.invoke(it)

            if (it is Success) {
                reporter.reportAuthSuccess()
            }
        }
    }

    private fun tokenLoginSpec(token: String): TokenLoginSpec = TokenLoginSpec
        .builder()
        .setRefreshToken(token)
        .build()

    /**
     * Wraps the image URL template in ProfileImageUrlImpl only when it is non-null. All other
     * fields are copied unchanged.
     */
    internal fun UserInfo.toInfo(): User.Info = UserInfoImpl(
        userUUID = userUUID,
        publicName = publicName,
        imageUrlTemplate = imageUrlTemplate?.let { ProfileImageUrlImpl(it) },
        organizationUUID = organizationUUID,
        timeZoneId = timeZoneId,
        countryId = countryId,
        currency = currency
    )

    /**
     * Reads the theme's colorBackground. For example, a null theme leaves typedArray null, the try
     * block yields null, and the elvis operator returns Color.WHITE.
     */
    internal fun Activity.toToolbarColor(): Int {
        var typedArray: TypedArray? = null
        return try {
            typedArray = theme?.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground))
            typedArray?.getColor(
                0,
                Color.WHITE
            )
        } finally {
            // Recycles in finally so the TypedArray is released even if getColor throws.
            typedArray?.recycle()
        } ?: Color.WHITE
    }

    internal fun onLoginResult(result: Result<AuthData, Throwable>) {
    }
}
