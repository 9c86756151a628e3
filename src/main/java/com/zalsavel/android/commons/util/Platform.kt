/*
 * Puts the Android build, the clocks and Bluetooth behind interfaces so that callers can be given
 * other implementations. The Platform companion is the real one, reading Build, SystemClock,
 * Locale and System.
 */
package com.zalsavel.android.commons.util

import android.os.Build
import android.os.SystemClock
import java.util.Locale

/** Android releases the SDK checks for. */
enum class AndroidVersion(val apiLevel: Int) {
    Marshmallow(23), Pie(28), Android10(29), Android12(31)
}

interface PlatformInfo {
    val versionCode: String
    val deviceModelBrand: String?
    val deviceLocale: String
    fun isVersionAtLeast(version: AndroidVersion): Boolean
}

interface PlatformClock {
    /** Milliseconds since boot. */
    val timeSinceBoot: Long
    val timeSinceBootInNanos: Long
    /** Milliseconds since the epoch. */
    val currentWallTime: Long
}

interface BluetoothInfo {
    fun device(address: String): android.bluetooth.BluetoothDevice?
    fun isEnabled(): Boolean
}

/** Settings a host app may override; unset keys give the default. */
interface ExternalConfig {
    /**
     * An implementation that doesn't override this returns the given default for every key.
     */
    fun getBoolean(key: String, default: Boolean): Boolean = default
}

interface Platform {
    val info: PlatformInfo
    val clock: PlatformClock
    val bluetooth: BluetoothInfo

    companion object : Platform {
        override val info: PlatformInfo = object : PlatformInfo {
            override val versionCode: String get() = Build.VERSION.SDK_INT.toString()
            override val deviceModelBrand: String?
                get() = listOfNotNull(Build.MANUFACTURER, Build.MODEL).joinToString(" ").ifEmpty { null }
            override val deviceLocale: String get() = Locale.getDefault().toString()
            // On SDK level 30, Android10 (29) passes and Android12 (31) does not.
            override fun isVersionAtLeast(version: AndroidVersion) = Build.VERSION.SDK_INT >= version.apiLevel
        }
        override val clock: PlatformClock = object : PlatformClock {
            override val timeSinceBoot: Long get() = SystemClock.elapsedRealtime()
            override val timeSinceBootInNanos: Long get() = SystemClock.elapsedRealtimeNanos()
            override val currentWallTime: Long get() = System.currentTimeMillis()
        }
        /**
         * Lazy, so the Bluetooth helper is built on first use.
         */
        override val bluetooth: BluetoothInfo by lazy { BluetoothInfoImpl() }
    }
}
