/*
 * Defines a card reader manager as a sealed set of states that changes in response to actions, and
 * a factory that builds its concrete implementation. The factory first creates the hardware
 * manager and the requirement checkers, which are narrowed on Datecs touch hardware. It then
 * builds device-keyed storage, a list of reader state managers and a transactions manager. These
 * are handed to the implementation along with factories for readers, per-reader observers and
 * pairing managers. Most components receive the same readers events loop. The hardware manager
 * gets the finished manager and transactions manager only after both exist.
 */
package com.zalsavel.payments.android.readers.manager

import android.content.Context
import android.os.PowerManager

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.auth.authState
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.create
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurationAnalyticsReporter
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorImpl
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorStarter
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.toFiltered
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.storage.Storage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsKnockerUpper
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderV2Authorizer
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsSleepMonitor
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsStayAwakeMonitor
import com.zalsavel.payments.android.readers.vendors.datecs.touchv1.DatecsReaderTouchV1Manager
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdaterImpl
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcherImpl

interface ReadersManager {
    /**
     * Fully qualified because, inside this interface, the plain name State resolves to the nested
     * sealed class below.
     */
    val state: com.zalsavel.android.commons.state.State<State>
    val paymentAccessibilityManager: PaymentsAccessibilityManager
    val transactionsManager: TransactionsManager
    val pairingManager: PairingManager

    /**
     * Initial and NoUserProfile carry no user, while every other state carries the UserConfig it
     * applies to. Paused, Loading and Empty keep that user internal, so only HasReaders exposes
     * its user and readers outside the module. Each toString returns a fixed name, so logging a
     * state never prints the user, readers or observers.
     */
    sealed class State {
        object Initial : State() {
            override fun toString() = "Initial"
        }

        object NoUserProfile : State() {
            override fun toString() = "NoUserProfile"
        }

        internal class Paused(internal val user: UserConfig) : State() {
            override fun toString() = "Paused"
        }

        internal class Loading(internal val user: UserConfig) : State() {
            override fun toString() = "Loading"
        }

        internal class Empty(internal val user: UserConfig) : State() {
            override fun toString() = "Empty"
        }

        /**
         * The readers list and the observers map are separate collections, and nothing in this
         * class ties their contents together.
         */
        class HasReaders(
            val user: UserConfig,
            val readers: List<CardReaderState>,
            internal val observers: Map<String, CardReaderStateObserver>
        ) : State() {
            override fun toString() = "HasReaders"
        }
    }

    /**
     * Like the states, every action prints only its name, so tags, reader info and user data stay
     * out of string output.
     */
    sealed class Action {
        object Start : Action() {
            override fun toString() = "Start"
        }

        object Stop : Action() {
            override fun toString() = "Stop"
        }

        class Save(val tag: String, val info: CardReaderInfo, val reader: Reader) : Action() {
            override fun toString() = "Save"
        }

        class Forget(val tag: String) : Action() {
            override fun toString() = "Forget"
        }

        class ReaderStateChanged(val state: CardReaderState) : Action() {
            override fun toString() = "ReaderStateChanged"
        }

        /**
         * The user is nullable, so a profile change can also report that no profile is available.
         */
        class ProfileStateChanged(val user: UserConfig?) : Action() {
            override fun toString() = "ProfileStateChanged"
        }

        /**
         * Each pair has the same shape, a String plus a CardReaderInfo, that the reader factory
         * passed to the implementation expects.
         */
        class RestoreReaders(val readers: List<Pair<String, CardReaderInfo>>, val user: UserConfig) : Action() {
            override fun toString() = "RestoreReaders"
        }
    }

    /**
     * The single entry point for every change. Callers submit an action and read the result from
     * state rather than from a return value.
     */
    fun action(action: Action)

    companion object {
        fun create(
            context: Context,
            bluetooth: Bluetooth,
            network: Network,
            appInfo: AppInfo,
            auth: TorlatroAuth,
            analytics: Analytics,
            translations: Translations,
            barcodeScannerManager: BarcodeScannerManager,
            locationInfo: LocationInfo
        ): ReadersManager {
            val eventsLoop = EventsLoop.readers
            // Created first because its hardware info decides how the checkers are narrowed, and
            // its accessibility factories are passed to later components.
            val cardReaderHardwareManager = DatecsReaderTouchV1Manager.create(context, analytics, barcodeScannerManager, eventsLoop)
            val requirementsChecker = RequirementsChecker.create(auth, locationInfo, bluetooth, eventsLoop)
            // On Datecs touch hardware only a subset of the requirements is checked
            val transactionsRequirementsChecker = requirementsChecker.let {
                if (cardReaderHardwareManager.info.isDatecsReaderTouchHardware) {
                    it.toFiltered(
                        listOf(
                            Requirement.Authentication,
                            Requirement.FineLocationPermission,
                            Requirement.LocationEnabled
                        ),
                        eventsLoop
                    )
                } else it
            }
            // On touch hardware, pairing checks only authentication, which is narrower than the
            // transactions checker. On other hardware, both names refer to the same unfiltered
            // checker instance.
            val pairingRequirementsChecker = requirementsChecker.let {
                if (cardReaderHardwareManager.info.isDatecsReaderTouchHardware) {
                    it.toFiltered(listOf(Requirement.Authentication), eventsLoop)
                } else it
            }
            // getSystemService returns an untyped object, so the cast is needed before the power
            // manager is given to the stay-awake monitor.
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // One storage instance per device id. Its encryptionKeys section is shared by the
            // authorizer, the knocker-upper and every pairing manager, and its readers section by
            // the implementation and each observer.
            val storage = Storage.create(context, appInfo.deviceId)
            // Mutable so the transaction-related state managers can be appended once the
            // transactions manager exists.
            val stateManagers = mutableListOf<ReaderStateManager>(
                DatecsReaderV2Authorizer(storage.encryptionKeys, eventsLoop),
                ReaderConfiguratorImpl(
                    storage.configuration,
                    network,
                    appInfo,
                    Platform,
                    locationInfo,
                    auth.userConfigState,
                    translations,
                    eventsLoop
                ),
                ReaderConfiguratorStarter(network, eventsLoop),
                DatecsKnockerUpper(storage.encryptionKeys, eventsLoop),
                DatecsUpdateDescriptorsFetcherImpl(network, translations, eventsLoop),
                DatecsSoftwareUpdaterImpl(
                    storage.update,
                    network,
                    appInfo,
                    Platform.info,
                    locationInfo,
                    auth.authState,
                    eventsLoop
                ),
                DatecsSleepMonitor(eventsLoop),
                DatecsStayAwakeMonitor(powerManager, eventsLoop),
                ReaderConfigurationAnalyticsReporter(analytics, eventsLoop, appInfo)
            )
            val userConfigState = auth.userConfigState
            // The same holder instance goes to both the transactions manager and the
            // implementation, so both work from one view of available readers.
            val availableReadersHolder = AvailableReadersHolder.create()
            val transactionsManager = TransactionsManager.create(
                context, network, appInfo, locationInfo, auth,
                analytics, translations, availableReadersHolder,
                transactionsRequirementsChecker, cardReaderHardwareManager.transactionAccessibilityFactory
            )
            // Appended after the reader-specific managers, so the transaction managers sit at the
            // end of the list.
            stateManagers += transactionsManager.stateManagers
            // Called once per reader with its tag, info and Reader instance. Each observer is
            // built with the shared readers storage and the events loop.
            val readerObserversFactory = { tag: String, info: CardReaderInfo, reader: Reader ->
                CardReaderStateObserver.create(tag, info, reader, analytics, context, storage.readers, translations, eventsLoop)
            }
            // Receives factories instead of finished readers and pairing managers, so those
            // objects are created on demand with the dependencies captured here.
            val readersManager = ReadersManagerImpl(
                stateManagers,
                transactionsManager,
                availableReadersHolder,
                cardReaderHardwareManager.accessibilityManager,
                storage.readers,
                { tag: String, info: CardReaderInfo -> Reader.create(cardReaderHardwareManager, bluetooth, tag, info) },
                readerObserversFactory,
                {
                    // The lambda's single argument is passed through as PairingManager's first
                    // parameter, together with the narrower pairing checker.
                    PairingManager.create(
                        it,
                        analytics,
                        pairingRequirementsChecker,
                        storage.encryptionKeys,
                        bluetooth,
                        userConfigState,
                        eventsLoop
                    )
                },
                userConfigState,
                eventsLoop
            )
            // The hardware manager had to exist before both of these objects, because its info and
            // factories were used to build them. It can therefore only be given references to them
            // once they are constructed.
            cardReaderHardwareManager.inject(readersManager, transactionsManager)
            return readersManager
        }
    }
}
