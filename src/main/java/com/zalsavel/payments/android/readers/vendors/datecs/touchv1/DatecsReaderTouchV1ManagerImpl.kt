/*
 * Wires a Datecs Touch V1 device into the payments stack. The reader and every barcode scanner it
 * creates share one lazily built transport over the pinpad wrapper. Readers are made on demand
 * through ReadersManagerObserver, and each new reader gets an observer that can build scanners for
 * the barcode scanner manager. inject passes the transactions manager to the UI locker, the
 * accessibility manager and the LED manager. The class itself is the SystemUi whose lock and
 * unlock calls go to the wrapper.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.payment.accessibility.TransactionAccessibilityFactory
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsLedLightsManager
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUi
import com.zalsavel.payments.android.payment.vendors.datecs.SystemUiLockerImpl
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerAnalyticsReporter
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.manager.ReadersManager

class DatecsReaderTouchV1ManagerImpl(
        override val info: DatecsReaderTouchV1Info,
        override val accessibilityManager: PaymentsAccessibilityManager,
        override val transactionAccessibilityFactory: TransactionAccessibilityFactory,
        private val wrapper: PinpadManagerWrapper,
        private val barcodeScannerManager: BarcodeScannerManager,
        private val analyticsReporter: BarcodeScannerAnalyticsReporter,
        private val eventsLoop: EventsLoop
) : DatecsReaderTouchV1Manager, SystemUi {

    /**
     * This receives the manager itself as its SystemUi, so its locking reaches the wrapper through
     * lockUi and unlockUi below.
     */
    private val uiLocker = SystemUiLockerImpl(this, eventsLoop)

    private val ledLightsManager = DatecsLedLightsManager(wrapper::setLedLightsVisible,
            eventsLoop)

    /**
     * The transport is built on first use and then reused. The reader and the scanners must share
     * it so that they all watch the same connection.
     */
    private val transport: ReaderTouchV1Transport by lazy {
        ReaderTouchV1TransportImpl(eventsLoop, wrapper)
    }

    /**
     * Scanners use info.tag as their id and share this manager's analytics reporter, transport and
     * events loop.
     */
    private fun createScanner(): BarcodeScanner = DatecsReaderTouchV1Barcode(info.tag, analyticsReporter,
            transport, eventsLoop)

    override fun createReader(): Reader = DatecsReaderTouchV1(
            info.name,
            wrapper::availableAccessibilityModes,
            wrapper::availableConfigurationsForAccessibilityMode,
            eventsLoop,
            transport
    ).also { reader ->
        reader.state.addObserver(TouchReaderCapabilitiesObserver(
                barcodeScannerManager,
                this::createScanner
        ), eventsLoop)
    }

    override fun inject(readersManager: ReadersManager, transactionsManager: TransactionsManager) {
        // No reader is created here; the observer receives createReader as a factory and decides
        // when to call it.
        readersManager.state.addObserver(ReadersManagerObserver(info, readersManager, this::createReader),
                eventsLoop)

        uiLocker.inject(transactionsManager)
        accessibilityManager.inject(transactionsManager)
        ledLightsManager.inject(transactionsManager)
    }

    override fun lockUi() {
        wrapper.lockUi()
    }

    override fun unlockUi() {
        wrapper.unlockUi()
    }
}
