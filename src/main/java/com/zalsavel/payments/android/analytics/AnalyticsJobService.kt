/*
 * Runs scheduled analytics jobs by observing the shared manager's state. Each started job starts
 * dispatching if its first notification is Ready. A later Ready reports the job finished, asking
 * for a reschedule, and unregisters the job's observer. The jobs list is shared by the service
 * callbacks and the observers, so every access locks on it.
 */
package com.zalsavel.payments.android.analytics

import android.app.job.JobParameters
import android.app.job.JobService
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.util.Log

internal class AnalyticsJobService : JobService() {

    private var jobs = mutableListOf<Job>()

    inner class Job(
        val params: JobParameters,
        val analyticsManager: AnalyticsManager
    ) {
        // Cleared after the first notification whatever its state, so only that notification can
        // start dispatching.
        private var isInitial = true

        private val dispatcherObserver = object : StateObserver<AnalyticsManager.State> {
            /**
             * @param state - the first ready state starts dispatching, a later ready state
             * finishes the job.
             */
            override fun onNext(state: AnalyticsManager.State) {
                val isReady = (state is AnalyticsManager.State.Ready)

                if (isReady && isInitial) {
                    analyticsManager.startDispatching()
                }

                // A Ready after the first notification ends the job, and the true argument asks
                // JobScheduler to reschedule it.
                if (isReady && !isInitial) {
                    jobFinished(params, true)
                    stop()
                    // The observer runs outside the service callbacks, so removal takes the same
                    // lock as they do.
                    synchronized(jobs) {
                        jobs.remove(this@Job)
                    }
                }

                isInitial = false
            }
        }

        fun start() {
            Log.analytics.d("Starting Job with jobId ${params.jobId}")
            analyticsManager.state.addObserver(dispatcherObserver)
        }

        fun stop() {
            Log.analytics.d("Stopping Job with jobId ${params.jobId}")
            analyticsManager.state.removeObserver(dispatcherObserver)
        }
    }

    override fun onDestroy() {
        synchronized(jobs) {
            super.onDestroy()
            jobs.forEach { job ->
                job.stop()
            }
        }
    }

    override fun onStopJob(params: JobParameters): Boolean {
        synchronized(jobs) {
            jobs
                .filter { job ->
                    job.params.jobId == params.jobId
                }
                .forEach {
                    it.stop()
                }
            // Returning true asks JobScheduler to reschedule the stopped job.
            return true
        }
    }

    override fun onStartJob(params: JobParameters): Boolean {
        synchronized(jobs) {
            // Every job gets the one process-wide manager, so concurrent jobs observe the same
            // state.
            jobs.add(Job(params, AnalyticsManager.getInstance(this@AnalyticsJobService)).also {
                it.start()
            })
            return true
        }
    }
}
