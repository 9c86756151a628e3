/*
 * Describes three sign-in requests, each made through its Builder, since the constructors are
 * internal to the module. A builder's setters can be called in any order, and build checks that
 * the required value is set, throwing IllegalStateException from checkNotNull otherwise.
 */
package com.zalsavel.android.auth

import android.app.Activity

/** Sign-in in the browser with the given scopes. */
class OAuthBrowserLoginSpec internal constructor(
    val activity: Activity,
    val toolbarColor: Int,
    val scopes: List<String>
) {
    class Builder {
        private var activity: Activity? = null
        /**
         * 0xFFFFFFFF overflows Int, so toInt() gives -1, the ARGB value of opaque white.
         */
        private var toolbarColor: Int = 0xFFFFFFFF.toInt()
        private val scopes = mutableListOf<String>()

        fun setActivity(activity: Activity) = apply { this.activity = activity }
        fun setToolbarColor(color: Int) = apply { this.toolbarColor = color }
        /**
         * Appends in call order and keeps duplicates: adding "a" twice leaves ["a", "a"].
         */
        fun addScopes(vararg scopes: String) = apply { this.scopes += scopes }
        /**
         * toList copies the scopes, so adding scopes to this builder after build leaves the built
         * spec unchanged.
         */
        fun build() = OAuthBrowserLoginSpec(checkNotNull(activity) { "activity is required" }, toolbarColor, scopes.toList())
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

/** Confirms the signed-in user in the browser again, granting further scopes. */
class VerifySpec internal constructor(
    val activity: Activity,
    val toolbarColor: Int,
    val scopes: List<String>
) {
    class Builder {
        private var activity: Activity? = null
        private var toolbarColor: Int = 0xFFFFFFFF.toInt()
        private val scopes = mutableListOf<String>()

        fun setActivity(activity: Activity) = apply { this.activity = activity }
        fun setToolbarColor(color: Int) = apply { this.toolbarColor = color }
        fun addScopes(vararg scopes: String) = apply { this.scopes += scopes }
        fun build() = VerifySpec(checkNotNull(activity) { "activity is required" }, toolbarColor, scopes.toList())
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

/** Sign-in with a refresh token obtained elsewhere. */
class TokenLoginSpec internal constructor(val refreshToken: String) {
    class Builder {
        private var refreshToken: String? = null

        /**
         * A later call replaces the earlier token.
         */
        fun setRefreshToken(token: String) = apply { this.refreshToken = token }
        fun build() = TokenLoginSpec(checkNotNull(refreshToken) { "refreshToken is required" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
