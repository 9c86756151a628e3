/*
 * Builds the built-in reader's support objects from the device's Build values and the app's
 * meta-data. One pinpad wrapper, reached at a host:port address, is shared by the voice manager,
 * the accessibility proxies and the manager implementation. ReadersManagerObserver saves the
 * built-in reader once the list of paired readers is known. TouchReaderCapabilitiesObserver adds
 * or removes the barcode scanner as the reader's state changes. TouchAccessibilityManager records
 * each view id it speaks for, so all of them can be silenced together when no payment is active.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.android.pinpad.PinpadManager
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.AccessibilityServicesProxyImpl
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityDelegate
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.payment.accessibility.TransactionAccessibilityFactory
import com.zalsavel.payments.android.payment.accessibility.TransactionAccessibilityFactoryImpl
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerAnalyticsReporterImpl
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ReadersManager
import java.net.InetSocketAddress

/**
 * What the SDK runs on: a payment terminal with a built-in reader, or not.
 *
 * @property tag the built-in reader's tag among the paired readers
 */
class DatecsReaderTouchV1Info(
    val tag: String,
    val name: String,
    val isDatecsReaderTouchHardware: Boolean
)

/**
 * The built-in reader of a payment terminal, its barcode scanner and the terminal's system UI,
 * LEDs and voice. On other devices it is idle.
 */
interface DatecsReaderTouchV1Manager {
    val info: DatecsReaderTouchV1Info
    val accessibilityManager: PaymentsAccessibilityManager
    val transactionAccessibilityFactory: TransactionAccessibilityFactory

    fun createReader(): Reader

    /**
     * Hands on the managers built after this one; the built-in reader is then paired.
     */
    fun inject(readersManager: ReadersManager, transactionsManager: TransactionsManager)

    companion object {
        // Meta-data key whose string value overrides the pinpad address.
        private const val PINPAD_ADDRESS = "com.zalsavel.payments.sdk.pinpad_address"
        private const val DEFAULT_PINPAD_ADDRESS = "127.0.0.1:5003"

        fun create(
            context: Context,
            analytics: Analytics,
            barcodeScannerManager: BarcodeScannerManager,
            eventsLoop: EventsLoop
        ): DatecsReaderTouchV1Manager {
            // A missing package or missing meta-data both fall back to an empty Bundle, so
            // getString returns null and the default address is used. A value without a colon
            // makes it[1] throw, and a non-numeric port makes toInt() throw.
            val metaData = try {
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            } catch (e: PackageManager.NameNotFoundException) {
                null
            } ?: android.os.Bundle()
            // Hardware is detected by the manufacturer name compared without case. The model name
            // falls back to "Touch" when Build.MODEL is null.
            val info = DatecsReaderTouchV1Info(
                tag = "datecs-touch-v1",
                name = Build.MODEL ?: "Touch",
                isDatecsReaderTouchHardware = Build.MANUFACTURER.equals("Datecs", ignoreCase = true)
            )
            // The pinpad is reached at an address set in the app's meta-data.
            val (host, port) = (metaData.getString(PINPAD_ADDRESS) ?: DEFAULT_PINPAD_ADDRESS).split(':').let { it[0] to it[1].toInt() }
            // This single wrapper is handed to every component built below.
            val wrapper = PinpadManagerWrapperImpl(
                PinpadManager(InetSocketAddress(host, port)),
                context,
                PinpadTouchAreasReaderImpl(context.resources.displayMetrics, metaData, ContextXmlFetcher(context)),
                Platform.clock
            )
            // The hardware flag doubles as hasVoice, so off the terminal the accessibility manager
            // never speaks.
            return DatecsReaderTouchV1ManagerImpl(
                info,
                TouchAccessibilityManager(wrapper, info.isDatecsReaderTouchHardware, eventsLoop),
                TransactionAccessibilityFactoryImpl(
                    AccessibilityServicesProxyImpl(context, DatecsReaderTouchV1ManagerAccessibilityServicesProxy(wrapper)),
                    DatecsReaderTouchV1ManagerTransactionAccessibilityFactory(wrapper)
                ),
                wrapper,
                barcodeScannerManager,
                BarcodeScannerAnalyticsReporterImpl(info.tag, analytics),
                eventsLoop
            )
        }
    }
}

/**
 * Speaks through the terminal's voice on the built-in reader's hardware; elsewhere there is none.
 * What was said is silenced once no payment is active.
 */
internal class TouchAccessibilityManager(
    private val wrapper: PinpadManagerWrapper,
    private val hasVoice: Boolean,
    private val eventsLoop: EventsLoop
) : PaymentsAccessibilityManager {
    /**
     * Ids of views spoken or silenced since the last clear; read and changed only under
     * synchronized(spoken).
     */
    private val spoken = mutableSetOf<Long>()

    override val delegate = object : PaymentsAccessibilityDelegate {
        override fun say(viewId: Int, text: CharSequence?) {
            // Returns before recording anything, so off the hardware the set stays empty.
            if (!hasVoice) return
            val id = viewId.toLong()
            synchronized(spoken) { spoken.add(id) }
            // Null text silences the view instead of speaking, and the id is still recorded.
            if (text == null) wrapper.silent(id) else wrapper.say(id, text)
        }
    }

    override fun inject(transactions: TransactionsManager) {
        transactions.state.addObserver(StateObserver { state ->
            if (state is TransactionsManager.State.Empty ||
                (state is TransactionsManager.State.HasTransaction && state.active.isEmpty())
            ) {
                // Copies and clears the set under the lock, then silences outside it, so wrapper
                // calls never run while the lock is held. For example, ids {3, 7} are both
                // silenced and the set ends empty.
                synchronized(spoken) { spoken.toList().also { spoken.clear() } }.forEach(wrapper::silent)
            }
        }, eventsLoop)
    }
}

/**
 * Pairs the built-in reader as soon as the paired readers are known and it is not among them.
 */
internal class ReadersManagerObserver(
    private val info: DatecsReaderTouchV1Info,
    private val readersManager: ReadersManager,
    private val createReader: () -> Reader
) : StateObserver<ReadersManager.State> {
    /**
     * Stops a second Save while the readers manager has not yet listed the reader that was just
     * saved.
     */
    private var isSaved = false

    override fun onNext(state: ReadersManager.State) {
        // On other devices nothing is ever saved.
        if (!info.isDatecsReaderTouchHardware) return
        val known = when (state) {
            is ReadersManager.State.Empty -> false
            is ReadersManager.State.HasReaders -> state.readers.any { it.tag == info.tag }
            else -> {
                // Any state other than Empty or HasReaders resets the flag, so a later Empty or
                // HasReaders can save the reader again.
                isSaved = false
                return
            }
        }
        if (known || isSaved) return
        isSaved = true
        // The Reader is created only here, at the moment it is saved.
        readersManager.action(ReadersManager.Action.Save(info.tag, cardReaderInfo(info), createReader()))
    }
}

/**
 * The built-in reader's info until it tells its own.
 */
internal fun cardReaderInfo(info: DatecsReaderTouchV1Info) = CardReaderInfo(
    model = ReaderModel.DatecsTouchV1,
    name = info.name,
    color = ReaderColor.Unknown,
    serial = info.tag,
    capabilities = ReaderCapabilities(contact = true, contactless = true, barcode = true, gucr = false, openEmv = false, integrated = true),
    software = ReaderSoftwareInfo(0, "", "", null)
)

/**
 * Adds the built-in reader's barcode scanner while the reader is connected and can scan, and
 * removes it when the reader goes.
 */
internal class TouchReaderCapabilitiesObserver(
    private val barcodeScannerManager: BarcodeScannerManager,
    private val createScanner: () -> BarcodeScanner
) : StateObserver<ReaderState> {
    // The scanner currently added to the manager, or null when none is.
    private var scanner: BarcodeScanner? = null

    override fun onNext(state: ReaderState) {
        // Needs a Connected state whose capabilities include barcode. A Connected reader without
        // it adds nothing.
        val canScan = state is ReaderState.Connected && state.info.capabilities.barcode
        val current = scanner
        if (canScan && current == null) {
            // Adds a scanner only while none is held, so repeated Connected states create exactly
            // one.
            scanner = createScanner().also { barcodeScannerManager.action(BarcodeScannerManager.Action.AddBarcodeScanner(it)) }
        } else if ((state is ReaderState.Disconnected || state is ReaderState.Invalid) && current != null) {
            // Removal happens only on Disconnected or Invalid. Any other state, such as Connected
            // without barcode, leaves an added scanner in place.
            barcodeScannerManager.action(BarcodeScannerManager.Action.RemoveBarcodeScanner(current.id))
            scanner = null
        }
    }
}
