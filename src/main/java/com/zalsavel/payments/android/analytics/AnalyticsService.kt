package com.zalsavel.payments.android.analytics

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.util.Log

import java.util.concurrent.TimeUnit

/**
 * For each start request with an intent, schedules via Scheduler and attaches a Job that watches
 * AnalyticsManager state, starting dispatch and later stopping itself by startId.
 */
internal class AnalyticsService : Service() {
    /**
     * Holds one Job per start request that carried an intent, so onDestroy can detach every
     * observer.
     */
    private val jobs: MutableList<Job> = mutableListOf()

    override fun onDestroy() {
        synchronized(jobs) {
            super.onDestroy()
            jobs.iterator().forEach { it.stop() }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // -1 marks an absent extra, so -1 cannot be passed as a real interval.
            val intervalMs: Long = it.getLongExtra("KEY_EXTRA_INTERVAL_MS", -1)
            if (intervalMs == -1L) {
                throw AssertionError("Missing value on key KEY_EXTRA_INTERVAL_MS")
            }
            // Scheduling happens before the Job observes anything.
            Scheduler.create(this, intervalMs, TimeUnit.MILLISECONDS).schedule()
            jobs.add(Job(startId, AnalyticsManager.getInstance(this@AnalyticsService)).apply {
                start()
            })
        }
        // If the process dies before stopSelf(startId), the same intent is delivered again and
        // scheduled again.
        return Service.START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent?): IBinder? = null

    inner class Job(val startId: Int, val analyticsManager: AnalyticsManager) {
        /**
         * Cleared after the first state arrives, so only a Ready first state starts dispatching.
         */
        private var isInitial: Boolean = true

        fun start() {
            Log.analytics.d("Starting Job with startId $startId")
            analyticsManager.state.addObserver(dispatcherObserver)
        }

        fun stop() {
            Log.analytics.d("Stopping Job with startId $startId")
            analyticsManager.state.removeObserver(dispatcherObserver)
        }

        private val dispatcherObserver = object : StateObserver<AnalyticsManager.State> {
            override fun onNext(state: AnalyticsManager.State) {
                val isReady = state is AnalyticsManager.State.Ready

                // First time around go ahead and start dispatching
                if (isReady && isInitial) {
                    analyticsManager.startDispatching()
                }

                // When coming back again assume dispatching has completed (ready=idle)
                // and that this service can be stopped
                if (isReady && !isInitial) {
                    // Android stops the service only if startId is the latest start, so an older
                    // Job leaves newer ones running.
                    stopSelf(startId)
                }

                // Any first state clears the flag: a non-Ready state followed by Ready leads to
                // stopSelf without startDispatching.
                isInitial = false
            }
        }
    }
}
