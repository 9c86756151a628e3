/*
 * Reports a reader's battery as charging or not charging with a level, or as Unknown. create
 * accepts levels from 0 to 100 inclusive, so -1 or 101 gives Unknown whatever the charging flag
 * says.
 */
package com.zalsavel.payments.android.readers.core

sealed class ReaderBatteryState {
    companion object {
        fun create(isCharging: Boolean, level: Int) : ReaderBatteryState {
            return when {
                level in 0.. 100 && isCharging -> Charging(level)
                level in 0.. 100 && !isCharging -> NotCharging(level)
                else -> Unknown
            }
        }
    }

    class NotCharging(val level: Int) : ReaderBatteryState()
    class Charging(val level: Int) : ReaderBatteryState()
    object Unknown : ReaderBatteryState()
}
