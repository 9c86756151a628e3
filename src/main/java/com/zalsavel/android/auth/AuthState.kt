/*
 * Sign-in lifecycle stages, observed through AuthStates.getAuthStates.
 */
package com.zalsavel.android.auth

enum class AuthState { INITIALIZING, LOGGING_IN, LOGGED_IN, LOGGING_OUT, LOGGED_OUT }
