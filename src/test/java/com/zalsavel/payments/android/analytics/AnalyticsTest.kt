/*
 * Tests the analytics path under Robolectric, with a backend object started and stopped around
 * each test. AnalyticsImpl dispatches an event through the Gdp adapter into an
 * AnalyticsManagerImpl and schedules a JobScheduler job. The manager's startDispatching sends
 * stored events with an HttpAnalyticsClient to a collector URL fixed at construction. The first
 * test dispatches once to an address that fails, then once to the backend, and checks that
 * gdp.events survives the first run and is gone after the second. The second test starts from a
 * file whose first line is cut off.
 */
package com.zalsavel.payments.android.analytics

import android.app.job.JobScheduler
import android.content.Context
import android.os.Looper
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.standin.BackendStandIn
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Analytics events are stored, a job is planned, and dispatching sends them to the collector. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * A new backend per test instance, so analyticsEvents starts empty in each test.
     */
    private val server = BackendStandIn()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val appInfo = object : AppInfo {
        override val deviceId = "device"
        override val sdkVersion = "1.32.0"
        override val appId = "test"
        override val appVersion = "1"
        override val userAgent = "test"
    }

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.stop()

    /** The clients read the collectors' URL when the manager is made, so each test makes its own. */
    private fun manager(url: String) = AnalyticsManagerImpl(
        listOf(HttpAnalyticsClient(Gdp.TAG, "$url/gdp", false)),
        EventStorage.create(context),
        com.zalsavel.android.commons.thread.EventsLoop.main
    )

    /**
     * Counts Ready states after startDispatching and waits for two, idling the main looper, for at
     * most 10 seconds. It never fails on timeout, so the assertions after it decide the result.
     * The observer is removed so that a later manager's run is not counted.
     */
    private fun dispatchOnce(manager: AnalyticsManager) {
        var ready = 0
        val observer = StateObserver<AnalyticsManager.State> { if (it is AnalyticsManager.State.Ready) ready++ }
        manager.state.addObserver(observer)
        manager.startDispatching()
        val end = System.currentTimeMillis() + 10_000
        while (ready < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        manager.state.removeObserver(observer)
    }

    @Test
    fun eventsAreKeptUntilTheCollectorTookThem() {
        // The default user config is wrapped in a MutableState that the adapter reads the user
        // from.
        val user = MutableState.create(UserConfig.fromJson(BackendStandIn.defaultUserConfig()))
        val down = manager("http://127.0.0.1:1")
        val adapter = Gdp.Adapter.create(user, appInfo)
        val analytics = AnalyticsImpl(down, Scheduler.create(context, 1, java.util.concurrent.TimeUnit.HOURS), setOf(adapter))
        val event = Gdp.Event("Payments", "Card", "Card", "Started", JSONObject().put("amount", 100))
        // The adapter learns the user on the background loop.
        val end = System.currentTimeMillis() + 15_000
        // Polls onCreateJson for up to 15 seconds until its output includes userUUID. Dispatching
        // before that would build the event without the user, and the sent event is checked for it
        // later.
        while (adapter.onCreateJson(event)?.has("userUUID") != true && System.currentTimeMillis() < end) Thread.sleep(10)

        analytics.dispatch(event)
        shadowOf(Looper.getMainLooper()).idle()
        // Dispatch must have left a pending job with JobSchedulerScheduler.JOB_ID.
        val jobs = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs
        assertTrue(jobs.any { it.id == JobSchedulerScheduler.JOB_ID })

        // An unreachable collector keeps the event for the next run.
        dispatchOnce(down)
        assertTrue(server.analyticsEvents.isEmpty())
        assertTrue(File(context.filesDir, "zalsavel-analytics/gdp.events").exists())

        // A manager pointed at the backend sends the kept event. Exactly one must arrive, under
        // collector gdp, with action Started and the default user's UUID, and the events file must
        // then be deleted.
        dispatchOnce(manager(server.baseUrl))
        assertEquals(1, server.analyticsEvents.size)
        val (collector, sent) = server.analyticsEvents.single()
        assertEquals("gdp", collector)
        assertEquals("Started", sent.getString("action"))
        assertEquals("00000000-0000-0000-0000-000000000001", sent.getString("userUUID"))
        assertTrue(!File(context.filesDir, "zalsavel-analytics/gdp.events").exists())
    }

    @Test
    fun aLineLeftHalfWrittenDoesNotKeepASentEvent() {
        val file = File(context.filesDir, "zalsavel-analytics/gdp.events").apply { parentFile!!.mkdirs() }
        // The first line stops after the key with no value, and the second is a complete event.
        // Exactly one event arriving and the file being removed means the broken line did not
        // block sending or clearing.
        file.writeText("{\"action\":\n" + JSONObject().put("action", "Started") + "\n")

        dispatchOnce(manager(server.baseUrl))
        assertEquals(1, server.analyticsEvents.size)
        assertTrue(!file.exists())
    }
}
