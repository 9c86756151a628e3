/*
 * Stores a per-organisation enabled flag in SharedPreferences under the key "enabled" plus the org
 * id; it reads as enabled until something is written.
 */
package com.zalsavel.android.qrc.storage

import android.content.SharedPreferences

class ActivationStorageImpl(
    private val prefs: SharedPreferences
) : ActivationStorage {

    override fun isEnabled(orgId: String) : Boolean{
        return prefs.getBoolean("enabled$orgId", true)
    }

    override fun setEnabled(orgId: String, enabled: Boolean): Boolean {
        prefs.edit()
            .putBoolean("enabled$orgId", enabled)
            .apply()
        return enabled
    }
}
