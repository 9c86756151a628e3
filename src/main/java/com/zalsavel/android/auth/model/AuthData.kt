package com.zalsavel.android.auth.model

/** The tokens of a signed-in user. [expiresAt] is in milliseconds since the epoch. */
data class AuthData(
    val accessToken: String,
    val refreshToken: String?,
    val expiresAt: Long,
    val scopes: Set<String>
)
