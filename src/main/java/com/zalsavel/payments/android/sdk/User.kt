package com.zalsavel.payments.android.sdk

import android.app.Activity
import com.torlatro.android.sdk.core.auth.AuthenticationManager
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.commons.state.State

/** The merchant signed in to the SDK. */
interface User : AuthenticationManager {
    val state: State<AuthState>

    /** Signs in in the browser, with the theme's background as toolbar colour. */
    fun login(activity: Activity)

    /** Signs in in the browser; a null [toolbarColor] uses the theme's background. */
    fun login(activity: Activity, toolbarColor: Int?)

    /** Signs in with a refresh token obtained elsewhere. */
    fun login(refreshToken: String)

    fun logout()

    sealed class AuthState {
        object Initial : AuthState()
        object LoggingIn : AuthState()
        class LoggedIn(val info: Info) : AuthState()
        object LoggedOut : AuthState()
    }

    interface Info {
        val userUUID: String
        val publicName: String
        val imageUrlTemplate: ProfileImageUrl?
        val organizationUUID: String
        val timeZoneId: String
        val countryId: CountryId
        val currency: CurrencyId
    }

    /** The user's profile image at a chosen size. */
    interface ProfileImageUrl {
        fun url(size: Int): String
    }
}

internal data class UserInfoImpl(
    override val userUUID: String,
    override val publicName: String,
    override val imageUrlTemplate: User.ProfileImageUrl?,
    override val organizationUUID: String,
    override val timeZoneId: String,
    override val countryId: CountryId,
    override val currency: CurrencyId
) : User.Info

/** Fills the template's "{size}" placeholder, e.g. ".../{size}.png" with 64 gives ".../64.png". */
internal data class ProfileImageUrlImpl(private val template: String) : User.ProfileImageUrl {
    override fun url(size: Int): String = template.replace("{size}", size.toString())
}

/** Thrown by the SDK's accessors before ZalsaVelSDK.init. */
class ZalsaVelSDKNotInitializedException : IllegalStateException("ZalsaVelSDK.init has not been called")
