package com.torlatro.android.sdk.core.auth

import android.app.Activity

import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.core.data.result.Result

/**
 * A manager for authentication related operations
 */
interface AuthenticationManager {
    /**
     * This function is used to login and authenticate the user.
     */
    fun login(activity: Activity, onResult: ((Result<AuthData, Throwable>) -> Unit)? = null)

    /**
     * This is used to elevate the permission scopes of an already logged in user, or any other
     * function that may require authentication
     */
    fun elevate(activity: Activity, scope: Scope, onResult: ((Result<AuthData, Throwable>) -> Unit)? = null)

    /**
     * Convenience method to check if the user is logged in
     */
    fun isLoggedIn(): Boolean

    /**
     * Convenience method to check the current scopes the user is logged in with
     */
    fun hasScopes(scope: Scope, onResult: (Boolean) -> Unit)
}
