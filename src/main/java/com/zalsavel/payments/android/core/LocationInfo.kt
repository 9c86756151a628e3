package com.zalsavel.payments.android.core

import android.content.Context
import androidx.annotation.Keep
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform

/** A device position; [accuracy] in metres. */
@Keep
class LocationData(val longitude: Double, val latitude: Double, val accuracy: Double) {
    override fun toString() = "LocationData($latitude, $longitude, ±$accuracy)"
}

/** Whether the app may and can read the location, and the last known one. */
@Keep
interface LocationInfo {
    val state: com.zalsavel.android.commons.state.State<State>

    /** The last known location; may block a few seconds while the system locates the device. */
    val lastKnown: LocationData?

    sealed class State {
        object Enabled : State()
        object Disabled : State()
        object Denied : State()
    }
}

/** A [LocationInfo] that follows the system while started; starts and stops are counted. */
@Keep
interface LocationInfoController : LocationInfo {
    fun start()
    fun stop()

    companion object {
        operator fun invoke(context: Context): LocationInfoController =
            LocationInfoImpl(context.applicationContext, Platform, EventsLoop.background)
    }
}

private val locationDelegate = lazy { Log["Location"] }

internal val Log.Companion.location: Log get() = locationDelegate.value
