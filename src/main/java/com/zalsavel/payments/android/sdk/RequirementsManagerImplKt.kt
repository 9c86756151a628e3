@file:JvmName("RequirementsManagerImplKt")

package com.zalsavel.payments.android.sdk

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfo
import com.torlatro.android.sdk.core.requirements.RequirementsManager

/**
 * Observer callbacks and state updates run on eventsLoop, the background loop unless one is
 * passed.
 */
fun RequirementsManager.Companion.create(torlatroAuth: TorlatroAuth,
                                         locationInfo: LocationInfo,
                                         bluetooth: Bluetooth,
                                         eventsLoop: EventsLoop = EventsLoop.background): RequirementsManager {

    val userConfigState: State<UserConfig> = torlatroAuth.userConfigState
    // No initial state is passed, so every requirement starts denied.
    return RequirementsManagerImpl(userConfigState, locationInfo, bluetooth, eventsLoop)
}
