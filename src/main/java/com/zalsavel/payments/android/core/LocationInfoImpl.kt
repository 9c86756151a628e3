/*
 * Tracks whether location is usable and supplies a recent position. The object registers itself as
 * a receiver for location mode changes and, on Marshmallow and later, also polls the fine location
 * permission every 250 ms; both paths recompute state through getCurrentState. start and stop are
 * reference-counted inside eventsLoop posts. lastKnown reads cached system fixes and, when they
 * are stale, blocks for up to 3000 ms on a one-shot LocationReceiver.
 */
package com.zalsavel.payments.android.core

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.annotation.Keep
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.core.LocationInfo.State
import java.util.concurrent.TimeUnit

@SuppressLint("Registered", "MissingPermission")
@Keep
internal class LocationInfoImpl(
    private val context: Context,
    private val platform: Platform,
    private val eventsLoop: EventsLoop
) : BroadcastReceiver(), LocationInfoController {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    override val state = MutableState.create(getCurrentState())
    private var refCount = 0

    /**
     * Keeps the most recent non-null fix, so lastKnown still returns it when a later system query
     * yields nothing.
     */
    private var lastKnownLocation: LocationData? = null

    /**
     * Runs for each location mode change broadcast while the receiver is registered.
     */
    override fun onReceive(context: Context, intent: Intent) {
        state.update(this::getCurrentState)
    }

    override val lastKnown: LocationData? get() {
        val location = getLastKnownLocationFromSystem()

        if (location != null) {
            lastKnownLocation = location
        }

        return lastKnownLocation
    }

    /**
     * The first start registers the receiver and begins permission polling; later calls only raise
     * the count.
     */
    override fun start() {
        eventsLoop.post {
            refCount++
            if (refCount == 1) {
                state.update(this::getCurrentState)
                context.registerReceiver(this, IntentFilter(LocationManager.MODE_CHANGED_ACTION))

                if (platform.info.isVersionAtLeast(AndroidVersion.Marshmallow)) {
                    schedulePermissionCheck()
                }
            }
        }
    }

    override fun stop() {
        eventsLoop.post {
            // A stop without a matching start is ignored, so the count never goes below zero.
            if (refCount == 0) {
                return@post
            }
            refCount--
            if (refCount == 0) {
                context.unregisterReceiver(this)

                if (platform.info.isVersionAtLeast(AndroidVersion.Marshmallow)) {
                    // Uses the same tag as schedulePermissionCheck, which ends the polling chain.
                    eventsLoop.cancel("LOCATION_PERMISSION_CHECK_TAG")
                }
            }
        }
    }

    // Triggered from EventsLoop thread
    internal fun doCheckPermission() {
        // Refreshes state and then reschedules itself, so polling repeats every 250 ms until stop
        // cancels the tag.
        state.update(this::getCurrentState)
        schedulePermissionCheck()
    }

    internal fun getCurrentState(current: LocationInfo.State? = null): LocationInfo.State {
        // Before Marshmallow no permission check is made, so only Enabled or Disabled can result;
        // from Marshmallow on, Denied takes precedence over the enabled check.
        return if (platform.info.isVersionAtLeast(AndroidVersion.Marshmallow)) {
            if (isAllowed()) {
                if (isEnabled()) {
                    State.Enabled
                } else {
                    State.Disabled
                }
            } else {
                State.Denied
            }
        } else {
            if (isEnabled()) {
                State.Enabled
            } else {
                State.Disabled
            }
        }
    }

    private fun getLastKnownLocationFromSystem(): LocationData? {
        try {
            Log.location.d("requesting last known location")
            @Suppress("DEPRECATION")
            var location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)?.takeIf { !isNullOrOutdated(it) }

            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }

            // A missing or stale fix triggers a live request; if that request yields nothing, the
            // stale fix, possibly null, is kept.
            if (isNullOrOutdated(location)) {
                location = requestLocationFromSystem() ?: location
            }

            return location?.let {
                // Accuracy is truncated to two decimals: 12.3456 becomes 1234 and then 12.34.
                LocationData(it.longitude, it.latitude, (it.accuracy * 100).toInt() / 100.0)
            }
        } catch (se: SecurityException) {
            Log.location.w("Insufficient permission while getting location", se)
        } catch (re: RuntimeException) {
            Log.location.e("Error while getting location", re)
        }
        return null
    }

    private fun isAllowed(): Boolean {
        return context.checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED
    }

    private fun isEnabled(): Boolean {
        // From Pie the system-wide location switch is read; before that, either the network or the
        // GPS provider being on counts as enabled.
        return if (platform.info.isVersionAtLeast(AndroidVersion.Pie)) {
            locationManager.isLocationEnabled
        } else {
            @Suppress("DEPRECATION")
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
    }

    // A location older than 30 minutes is treated as outdated
    private fun isNullOrOutdated(location: Location?): Boolean {
        // The 30-minute limit is 1.8e12 ns, compared against the fix's elapsedRealtimeNanos.
        return location == null ||
                platform.clock.timeSinceBootInNanos - location.elapsedRealtimeNanos > TimeUnit.MINUTES.toNanos(30L)
    }

    private fun requestLocationFromSystem(): Location? {
        val receiver = LocationReceiver(platform.clock)
        Log.location.d("requesting location from system")

        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE
        criteria.isBearingRequired = false
        criteria.isSpeedRequired = false
        criteria.isCostAllowed = false
        // Updates are delivered on the main looper, so the wait below can end early only when this
        // method runs on another thread.
        locationManager.requestSingleUpdate(criteria, receiver, Looper.getMainLooper())

        // Updates are removed after the wait whatever its outcome, so a timed-out request does not
        // stay registered.
        return receiver.waitForResult(3000L).also { locationManager.removeUpdates(receiver) }
    }

    // Triggered from EventsLoop thread
    private fun schedulePermissionCheck() {
        eventsLoop.schedule(
            "LOCATION_PERMISSION_CHECK_TAG",
            250L,
            TimeUnit.MILLISECONDS,
            ::doCheckPermission
        )
    }

    /**
     * A one-shot listener that hands the first callback result, guarded by monitor, to a thread
     * blocked in waitForResult.
     */
    private class LocationReceiver(private val clock: PlatformClock) : LocationListener {
        private sealed class LocationValue {
            object Empty : LocationValue()
            object Disabled : LocationValue()
            class Value(val location: Location) : LocationValue()
        }

        private val monitor = Object()

        /**
         * Stays Empty until a callback arrives; any other value ends the wait.
         */
        private var value: LocationValue = LocationValue.Empty

        override fun onLocationChanged(location: Location) {
            Log.location.d("Location received $location")
            synchronized(monitor) {
                this.value = LocationValue.Value(location)
                monitor.notifyAll()
            }
        }

        override fun onProviderDisabled(provider: String) {
            synchronized(monitor) {
                // A disabled provider ends the wait early and yields null.
                this.value = LocationValue.Disabled
                monitor.notifyAll()
            }
        }

        fun waitForResult(timeout: Long): Location? {
            synchronized(monitor) {
                val start = clock.timeSinceBoot
                // An interrupt ends the wait and returns whatever value holds at that moment.
                try {
                    // The loop rechecks value and elapsed time after each wakeup, so spurious
                    // wakeups do not end the wait.
                    while (value is LocationValue.Empty && clock.timeSinceBoot - start < timeout) {
                        monitor.wait(timeout)
                    }
                } catch (ignored: InterruptedException) {
                }

                return (this.value as? LocationValue.Value)?.location
            }
        }

        override fun onProviderEnabled(provider: String) {}

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle?) {}
    }
}
