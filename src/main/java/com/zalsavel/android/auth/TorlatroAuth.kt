package com.zalsavel.android.auth

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import com.zalsavel.android.auth.log.Logger
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.net.Field
import com.zalsavel.android.net.FormUrlEncodedBody
import com.zalsavel.android.net.HttpClient
import com.zalsavel.android.net.Request
import java.io.IOException
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The sign-in service refused the request; [error] is its OAuth error code, e.g. "invalid_grant". */
class AuthException(val code: Int, val body: String?) : IOException("HTTP $code: $body") {
    val error: String? = try {
        body?.let { JSONObject(it).optString("error").ifEmpty { null } }
    } catch (e: JSONException) {
        null
    }
}

/** The user left the sign-in page without signing in. */
class AuthCanceledException : Exception("Sign-in canceled")

/**
 * OAuth 2 client of the sign-in service: browser sign-in with the authorisation code and PKCE,
 * sign-in with a refresh token, step-up verification for more scopes, access tokens per scope
 * with refresh, the user's configuration, and sign-out. Tokens are kept in private preferences.
 */
class TorlatroAuth private constructor(private val configuration: Configuration) : AuthStates {

    private val log = Log["TorlatroAuth"]
    private val prefs: SharedPreferences =
        configuration.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "torlatro-auth") }
    private val pending = ConcurrentHashMap<String, PendingFlow>()
    private val environment get() = configuration.environment

    private val _authStates = MutableState.create(AuthState.INITIALIZING)
    private val _userConfigStates = MutableState.create<UserConfig?>(null)
    override fun getAuthStates() = _authStates
    override fun getUserConfigStates() = _userConfigStates

    @Volatile
    private var currentConfig: UserConfig? = null

    internal val webLauncher: AuthWebLauncher by lazy {
        AuthWebLauncherImpl(object : Logger {
            override fun log(tag: String, message: String) = Log[tag].i(message)
        }, configuration.context)
    }

    val clientInfo: ClientInfo = ClientInfo(
        prefs.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_DEVICE_ID, it).apply()
        }
    )

    /** True while a refresh token is stored. */
    val isLoggedIn: Boolean get() = prefs.getString(KEY_REFRESH_TOKEN, null) != null

    /** The loaded user configuration, or a failure while there is none. */
    val userConfig: Result<UserConfig, Throwable>
        get() = currentConfig?.let { Success(it) } ?: Failure(IllegalStateException("No user config"))

    init {
        val cached = prefs.getString(KEY_USER_CONFIG, null)?.let { parseConfig(it) }
        if (isLoggedIn && cached != null) {
            setConfig(cached)
            _authStates.update { AuthState.LOGGED_IN }
            executor.execute { loadUserConfig() }
        } else {
            wipe()
            _authStates.update { AuthState.LOGGED_OUT }
        }
    }

    /** Signs in in the browser; [callback] gets the tokens once the user config is loaded. */
    fun login(spec: OAuthBrowserLoginSpec, callback: (Result<AuthData, Throwable>) -> Unit) {
        _authStates.update { AuthState.LOGGING_IN }
        startBrowserFlow(spec.activity, spec.toolbarColor, spec.scopes, verify = false) { result ->
            if (result is Failure) {
                _authStates.update { if (isLoggedIn) AuthState.LOGGED_IN else AuthState.LOGGED_OUT }
            }
            callback(result)
        }
    }

    /** Signs in with a refresh token. */
    fun login(spec: TokenLoginSpec, callback: (Result<AuthData, Throwable>) -> Unit) {
        _authStates.update { AuthState.LOGGING_IN }
        executor.execute {
            val result = try {
                val data = requestTokens(
                    "grant_type" to "refresh_token",
                    "refresh_token" to spec.refreshToken,
                    "client_id" to environment.clientId
                )
                store(data)
                completeLogin(data)
            } catch (e: Exception) {
                log.e("Token login failed", e)
                wipe()
                _authStates.update { AuthState.LOGGED_OUT }
                Failure(e)
            }
            callback(result)
        }
    }

    /** Asks the signed-in user to confirm in the browser, granting [VerifySpec.scopes]. */
    fun verify(spec: VerifySpec, callback: (Result<AuthData, Throwable>) -> Unit) {
        if (!isLoggedIn) {
            callback(Failure(IllegalStateException("Not logged in")))
            return
        }
        startBrowserFlow(spec.activity, spec.toolbarColor, spec.scopes, verify = true, callback = callback)
    }

    /** Signs out: the stored tokens and config are deleted. */
    fun logout() {
        _authStates.update { AuthState.LOGGING_OUT }
        executor.execute {
            wipe()
            _authStates.update { AuthState.LOGGED_OUT }
        }
    }

    /**
     * A valid access token covering [scopes], refreshed when needed; null when signed out or the
     * refresh fails. With [shouldRetry] a failed refresh is tried once more. Blocks: call it off
     * the main thread.
     */
    fun getAccessTokenOrNull(vararg scopes: String, shouldRetry: Boolean = false): String? {
        val wanted = scopes.toSet()
        validTokens().firstOrNull { it.scopes.containsAll(wanted) }?.let { return it.accessToken }
        val refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null) ?: return null
        repeat(if (shouldRetry) 2 else 1) {
            try {
                val data = requestTokens(
                    "grant_type" to "refresh_token",
                    "refresh_token" to refreshToken,
                    "client_id" to environment.clientId,
                    "scope" to wanted.joinToString(" ")
                )
                store(data)
                return data.accessToken
            } catch (e: AuthException) {
                log.e("Refresh refused", e)
                // A refused refresh token ends the session; a refused scope only denies the token.
                if (e.error == "invalid_grant") {
                    wipe()
                    _authStates.update { AuthState.LOGGED_OUT }
                }
                return null
            } catch (e: Exception) {
                log.e("Refresh failed", e)
            }
        }
        return null
    }

    /** [callback] runs on the main thread: screens (the requirements screen) act on it. */
    fun getAccessTokenOrNullAsync(vararg scopes: String, shouldRetry: Boolean = false, callback: (String?) -> Unit) {
        executor.execute {
            val token = getAccessTokenOrNull(*scopes, shouldRetry = shouldRetry)
            EventsLoop.main.post { callback(token) }
        }
    }

    /** Drops a token the backend refused, so the next request refreshes it. */
    fun invalidateAccessToken(token: String) {
        synchronized(this) {
            saveTokens(validTokens().filter { it.accessToken != token })
        }
    }

    fun getUserConfigAsync(callback: (Result<UserConfig, Throwable>) -> Unit) {
        executor.execute {
            callback(currentConfig?.let { Success(it) } ?: loadUserConfig())
        }
    }

    /** The URL of a backend service of this environment, e.g. "planet". */
    fun serviceUrl(name: String): String = environment.serviceUrl(name)

    // Browser flow

    private fun startBrowserFlow(
        activity: Activity,
        toolbarColor: Int,
        scopes: List<String>,
        verify: Boolean,
        callback: (Result<AuthData, Throwable>) -> Unit
    ) {
        val taskId = UUID.randomUUID().toString()
        val verifier = randomUrlSafe(32)
        val uri = Uri.parse(environment.authorizeUrl).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", environment.clientId)
            .appendQueryParameter("redirect_uri", configuration.redirectUrl)
            .appendQueryParameter("scope", scopes.joinToString(" "))
            .appendQueryParameter("state", taskId)
            .appendQueryParameter("code_challenge", base64Url(sha256(verifier.toByteArray())))
            .appendQueryParameter("code_challenge_method", "S256")
            .apply { if (verify) appendQueryParameter("prompt", "login") }
            .build()
        pending[taskId] = PendingFlow(verifier, verify, callback)
        activity.runOnUiThread { webLauncher.launchContainerActivity(activity, uri, taskId, toolbarColor) }
    }

    /** Called by [OAuthActivity] with the redirect URI; false when no sign-in waits for it. */
    internal fun onRedirect(uri: Uri): Boolean {
        val flow = uri.getQueryParameter("state")?.let { pending.remove(it) } ?: return false
        val code = uri.getQueryParameter("code")
        executor.execute {
            val result = try {
                if (code == null) throw AuthException(401, uri.getQueryParameter("error") ?: "no code")
                val data = requestTokens(
                    "grant_type" to "authorization_code",
                    "code" to code,
                    "redirect_uri" to configuration.redirectUrl,
                    "client_id" to environment.clientId,
                    "code_verifier" to flow.verifier
                )
                store(data)
                if (flow.verify) Success(data) else completeLogin(data)
            } catch (e: Exception) {
                log.e("Code exchange failed", e)
                Failure(e)
            }
            flow.callback(result)
        }
        return true
    }

    /** Called by [OAuthActivity] when the user came back without signing in. */
    internal fun onCanceled(taskId: String) {
        pending.remove(taskId)?.callback?.invoke(Failure(AuthCanceledException()))
    }

    private fun completeLogin(data: AuthData): Result<AuthData, Throwable> =
        when (val config = loadUserConfig()) {
            is Success -> {
                _authStates.update { AuthState.LOGGED_IN }
                Success(data)
            }
            is Failure -> {
                wipe()
                _authStates.update { AuthState.LOGGED_OUT }
                config
            }
        }

    // Network

    private fun loadUserConfig(): Result<UserConfig, Throwable> = try {
        val token = getAccessTokenOrNull() ?: throw IllegalStateException("Not logged in")
        val response = configuration.httpClient.execute(Request.get(environment.userConfigUrl) {
            header { name = "Authorization"; value = "Bearer $token" }
        })
        if (!response.isSuccessful) throw AuthException(response.code, response.body)
        val body = response.body ?: throw IOException("Empty user config")
        val config = parseConfig(body) ?: throw IOException("Invalid user config")
        prefs.edit().putString(KEY_USER_CONFIG, body).apply()
        setConfig(config)
        Success(config)
    } catch (e: Exception) {
        log.e("User config failed", e)
        Failure(e)
    }

    private fun requestTokens(vararg fields: Pair<String, String>): AuthData {
        val body = FormUrlEncodedBody.Builder().apply {
            fields.forEach { (key, v) ->
                field { name = key; value = URLEncoder.encode(v, "UTF-8") }
            }
        }.build()
        val response = configuration.httpClient.execute(Request.post(environment.tokenUrl, body))
        if (!response.isSuccessful) throw AuthException(response.code, response.body)
        val json = JSONObject(response.body ?: throw IOException("Empty token response"))
        return AuthData(
            accessToken = json.getString("access_token"),
            refreshToken = json.optString("refresh_token").ifEmpty { null },
            expiresAt = System.currentTimeMillis() + json.optLong("expires_in", 3600) * 1000,
            scopes = json.optString("scope").split(' ').filter { it.isNotEmpty() }.toSet()
        )
    }

    // Storage

    private fun setConfig(config: UserConfig?) {
        currentConfig = config
        _userConfigStates.update { config }
    }

    private fun store(data: AuthData) {
        data.refreshToken?.let { prefs.edit().putString(KEY_REFRESH_TOKEN, it).apply() }
        synchronized(this) {
            saveTokens(validTokens().filter { it.scopes != data.scopes } + data)
        }
    }

    @Synchronized
    private fun validTokens(): List<AuthData> {
        val array = try {
            JSONArray(prefs.getString(KEY_TOKENS, "[]"))
        } catch (e: JSONException) {
            JSONArray()
        }
        val now = System.currentTimeMillis()
        return (0 until array.length()).map { array.getJSONObject(it) }.map {
            AuthData(
                it.getString("access"),
                null,
                it.getLong("expiresAt"),
                it.getString("scopes").split(' ').filter { s -> s.isNotEmpty() }.toSet()
            )
        }.filter { it.expiresAt - EXPIRY_MARGIN_MS > now }
    }

    @Synchronized
    private fun saveTokens(tokens: List<AuthData>) {
        val array = JSONArray()
        tokens.forEach {
            array.put(JSONObject().put("access", it.accessToken).put("expiresAt", it.expiresAt)
                .put("scopes", it.scopes.joinToString(" ")))
        }
        prefs.edit().putString(KEY_TOKENS, array.toString()).apply()
    }

    private fun wipe() {
        prefs.edit().remove(KEY_REFRESH_TOKEN).remove(KEY_TOKENS).remove(KEY_USER_CONFIG).apply()
        setConfig(null)
    }

    private fun parseConfig(json: String): UserConfig? = try {
        UserConfig.fromJson(JSONObject(json))
    } catch (e: JSONException) {
        null
    }

    private class PendingFlow(
        val verifier: String,
        val verify: Boolean,
        val callback: (Result<AuthData, Throwable>) -> Unit
    )

    class ClientInfo(val uniqueDeviceId: String)

    class Configuration private constructor(
        val context: Context,
        val appName: String,
        val environment: BackendEnvironment,
        val redirectUrl: String,
        val httpClient: HttpClient
    ) {
        class Builder {
            private var context: Context? = null
            private var appName: String = ""
            private var environment: BackendEnvironment? = null
            private var redirectUrl: String? = null
            private var httpClient: HttpClient? = null

            fun setContext(context: Context) = apply { this.context = context }
            fun setAppName(name: String) = apply { this.appName = name }
            fun setBackendEnvironment(environment: BackendEnvironment) = apply { this.environment = environment }
            fun setRedirectUrl(url: String) = apply { this.redirectUrl = url }
            fun setHttpClient(client: HttpClient) = apply { this.httpClient = client }

            fun build() = Configuration(
                checkNotNull(context) { "context is required" },
                appName,
                checkNotNull(environment) { "backend environment is required" },
                checkNotNull(redirectUrl) { "redirect URL is required" },
                httpClient ?: HttpClient.builder().build()
            )
        }

        companion object {
            @JvmStatic
            fun builder() = Builder()
        }
    }

    companion object {
        private const val PREFERENCES = "torlatro-auth"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_TOKENS = "access_tokens"
        private const val KEY_USER_CONFIG = "user_config"
        private const val EXPIRY_MARGIN_MS = 60_000L

        @Volatile
        private var instance: TorlatroAuth? = null

        /** Creates the instance; later calls keep the first one. */
        @JvmStatic
        fun init(configuration: Configuration) {
            synchronized(this) {
                if (instance == null) instance = TorlatroAuth(configuration)
            }
        }

        @JvmStatic
        fun getInstance(): TorlatroAuth = instance ?: throw IllegalStateException("TorlatroAuth.init was not called")

        private fun randomUrlSafe(bytes: Int) = base64Url(ByteArray(bytes).also { SecureRandom().nextBytes(it) })

        private fun sha256(data: ByteArray) = MessageDigest.getInstance("SHA-256").digest(data)

        private fun base64Url(data: ByteArray) =
            Base64.encodeToString(data, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
