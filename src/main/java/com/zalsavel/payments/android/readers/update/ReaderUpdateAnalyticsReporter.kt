/*
 * Compares a reader's previous and new states and dispatches one analytics event when its software
 * update starts, fails or finishes. Only a Connected state carries an update state, so the method
 * returns without reporting when the new state is not Connected. When the old state is not
 * Connected, its update state is taken as null.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import org.json.JSONObject

/**
 * Reports a reader's software update: started, failed (with the error) and finished.
 */
internal class ReaderUpdateAnalyticsReporter(private val analytics: Analytics) {
    fun report(old: CardReaderState, new: CardReaderState) {
        val was = (old as? CardReaderState.Connected)?.updateState
        val now = (new as? CardReaderState.Connected)?.updateState ?: return
        // A reader that was not connected before counts as "not in progress" and "not failed".
        // Staying InProgress while the progress changes reports nothing. A reader that connects
        // already UpToDate reports nothing, because "Finished" needs InProgress or Rebooting just
        // before.
        val action = when {
            now is ReaderSoftwareUpdateState.InProgress && was !is ReaderSoftwareUpdateState.InProgress -> "Started"
            now is ReaderSoftwareUpdateState.Failed && was !is ReaderSoftwareUpdateState.Failed -> "Failed"
            now is ReaderSoftwareUpdateState.UpToDate &&
                (was is ReaderSoftwareUpdateState.InProgress || was is ReaderSoftwareUpdateState.Rebooting) -> "Finished"
            else -> return
        }
        analytics.dispatch(
            Gdp.Event(EVENT_AREA, EVENT_FEATURE, EVENT_SCOPE, action, JSONObject().apply {
                put("serialNumber", new.info.serial)
                // The type string depends on both the model and its capabilities.
                put("readerType", new.info.model.identifier(new.info.capabilities))
                put("softwareVersion", new.info.software.softwareVersionName)
                // The error is attached only to the "Failed" event.
                if (now is ReaderSoftwareUpdateState.Failed) put("error", now.error.toString())
            })
        )
    }

    private companion object {
        const val EVENT_AREA = "CardReader"
        const val EVENT_FEATURE = "SoftwareUpdate"
        const val EVENT_SCOPE = "Background"
    }
}
