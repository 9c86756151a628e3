/*
 * Persists per-user tipping settings in a private SharedPreferences file, keying each value by a
 * prefix plus the user ID. Percentages are saved as one comma-joined string and parsed on read.
 * The enabled flag is first sought in the app's older default preferences file and moved over when
 * found.
 */
package com.zalsavel.payments.android.payment.tipping

import android.content.Context
import android.content.SharedPreferences

internal class TippingSettingsStorageImpl(
    context: Context
) : TippingSettingsStorage {

    private val prefs = context.getSharedPreferences("zalsaVel-SDK-Tipping", Context.MODE_PRIVATE)
    private val legacyPrefs =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
    private val defaultTippingPercentages = listOf(15, 20, 25)
    private val delimiter = ','

    private fun getTippingEnabledKey(uuid: String) = "tipping-enabled-$uuid"

    private fun getTippingPercentagesKey(uuid: String) = "tipping-percentages-$uuid"

    override fun getTippingPercentages(userId: String): List<Int> {
        return try {
            // A missing key yields "", which splits to one empty token whose toInt throws, so
            // unset, unparsable or empty saved lists all fall back to 15, 20, 25; "10,18" reads
            // back as [10, 18].
            prefs.getString(getTippingPercentagesKey(userId), "")
                ?.split(delimiter)?.map { token -> token.toInt() }
                ?.takeIf(List<Int>::isNotEmpty)
                ?: defaultTippingPercentages
        } catch (e: NumberFormatException) {
            defaultTippingPercentages
        }
    }

    override fun isTippingEnabled(userId: String): Boolean {
        // Migration of tipping enabled setting which was stored under
        // other name in older versions.
        val LEGACY_TIPPING_ENABLED_LOCALLY = "TIPPING_ENABLED_LOCALLY"
        val legacyTippingEnabledKey = "$LEGACY_TIPPING_ENABLED_LOCALLY $userId"
        // A legacy value is honoured once: it is removed from the old file and copied to the new
        // key, so later calls read only the new file; with neither present, tipping is off.
        return if (legacyPrefs.contains(legacyTippingEnabledKey)) {
            val isEnabled = legacyPrefs.getBoolean(legacyTippingEnabledKey, false)
            legacyPrefs.edit().remove(legacyTippingEnabledKey).apply()
            setTippingEnabled(userId, isEnabled)
            isEnabled
        } else {
            prefs.getBoolean(getTippingEnabledKey(userId), false)
        }
    }

    override fun setTippingEnabled(userId: String, enabled: Boolean) {
        prefs.edit().putBoolean(getTippingEnabledKey(userId), enabled).apply()
    }

    /**
     * For example, [10, 18] is stored as "10,18", matching the parsing in getTippingPercentages.
     */
    override fun setTippingPercentages(userId: String, percentages: List<Int>) {
        prefs.edit()
            .putString(
                getTippingPercentagesKey(userId),
                percentages.joinToString(delimiter.toString()) { it.toString() }
            )
            .apply()
    }
}
