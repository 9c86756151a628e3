/*
 * Plans the job that sends stored analytics events through the platform JobScheduler, under one
 * fixed job id. A positive interval makes the job periodic, otherwise it runs once as soon as
 * allowed, and it requires a non-roaming network unless roaming is allowed.
 */
package com.zalsavel.payments.android.analytics

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import java.util.concurrent.TimeUnit

/** Plans the analytics job that sends the stored events. */
internal interface Scheduler {
    /** Plans the job unless it is already planned. */
    fun schedule()

    companion object {
        // Holds the application context, so the scheduler does not keep a shorter-lived context
        // alive.
        fun create(context: Context, interval: Long, unit: TimeUnit, allowRoaming: Boolean = false): Scheduler =
            JobSchedulerScheduler(context.applicationContext, unit.toMillis(interval), allowRoaming)
    }
}

internal class JobSchedulerScheduler(
    private val context: Context,
    private val intervalMs: Long,
    private val allowRoaming: Boolean
) : Scheduler {

    override fun schedule() {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // A job with this id that is already pending makes the call a no-op, so schedule can be
        // called repeatedly.
        if (jobScheduler.allPendingJobs.any { it.id == JOB_ID }) return
        val job = JobInfo.Builder(JOB_ID, ComponentName(context, AnalyticsJobService::class.java))
            .setRequiredNetworkType(if (allowRoaming) JobInfo.NETWORK_TYPE_ANY else JobInfo.NETWORK_TYPE_NOT_ROAMING)
            .apply { if (intervalMs > 0) setPeriodic(intervalMs) else setMinimumLatency(0) }
            .build()
        jobScheduler.schedule(job)
    }

    companion object {
        const val JOB_ID = 0x2a11
    }
}
