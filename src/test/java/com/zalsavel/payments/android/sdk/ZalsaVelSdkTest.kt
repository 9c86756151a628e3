/*
 * Exercises the SDK singleton as an app would, against the test backend. await polls a condition
 * while idling the main looper, which is how LiveData observers and other main-loop work get to
 * run here. Sign-in goes through the activities the SDK starts plus an HTTP request to the sign-in
 * page, whose redirect is handed back to the OAuth activity. The cache test rewrites the stored
 * time in the configuration cache file and checks that restoring the configuration leaves that
 * time as it is. The last two tests drive the transactions side with stub readers: a canceled
 * signature must send one command, and a canceling payment the reader completes must end
 * Completed.
 */
package com.zalsavel.payments.android.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.zalsavel.android.auth.OAuthActivity
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.GratuityInfo
import com.zalsavel.payments.android.payment.ReaderTransactionSignatureCollector
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionImpl
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionInfoImpl
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.TransactionReferenceImpl
import com.zalsavel.payments.android.payment.TransactionSignatureCollectorState
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.standin.SharedBackend
import java.io.DataInputStream
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Currency
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK as the app starts it: init, sign-in in the browser, the user's state, sign-out. */
@RunWith(RobolectricTestRunner::class)
class ZalsaVelSdkTest {
    private val server = SharedBackend.server

    /**
     * Polls every 10 ms for up to 10 seconds, idling the main looper each time so that work posted
     * to it, such as LiveData deliveries, runs.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun browserLoginGivesTheLoggedInUserAndLogoutSignsOut() {
        // init with a client id and the test's redirect URI.
        ZalsaVelSDK.init(RuntimeEnvironment.getApplication(), "client-1", "zalsaveltest://oauth")
        var state: User.AuthState? = null
        // The observer stores each auth state as it is delivered on the main looper, which await
        // idles.
        ZalsaVelSDK.user.state.toLiveData().observeForever { state = it }
        // Signs out first, so the test starts from LoggedOut whatever state the singleton was in.
        ZalsaVelSDK.user.logout()
        await { state is User.AuthState.LoggedOut }

        login()
        await { state is User.AuthState.LoggedIn }

        // The user id the test backend gives the signed-in user.
        assertEquals("00000000-0000-0000-0000-000000000001", (state as User.AuthState.LoggedIn).info.userUUID)
        ZalsaVelSDK.user.logout()
        await { state is User.AuthState.LoggedOut }
    }

    /** The user signs in in the browser. */
    private fun login() {
        // A plain activity to start sign-in from.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ZalsaVelSDK.user.login(activity)
        // login starts an activity; the test waits until Robolectric has recorded it.
        await { shadowOf(activity).peekNextStartedActivity() != null }
        // That intent creates the OAuth activity, which in turn starts an activity whose data is
        // the sign-in page's URL.
        val container = Robolectric.buildActivity(OAuthActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        val page = URL(shadowOf(container.get()).nextStartedActivity.data.toString()).openConnection() as HttpURLConnection
        // Redirects are not followed, so the Location header holds where the browser would go
        // next.
        page.instanceFollowRedirects = false
        // Delivering that location as a VIEW intent stands for the browser returning to the app,
        // and the OAuth activity goes on from it.
        container.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))))
    }

    @Test
    fun aConfigurationRestoredFromTheCacheKeepsItsTimeToLive() {
        ZalsaVelSDK.init(RuntimeEnvironment.getApplication(), "client-1", "zalsaveltest://oauth")
        var state: User.AuthState? = null
        ZalsaVelSDK.user.state.toLiveData().observeForever { state = it }
        val settings = ZalsaVelSDK.transactionsManager.paymentSettings
        var configuration: PaymentConfigurationManager.State? = null
        settings.state.addObserver({ configuration = it }, EventsLoop.main)
        // The private cacheFile is read by reflection, so the test can delete and edit the cache.
        val cache = settings.javaClass.getDeclaredField("cacheFile").apply { isAccessible = true }.get(settings) as File
        ZalsaVelSDK.user.logout()
        await { state is User.AuthState.LoggedOut }
        // The cache is deleted, so the configuration that comes next must come from the backend.
        cache.delete()

        // Signed in, the configuration comes from the backend and is cached.
        login()
        await { configuration is PaymentConfigurationManager.State.HasConfiguration && cache.exists() }
        // Eleven hours on (of the cache's twelve), the user signs in again: the cache is used as it is.
        val elevenHoursAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(11)
        // The saved time is the long after a leading 4-byte int, as the read-back below also
        // assumes; it is set to eleven hours ago.
        RandomAccessFile(cache, "rw").use { it.seek(4); it.writeLong(elevenHoursAgo) }
        ZalsaVelSDK.user.logout()
        // The test also waits until the configuration is gone, so the next HasConfiguration is the
        // one restored after sign-in.
        await { state is User.AuthState.LoggedOut && configuration !is PaymentConfigurationManager.State.HasConfiguration }
        login()
        await { configuration is PaymentConfigurationManager.State.HasConfiguration }

        // The stored time is unchanged, so the restored configuration was not written back with a
        // new time.
        assertEquals(elevenHoursAgo, DataInputStream(cache.inputStream()).use { it.readInt(); it.readLong() })
        ZalsaVelSDK.user.logout()
        await { state is User.AuthState.LoggedOut }
    }

    /** A reader's step of [transaction], the card as [card] says. */
    private open class ReaderStep(override val transaction: TransactionInfo, card: CardPresenceState = CardPresenceState.Unknown) :
        TransactionSignatureCollectorState {
        /**
         * info and configuration throw, so any use of them fails the test; only stats, with the
         * given card presence, can be read.
         */
        override val info: CardReaderInfo get() = throw UnsupportedOperationException()
        override val stats = CardReaderStats(ReaderBatteryState.Unknown, card, ReaderUpdateStatus.Unknown)
        override val configuration: ReaderConfiguration get() = throw UnsupportedOperationException()
    }

    private fun payment(): TransactionInfo {
        val euro = Currency.getInstance("EUR")
        // A payment of 1250 in EUR with reference r1 and no gratuity requested.
        return TransactionInfoImpl(UUID.randomUUID(), 1250, euro, TransactionReferenceImpl("r1", emptyMap()),
            PaymentConfiguration(euro, emptyList(), false, null, null), GratuityInfo.NotRequested)
    }

    @Test
    fun aSignatureCanceledInTimeFailsItsPaymentOnlyOnce() {
        ZalsaVelSDK.init(RuntimeEnvironment.getApplication(), "client-1", "zalsaveltest://oauth")
        // single() fails unless there is exactly one signature collector among the state managers.
        val collector = ZalsaVelSDK.transactionsManager.stateManagers.filterIsInstance<ReaderTransactionSignatureCollector>().single()
        val payment = payment()
        // The reader starts out collecting a signature for the payment.
        val readerState = MutableState.create<ReaderState>(object : ReaderStep(payment), TransactionSignatureCollectorState.Collecting {})
        val commands = mutableListOf<ReaderCommand>()
        // A stub reader that records each command the collector sends.
        collector.register("signing", ReaderModel.DatecsV2, object : Reader {
            override val state = readerState
            override fun command(command: ReaderCommand) { commands += command }
        })

        // The card holder cancels the signature: the payment fails once, and three minutes on nothing more comes.
        readerState.update { object : ReaderStep(payment), TransactionSignatureCollectorState.Canceled {} }
        // The cancel must lead to exactly one command.
        await { commands.size == 1 }
        // Advances the main looper's clock by three minutes, so any delayed main-loop work runs
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        var done = false
        // The test waits for a task posted to the transactions loop to run, so that loop has had
        // its turn before the count.
        TransactionsManager.eventsLoop.post { done = true }
        await { done }
        // Still one command: neither the delay nor the loop added another.
        assertEquals(1, commands.size)
        // Unregisters the stub reader, so the singleton's collector no longer holds it for later
        // tests.
        collector.forget("signing")
    }

    @Test
    fun aPaymentTheReaderCompletesAfterTheCancelWithTheCardTakenOutIsCompleted() {
        ZalsaVelSDK.init(RuntimeEnvironment.getApplication(), "client-1", "zalsaveltest://oauth")
        val manager = ZalsaVelSDK.transactionsManager
        // The private transactionFactory builds a Transaction from an id and a reference. It is
        // used here to get a TransactionImpl and call its reduce directly.
        @Suppress("UNCHECKED_CAST")
        val newPayment = manager.javaClass.getDeclaredField("transactionFactory").apply { isAccessible = true }
            .get(manager) as (UUID, TransactionReference) -> Transaction
        val payment = payment()
        // The reader ignores commands, and its state is a plain step for the payment.
        val reader = object : Reader {
            override val state = MutableState.create<ReaderState>(ReaderStep(payment))
            override fun command(command: ReaderCommand) = Unit
        }
        val readerInfo = SelectedReaderInfo("r", CardReaderInfo(ReaderModel.DatecsV2, "zalsaVel 765", ReaderColor.White, "0007654321",
            ReaderCapabilities(true, true, false, false, false, false), ReaderSoftwareInfo(1, "1.2.0.0", "3.0.0.0", null)), ReaderBatteryState.Unknown)
        // An approval for the full 1250, whose last field, p-1, is the payment id checked at the
        // end.
        val approved = TransactionApprovedPayload(1250, null, null, "CHIP", null, null, null, "476173******0119", null, null, "123456",
            null, null, null, null, null, null, null, null, null, "p-1")

        // The user canceled, but the reader completes the payment, the card already taken out.
        val completed = (newPayment(payment.id, payment.reference) as TransactionImpl).reduce(
            Transaction.State.Canceling(payment, readerInfo, reader),
            Transaction.Action.UpdateReaderState(object : ReaderStep(payment, CardPresenceState.NotPresented), TransactionReaderStates.Completing {
                // The reader's completion carries the approval above. Its transaction config must
                // not be read, since that getter throws.
                override val payload = approved
                override val transactionConfig: TransactionConfig get() = throw UnsupportedOperationException()
            })
        )

        // reduce takes the Canceling state and the reader's Completing step, with the card
        // NotPresented, to Completed carrying the reader's payload.
        assertEquals("p-1", (completed as Transaction.State.Completed).payload.cardPaymentUUID)
    }
}
