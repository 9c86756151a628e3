/*
 * Persists, for each signed-in user, whether the payment info onboarding should open, using
 * SharedPreferences and the auth user config. The key and the default are both worked out from the
 * user config on every access. The key embeds the user UUID, and the default is true only for
 * users whose country is US. When the config is a Failure, reads return false and writes are
 * dropped.
 */
package com.zalsavel.android.qrc.storage

import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.getOrNull

class PaymentStorageImpl(
    private val sharedPreferences: SharedPreferences,
    private val auth: TorlatroAuth
) : PaymentStorage, OnSharedPreferenceChangeListener {

    /**
     * Unwraps the user config into a country id in two steps and passes a Failure through
     * unchanged, so the result is null whenever the config is a Failure.
     */
    private val TorlatroAuth.userCountryId: CountryId?
        get() {
            val userInfo = when (val config = userConfig) {
                is Success -> Success(config.value.userInfo)
                is Failure -> config
            }
            val countryId = when (userInfo) {
                is Success -> Success(userInfo.value.countryId)
                is Failure -> userInfo
            }
            return countryId.getOrNull()
        }

    // Per-user key, null when the user config is unavailable
    private val userPaymentInfoKey: String?
        get() {
            val userUUID = when (val config = auth.userConfig) {
                is Success -> Success(config.value.userInfo.userUUID)
                is Failure -> config
            }
            val key = when (userUUID) {
                is Success -> Success("KEY_SHOW_PAYMENT_INFO-${userUUID.value}")
                is Failure -> userUUID
            }
            return key.getOrNull()
        }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Preference changes are not observed
    }

    override var shouldOpenInfoOnBoarding: Boolean
        get() {
            // With no stored value, a US user gets true and any other country gets false; the `?:
            // return false` leaves the getter before preferences are read when there is no
            // per-user key.
            return sharedPreferences.getBoolean(
                userPaymentInfoKey ?: return false,
                auth.userCountryId == CountryId.US
            )
        }
        set(value) {
            // The elvis return skips the edit entirely, so a value set while the user config is a
            // Failure is not stored.
            sharedPreferences.edit()
                .putBoolean(userPaymentInfoKey ?: return, value)
                .apply()
        }
}
