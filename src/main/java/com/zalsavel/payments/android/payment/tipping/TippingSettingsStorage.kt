/*
 * Defines the contract for per-user tipping settings (enabled flag and suggested percentages),
 * each read and written by user ID.
 */
package com.zalsavel.payments.android.payment.tipping

import android.content.Context

private const val PREF_NAME = "zalsaVel-SDK-Tipping"

interface TippingSettingsStorage {

    fun getTippingPercentages(userId: String): List<Int>

    fun isTippingEnabled(userId: String): Boolean

    fun setTippingEnabled(userId: String, enabled: Boolean)

    fun setTippingPercentages(userId: String, percentages: List<Int>)

    companion object {

        // Returns the SharedPreferences-backed implementation bound to the given context.
        fun create(context: Context): TippingSettingsStorage =
            TippingSettingsStorageImpl(context)
    }
}
