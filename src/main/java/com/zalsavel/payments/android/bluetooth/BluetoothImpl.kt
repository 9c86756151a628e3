/*
 * Keeps one Bluetooth state machine and serves peripherals and scanners against it. Callers and
 * the broadcasts receiver both send actions into action(), which runs reduce() on the current
 * state; mutate() then registers or unregisters the receiver as the state leaves or enters
 * Stopped. start() resumes the machine and, from Android 12, polls the runtime Bluetooth
 * permissions every 250 ms until stop(). Peripherals are cached per address in one map under a
 * lock, so an address is bound to a single BLE or classic peripheral for the controller's
 * lifetime. scan() checks location and Bluetooth permissions before handing out a BLE or classic
 * scanner.
 */
package com.zalsavel.payments.android.bluetooth

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.bluetooth.ble.BlePeripheral
import com.zalsavel.payments.android.bluetooth.ble.BleScannerImpl
import com.zalsavel.payments.android.bluetooth.ble.createScanSettings
import com.zalsavel.payments.android.bluetooth.classic.CharacteristicsFactoryImpl
import com.zalsavel.payments.android.bluetooth.classic.ClassicBluetoothScannerHelperImpl
import com.zalsavel.payments.android.bluetooth.classic.ClassicPeripheral
import com.zalsavel.payments.android.bluetooth.classic.ServiceFactoryImpl
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Both scanners and every peripheral get this controller, so their actions come back through
 * action() and share the one state machine. The events loop and scan settings default to the
 * shared Bluetooth loop and settings built from the platform info, and a caller may pass others.
 */
internal class BluetoothImpl(
    private val context: Context,
    private val platform: Platform,
    private val receiver: BluetoothBroadcastsReceiver,
    private val eventsLoop: EventsLoop = Bluetooth.eventsLoop,
    private val scanSettings: ScanSettings = createScanSettings(platform.info)
) : BluetoothController, BluetoothBroadcastsCallbacks {

    /**
     * The machine starts in Stopped, and mutate is handed over as the mutator. The receiver is
     * therefore not registered until the first move out of Stopped, which start() triggers through
     * Resume.
     */
    override val state: MutableState<Bluetooth.State> =
        MutableState.create(Bluetooth.State.Stopped, mutator = ::mutate)

    /**
     * Guards only the peripherals map. Peripheral callbacks are invoked after it is released.
     */
    private val lock = ReentrantLock()
    /**
     * Keyed by MAC address and shared by BLE and classic peripherals. An address maps to at most
     * one peripheral, whichever type was created first.
     */
    private val peripherals: MutableMap<String, Peripheral> = mutableMapOf()

    /**
     * The BLE scanner is built from the same settings object passed to the constructor, so custom
     * settings apply to every BLE scan this controller starts.
     */
    private val bleScanner: BluetoothScannerHelper =
        BleScannerImpl(
            bluetooth = this,
            eventsLoop = eventsLoop,
            platform = platform,
            settings = scanSettings
        )
    /**
     * Classic discovery results arrive through the broadcast callbacks onDeviceFound and
     * onScanFinished, which forward them to this helper.
     */
    private val classicScanner: BluetoothScannerHelper =
        ClassicBluetoothScannerHelperImpl(
            bluetooth = this,
            eventsLoop = eventsLoop
        )

    /**
     * Before Android 12 there are no runtime Bluetooth permissions to check, so this is always
     * true there. From Android 12, both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted, and
     * one of the two alone gives false.
     */
    private fun isAllowed(): Boolean {
        return if (platform.info.isVersionAtLeast(AndroidVersion.Android12)) {
            context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * Uses a fixed tag, so cancelPermissionCheck can remove the pending run by that tag alone.
     */
    private fun schedulePermissionCheck() {
        eventsLoop.schedule(
            tag = BLUETOOTH_PERMISSION_CHECK_TAG,
            delay = 250,
            timeUnit = TimeUnit.MILLISECONDS,
            action = {
                doCheckPermission()
            }
        )
    }

    private fun cancelPermissionCheck() {
        eventsLoop.cancel(BLUETOOTH_PERMISSION_CHECK_TAG)
    }

    /**
     * Last permission result seen by the poll. It is computed once at construction and compared on
     * each tick, so PermissionChange fires only when the grant actually flips.
     */
    private var cachedAllowed = isAllowed()

    /**
     * Each run reschedules itself whether or not anything changed, giving a repeating 250 ms poll
     * that lasts until cancelPermissionCheck. Example: BLUETOOTH_CONNECT is revoked while Working,
     * the next tick sees false against a cached true, stores false, and PermissionChange moves
     * Working to Denied.
     */
    private fun doCheckPermission() {
        if (cachedAllowed != isAllowed()) {
            cachedAllowed = isAllowed()
            action(BluetoothController.Action.PermissionChange)
        }
        schedulePermissionCheck()
    }

    /**
     * All state changes go through here. The pure reduce() computes the next state from the
     * current one, and the transition is logged with the action that caused it.
     */
    override fun action(action: BluetoothController.Action) {
        state.update { current ->
            val next = reduce(current, action)
            Log.bluetooth.d("State: $current -> $next. Action: $action")
            next
        }
    }

    /**
     * Resume comes first so the state leaves Stopped, and the receiver registers, before any
     * permission poll runs. Polling is only set up where isAllowed() can actually change.
     */
    override fun start() {
        action(BluetoothController.Action.Resume)

        if (platform.info.isVersionAtLeast(AndroidVersion.Android12)) {
            schedulePermissionCheck()
        }
    }

    /**
     * The poll is cancelled before Pause, so no further PermissionChange ticks follow the move
     * toward Stopped. From a scanning state, Pause goes through a Stopping state rather than
     * straight to Stopped.
     */
    override fun stop() {
        cancelPermissionCheck()
        action(BluetoothController.Action.Pause)
    }

    /**
     * Only pure LE and pure classic devices are supported. Dual-mode and unknown types reach the
     * else branch and throw.
     */
    override fun peripheral(device: BluetoothDevice): Peripheral = when (device.type) {
        BluetoothDevice.DEVICE_TYPE_LE -> peripheralBle(device)
        BluetoothDevice.DEVICE_TYPE_CLASSIC -> peripheralClassic(device)
        else -> throw RuntimeException("Unsupported device type: ${device.type}")
    }

    /**
     * Same dispatch as the device overload, but the type is supplied by the caller. Any value
     * other than DEVICE_TYPE_LE or DEVICE_TYPE_CLASSIC throws.
     */
    override fun peripheral(address: String, type: Int): Peripheral =
        when (type) {
            BluetoothDevice.DEVICE_TYPE_LE -> peripheralBle(address)
            BluetoothDevice.DEVICE_TYPE_CLASSIC -> peripheralClassic(address)
            else -> throw RuntimeException("Unsupported device type: ${type}")
        }

    /**
     * The checks run in order, and the first failure throws SecurityException. From Android 10,
     * fine location is required. On Android 6 to 9, coarse or fine location is enough. From
     * Android 12, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are also required on top of fine location.
     * Example: an Android 9 device with only coarse location granted passes and gets a scanner.
     */
    override fun scan(settings: ScannerSettings): BluetoothScanner {
        if (platform.info.isVersionAtLeast(AndroidVersion.Android10)) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw SecurityException("Need ${Manifest.permission.ACCESS_FINE_LOCATION} permission for this action")
            }
        } else if (platform.info.isVersionAtLeast(AndroidVersion.Marshmallow)) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
                throw SecurityException("Need ${Manifest.permission.ACCESS_COARSE_LOCATION} or ${Manifest.permission.ACCESS_FINE_LOCATION} permission for this action")
            }
        }

        if (platform.info.isVersionAtLeast(AndroidVersion.Android12) && !isAllowed()) {
            throw SecurityException("Need ${Manifest.permission.BLUETOOTH_SCAN} and ${Manifest.permission.BLUETOOTH_CONNECT} permission for this action")
        }

        // The scanner type selects the helper. Each helper builds a new scanner per call, with the
        // given settings.
        val scanner = when (settings.type) {
            ScannerType.Classic -> classicScanner.newScanner(settings)
            ScannerType.LowEnergy -> bleScanner.newScanner(settings)
        }
        return scanner
    }

    /**
     * Only classic peripherals can bond here. A BLE peripheral returns Failed at once, without any
     * bonding attempt or state change.
     */
    override fun bondWith(peripheral: Peripheral, timeout: Long, timeUnit: TimeUnit): BondResult {
        return if (peripheral !is ClassicPeripheral) {
            BondResult.Failed
        } else {
            peripheral.bond(timeout, timeUnit)
        }
    }

    //BluetoothBroadcastsCallbacks

    override fun onBluetoothTurningOff() {
        // Moves Working, scanning, bonding and connecting states to Disabled. Stopped and Denied
        // ignore it.
        action(BluetoothController.Action.TurnOff)
    }

    override fun onBluetoothTurningOn() {
        action(BluetoothController.Action.TurnOn)
    }

    override fun onBondStateChanged(address: String, bondState: Int) {
        // Only a Bonding state waiting on this address reacts to it, by passing the new bond state
        // to its lock.
        action(BluetoothController.Action.BondState(address, bondState))
    }

    override fun onDeviceFound(device: BluetoothDevice, name: String, rssi: Short?) {
        // A missing RSSI is passed to the scanner as 0.
        classicScanner.onDeviceFound(device, rssi ?: 0)
    }

    override fun onLinkStateChanged(address: String, connectionState: Int) {
        // Only the map lookup runs under the lock, so the peripheral's handler runs without
        // holding it. An unknown address, or one bound to a BLE peripheral, gives null, and the
        // event is dropped.
        val peripheral = lock.withLock {
            peripherals[address] as? ClassicPeripheral
        }

        peripheral?.onLinkStateChanged(connectionState)
    }

    override fun onScanFinished() {
        // The broadcast marking the end of discovery is forwarded to the classic scanner helper.
        classicScanner.onScanStopped()
    }

    override fun onServicesDiscovered(address: String) {
        // Same pattern as onLinkStateChanged: look up under the lock, then call outside it, and
        // drop the event for unknown or BLE addresses.
        val peripheral = lock.withLock {
            peripherals[address] as? ClassicPeripheral
        }
        peripheral?.onServicesDiscovered()
    }

    /**
     * The platform device is looked up only on a cache miss. If the platform returns null for the
     * address, creation fails with AssertionError, and nothing is stored.
     */
    private fun peripheralBle(address: String): Peripheral {
        return lock.withLock {
            val peripheral = peripherals[address] ?: run {
                val device = platform.bluetooth.device(address)
                    ?: throw AssertionError("Device is null. Is bluetooth disabled?")
                BlePeripheral.create(
                    context = context,
                    bluetoothController = this,
                    bleScanner = bleScanner,
                    connectionLock = ConnectionLock.create(device.address, this),
                    device = device,
                ).also {
                    // Stored under the caller's address string, which is the key later lookups and
                    // broadcast callbacks must match.
                    this.peripherals[address] = it
                }
            }
            // A cached classic peripheral for this address is never replaced. Asking for it as BLE
            // throws instead.
            if (peripheral is ClassicPeripheral) {
                throw IllegalStateException("Classic peripheral with the same MAC address was already created")
            }
            peripheral
        }
    }

    /**
     * Unlike the address overload, this needs no platform lookup. The device's own address is the
     * map key.
     */
    private fun peripheralBle(device: BluetoothDevice): Peripheral {
        return lock.withLock {

            val peripheral = peripherals[device.address] ?: run {
                BlePeripheral.create(
                    context = context,
                    bluetoothController = this,
                    bleScanner = bleScanner,
                    connectionLock = ConnectionLock.create(device.address, this),
                    device = device,
                ).also {
                    this.peripherals[device.address] = it
                }
            }
            if (peripheral is ClassicPeripheral) {
                throw IllegalStateException("Classic peripheral with the same MAC address was already created")
            }
            peripheral
        }
    }

    private fun peripheralClassic(address: String): Peripheral {
        return lock.withLock {
            val peripheral = peripherals[address] ?: run {
                val device = platform.bluetooth.device(address)
                    ?: throw AssertionError("Device is null. Is bluetooth disabled?")
                // The connection lock is given to the characteristics factory inside the service
                // factory, not to the peripheral itself.
                ClassicPeripheral.create(
                    bluetoothController = this,
                    bluetooth = Platform.bluetooth,
                    device = device,
                    serviceFactory = run {
                        val characteristicsFactory = CharacteristicsFactoryImpl(
                            device = device,
                            connectionLock = ConnectionLock.create(device.address, this)
                        )
                        ServiceFactoryImpl(characteristicsFactory)
                    }
                ).also {
                    this.peripherals[address] = it
                }
            }
            // The mirror of the BLE check: an address already bound to a BLE peripheral cannot be
            // reused as classic.
            if (peripheral is BlePeripheral) {
                throw IllegalStateException("BLE with the same MAC address was already created")
            }
            peripheral
        }
    }

    private fun peripheralClassic(device: BluetoothDevice): Peripheral {
        return lock.withLock {

            // On a cache hit, the given device object is not used. The previously created
            // peripheral is returned as it is.
            val peripheral = peripherals[device.address] ?: run {
                ClassicPeripheral.create(
                    bluetoothController = this,
                    bluetooth = Platform.bluetooth,
                    device = device,
                    serviceFactory = run {
                        val characteristicsFactory = CharacteristicsFactoryImpl(
                            device = device,
                            connectionLock = ConnectionLock.create(device.address, this)
                        )
                        ServiceFactoryImpl(characteristicsFactory)
                    }
                ).also {
                    this.peripherals[device.address] = it
                }
            }
            if (peripheral is BlePeripheral) {
                throw IllegalStateException("BLE peripheral with the same MAC address was already created")
            }
            peripheral
        }
    }

    // Registers the broadcasts receiver when leaving Stopped and unregisters it when entering Stopped
    internal fun mutate(old: Bluetooth.State, new: Bluetooth.State) {
        // Moves between two non-Stopped states, such as Working to Denied or Working to Disabled,
        // leave the registration alone, so TurnOn and PermissionChange can still arrive while
        // Disabled or Denied.
        if (old is Bluetooth.State.Stopped && new !is Bluetooth.State.Stopped) {
            receiver.register(context, this@BluetoothImpl)
        } else if (old !is Bluetooth.State.Stopped && new is Bluetooth.State.Stopped) {
            receiver.unregister(context)
        }
    }

    internal fun reduce(
        current: Bluetooth.State,
        action: BluetoothController.Action
    ): Bluetooth.State {
        // Kotlin picks the matching private overload from the smart-cast type of current. The when
        // has no else, so a new State subtype will not compile until it gets a branch here and a
        // reducer of its own.
        return when (current) {
            is Bluetooth.State.Denied -> reduce(current, action)
            is Bluetooth.State.Disabled -> reduce(current, action)
            is Bluetooth.State.Stopped -> reduce(current, action)
            is Bluetooth.State.Working -> reduce(current, action)
            is Bluetooth.State.Bonding -> reduce(current, action)
            is Bluetooth.State.LowEnergyScanning -> reduce(current, action)
            is Bluetooth.State.ClassicScanning -> reduce(current, action)
            is Bluetooth.State.StoppingLowEnergyScan -> reduce(current, action)
            is Bluetooth.State.StoppingClassicScan -> reduce(current, action)
            is Bluetooth.State.Connecting -> reduce(current, action)
        }
    }

    private fun reduce(
        current: Bluetooth.State.Disabled,
        action: BluetoothController.Action
    ): Bluetooth.State {
        // Turning the adapter on re-checks permissions, since they may have been revoked while
        // Disabled. Every action other than TurnOn and Pause, TurnOff included, keeps Disabled.
        return when (action) {
            is BluetoothController.Action.TurnOn -> {
                if (isAllowed()) Bluetooth.State.Working else Bluetooth.State.Denied
            }
            is BluetoothController.Action.Pause -> Bluetooth.State.Stopped
            else -> current
        }
    }

    private fun reduce(
        current: Bluetooth.State.Stopped,
        action: BluetoothController.Action
    ): Bluetooth.State {
        return when (action) {
            is BluetoothController.Action.Resume -> {
                // Permission is checked before adapter state. Example: permissions granted and
                // adapter off gives Disabled; permissions missing gives Denied whatever the
                // adapter state.
                if (isAllowed()) if (platform.bluetooth.isEnabled()) Bluetooth.State.Working else Bluetooth.State.Disabled else Bluetooth.State.Denied
            }
            else -> current
        }
    }

    private fun reduce(
        current: Bluetooth.State.Denied,
        action: BluetoothController.Action
    ): Bluetooth.State {
        // Only PermissionChange and Pause leave Denied. Every other action, TurnOff included,
        // keeps the current state.
        return when (action) {
            is BluetoothController.Action.Pause -> Bluetooth.State.Stopped
            is BluetoothController.Action.PermissionChange -> {
                // Re-derives the state the same way Resume does from Stopped. So a grant with the
                // adapter on goes to Working, and a grant with the adapter off goes to Disabled.
                if (isAllowed()) if (platform.bluetooth.isEnabled()) Bluetooth.State.Working else Bluetooth.State.Disabled else Bluetooth.State.Denied
            }
            else -> current
        }
    }

    private fun reduce(
        current: Bluetooth.State.Working,
        action: BluetoothController.Action
    ): Bluetooth.State {
        // Every action is listed, with no else, so a new action will not compile until it is
        // handled here. Bond and Connect record Working as the state to go back to when Bonded or
        // Connected arrives for that address.
        return when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
            is BluetoothController.Action.Pause -> Bluetooth.State.Stopped
            is BluetoothController.Action.TurnOn -> current
            is BluetoothController.Action.Resume -> if (isAllowed()) {
                current
            } else {
                Bluetooth.State.Denied
            }
            is BluetoothController.Action.PermissionChange -> if (isAllowed()) {
                current
            } else {
                Bluetooth.State.Denied
            }
            is BluetoothController.Action.StartLowEnergyScan -> Bluetooth.State.LowEnergyScanning
            is BluetoothController.Action.StartClassicScan -> Bluetooth.State.ClassicScanning
            is BluetoothController.Action.StopClassicScan -> current
            is BluetoothController.Action.StopLowEnergyScan -> current
            is BluetoothController.Action.Bond -> Bluetooth.State.Bonding(
                action.address,
                action.lock,
                Bluetooth.State.Working
            )
            is BluetoothController.Action.BondState -> current
            is BluetoothController.Action.Bonded -> current
            is BluetoothController.Action.Connect -> Bluetooth.State.Connecting(
                action.address, Bluetooth.State.Working
            )
            is BluetoothController.Action.Connected -> current
        }
    }

    private fun reduce(
        current: Bluetooth.State.Bonding,
        action: BluetoothController.Action
    ): Bluetooth.State {
        // Bonding holds the address, a lock that receives bond-state updates, and nextState to go
        // to once Bonded arrives. Scan starts and stops while bonding change only nextState, so
        // the scan is taken up or dropped after the bond ends.
        return when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
            is BluetoothController.Action.PermissionChange -> if (isAllowed()) {
                current
            } else {
                Bluetooth.State.Denied
            }
            is BluetoothController.Action.Pause -> Bluetooth.State.Stopped
            is BluetoothController.Action.Bonded -> {
                // A Bonded for another address is ignored. Only the bonding device ends this
                // state.
                if (action.address == current.address) {
                    current.nextState
                } else {
                    current
                }
            }
            is BluetoothController.Action.BondState -> {
                if (action.address == current.address) {
                    // The lock is told about every bond-state broadcast for the address. The
                    // machine state itself does not change until Bonded.
                    current.lock.onBondStateChanged(action.state)
                    current
                } else {
                    current
                }
            }
            is BluetoothController.Action.StartLowEnergyScan -> Bluetooth.State.Bonding(
                current.address, current.lock, Bluetooth.State.LowEnergyScanning
            )
            is BluetoothController.Action.StopLowEnergyScan -> if (current.nextState is Bluetooth.State.LowEnergyScanning) {
                // Cancels a scan that was queued behind the bond. Example: Bonding(a, l,
                // LowEnergyScanning) plus StopLowEnergyScan gives Bonding(a, l, Working).
                Bluetooth.State.Bonding(current.address, current.lock, Bluetooth.State.Working)
            } else {
                current
            }
            is BluetoothController.Action.StartClassicScan -> Bluetooth.State.Bonding(
                current.address, current.lock, Bluetooth.State.ClassicScanning
            )
            is BluetoothController.Action.StopClassicScan -> if (current.nextState is Bluetooth.State.ClassicScanning) {
                // Same cancellation for a queued classic scan. A StopClassicScan when no classic
                // scan is queued leaves the state unchanged.
                Bluetooth.State.Bonding(current.address, current.lock, Bluetooth.State.Working)
            } else current

            //ignore
            is BluetoothController.Action.TurnOn -> current
            is BluetoothController.Action.Resume -> current
            is BluetoothController.Action.Bond -> current
            is BluetoothController.Action.Connect -> current
            is BluetoothController.Action.Connected -> current
        }
    }

    private fun reduce(
        current: Bluetooth.State.LowEnergyScanning,
        action: BluetoothController.Action
    ): Bluetooth.State {
        // Pause and Bond cannot leave directly, because the running scan must stop first. They go
        // to StoppingLowEnergyScan carrying the real target. Only StopLowEnergyScan returns
        // straight to Working. A classic scan start is ignored while a BLE scan runs.
        return when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
            is BluetoothController.Action.TurnOn -> current
            is BluetoothController.Action.PermissionChange -> if (isAllowed()) {
                current
            } else {
                Bluetooth.State.Denied
            }
            is BluetoothController.Action.Pause -> Bluetooth.State.StoppingLowEnergyScan(
                Bluetooth.State.Stopped
            )
            is BluetoothController.Action.Resume -> current
            is BluetoothController.Action.Bond -> Bluetooth.State.StoppingLowEnergyScan(
                Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working)
            )
            is BluetoothController.Action.StartClassicScan -> current
            is BluetoothController.Action.StartLowEnergyScan -> current
            is BluetoothController.Action.StopClassicScan -> current
            is BluetoothController.Action.StopLowEnergyScan -> Bluetooth.State.Working
            is BluetoothController.Action.Bonded -> current
            is BluetoothController.Action.BondState -> current
            is BluetoothController.Action.Connect -> current
            is BluetoothController.Action.Connected -> current
        }
    }

    private fun reduce(
        current: Bluetooth.State.ClassicScanning,
        action: BluetoothController.Action
    ): Bluetooth.State {
        // Mirrors the BLE scanning reducer for classic discovery. Pause and Bond wait in
        // StoppingClassicScan, StopClassicScan returns to Working, and BLE scan starts are
        // ignored.
        return when (action) {
            is BluetoothController.Action.TurnOn -> current
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
            is BluetoothController.Action.PermissionChange -> if (isAllowed()) {
                current
            } else {
                Bluetooth.State.Denied
            }
            is BluetoothController.Action.Pause -> Bluetooth.State.StoppingClassicScan(
                Bluetooth.State.Stopped
            )
            is BluetoothController.Action.Resume -> current
            is BluetoothController.Action.Bond -> Bluetooth.State.StoppingClassicScan(
                Bluetooth.State.Bonding(action.address, action.lock, Bluetooth.State.Working)
            )
            is BluetoothController.Action.StartClassicScan -> current
            is BluetoothController.Action.StartLowEnergyScan -> current
            is BluetoothController.Action.StopClassicScan -> Bluetooth.State.Working
            is BluetoothController.Action.StopLowEnergyScan -> current
            is BluetoothController.Action.Bonded -> current
            is BluetoothController.Action.BondState -> current
            is BluetoothController.Action.Connect -> current
            is BluetoothController.Action.Connected -> current
        }
    }

    private fun reduce(
        current: Bluetooth.State.StoppingLowEnergyScan,
        action: BluetoothController.Action
    ): Bluetooth.State {
        // nextState is where to go once StopLowEnergyScan confirms the scan has ended. Actions
        // that arrive meanwhile only rewrite nextState, and never more than one pending target is
        // kept.
        return when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
            is BluetoothController.Action.TurnOn -> current
            is BluetoothController.Action.PermissionChange -> if (isAllowed()) {
                current
            } else {
                Bluetooth.State.Denied
            }
            is BluetoothController.Action.Pause -> {
                // Pause wins over any pending target. Example: StoppingLowEnergyScan(Bonding(...))
                // plus Pause gives StoppingLowEnergyScan(Stopped), so the queued bond is dropped.
                if (current.nextState is Bluetooth.State.Stopped) {
                    current
                } else {
                    Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Stopped)
                }
            }
            is BluetoothController.Action.Resume -> {
                // Undoes a pending Pause by aiming at Working. Any other pending target is kept.
                if (current.nextState is Bluetooth.State.Stopped) {
                    Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Working)
                } else {
                    current
                }
            }
            is BluetoothController.Action.Bond -> {
                // A pending Pause or bond is not overridden by a new Bond. Otherwise, for example
                // when the target is Working, the bond is queued with Working as its own return
                // state.
                when (current.nextState) {
                    is Bluetooth.State.Stopped,
                    is Bluetooth.State.Bonding -> current
                    else -> Bluetooth.State.StoppingLowEnergyScan(
                        Bluetooth.State.Bonding(
                            action.address, action.lock, Bluetooth.State.Working
                        )
                    )
                }
            }
            is BluetoothController.Action.StartClassicScan -> {
                // A classic scan is queued only when nothing else is pending, for example when the
                // target is Working. A pending pause, scan, bond or connect keeps priority.
                when (current.nextState) {
                    is Bluetooth.State.Stopped,
                    is Bluetooth.State.LowEnergyScanning,
                    is Bluetooth.State.ClassicScanning,
                    is Bluetooth.State.Bonding,
                    is Bluetooth.State.Connecting -> current
                    else -> Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.ClassicScanning)
                }
            }
            is BluetoothController.Action.StartLowEnergyScan -> {
                // Same rule as a classic scan start: a BLE scan is queued only over a free target
                // such as Working.
                when (current.nextState) {
                    is Bluetooth.State.Stopped,
                    is Bluetooth.State.Bonding,
                    is Bluetooth.State.Connecting,
                    is Bluetooth.State.LowEnergyScanning,
                    is Bluetooth.State.ClassicScanning -> current
                    else -> Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.LowEnergyScanning)
                }
            }
            is BluetoothController.Action.StopClassicScan -> {
                // A classic scan queued behind this stop is cancelled, and the target falls back
                // to Working.
                if (current.nextState is Bluetooth.State.ClassicScanning) {
                    Bluetooth.State.StoppingLowEnergyScan(Bluetooth.State.Working)
                } else {
                    current
                }
            }
            is BluetoothController.Action.StopLowEnergyScan -> current.nextState
            is BluetoothController.Action.Bonded -> current
            is BluetoothController.Action.BondState -> current
            is BluetoothController.Action.Connect -> {
                // A connect is queued only over a free target such as Working. It is then recorded
                // with Working as the state to go to after Connected.
                when (current.nextState) {
                    is Bluetooth.State.Stopped,
                    is Bluetooth.State.LowEnergyScanning,
                    is Bluetooth.State.ClassicScanning,
                    is Bluetooth.State.Bonding -> current
                    else -> Bluetooth.State.StoppingLowEnergyScan(
                        Bluetooth.State.Connecting(action.address, Bluetooth.State.Working)
                    )
                }
            }
            is BluetoothController.Action.Connected -> current
        }
    }

    private fun reduce(
        current: Bluetooth.State.StoppingClassicScan,
        action: BluetoothController.Action
    ): Bluetooth.State {
        // The classic twin of StoppingLowEnergyScan: nextState waits for StopClassicScan, and
        // actions meanwhile only rewrite that target by the same priority rules.
        return when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
            is BluetoothController.Action.TurnOn -> current
            is BluetoothController.Action.PermissionChange -> if (isAllowed()) {
                current
            } else {
                Bluetooth.State.Denied
            }
            is BluetoothController.Action.Pause -> {
                if (current.nextState is Bluetooth.State.Stopped) {
                    current
                } else {
                    Bluetooth.State.StoppingClassicScan(Bluetooth.State.Stopped)
                }
            }
            is BluetoothController.Action.Resume -> {
                if (current.nextState is Bluetooth.State.Stopped) {
                    Bluetooth.State.StoppingClassicScan(Bluetooth.State.Working)
                } else {
                    current
                }
            }
            is BluetoothController.Action.Bond -> {
                when (current.nextState) {
                    is Bluetooth.State.Stopped,
                    is Bluetooth.State.Bonding -> current
                    else -> Bluetooth.State.StoppingClassicScan(
                        Bluetooth.State.Bonding(
                            action.address, action.lock, Bluetooth.State.Working
                        )
                    )
                }
            }
            is BluetoothController.Action.StartClassicScan -> {
                when (current.nextState) {
                    is Bluetooth.State.Stopped,
                    is Bluetooth.State.LowEnergyScanning,
                    is Bluetooth.State.ClassicScanning,
                    is Bluetooth.State.Bonding,
                    is Bluetooth.State.Connecting -> current
                    else -> Bluetooth.State.StoppingClassicScan(Bluetooth.State.ClassicScanning)
                }
            }
            is BluetoothController.Action.StartLowEnergyScan -> {
                when (current.nextState) {
                    is Bluetooth.State.Stopped,
                    is Bluetooth.State.Bonding,
                    is Bluetooth.State.Connecting,
                    is Bluetooth.State.LowEnergyScanning,
                    is Bluetooth.State.ClassicScanning -> current
                    else -> Bluetooth.State.StoppingClassicScan(Bluetooth.State.LowEnergyScanning)
                }
            }
            is BluetoothController.Action.StopClassicScan -> current.nextState
            is BluetoothController.Action.StopLowEnergyScan -> {
                // A BLE scan queued behind this classic stop is cancelled, and the target falls
                // back to Working.
                if (current.nextState is Bluetooth.State.LowEnergyScanning) {
                    Bluetooth.State.StoppingClassicScan(Bluetooth.State.Working)
                } else {
                    current
                }
            }
            is BluetoothController.Action.Bonded -> current
            is BluetoothController.Action.BondState -> current
            is BluetoothController.Action.Connect -> {
                when (current.nextState) {
                    is Bluetooth.State.Stopped,
                    is Bluetooth.State.LowEnergyScanning,
                    is Bluetooth.State.ClassicScanning,
                    is Bluetooth.State.Bonding -> current
                    else -> Bluetooth.State.StoppingClassicScan(
                        Bluetooth.State.Connecting(action.address, Bluetooth.State.Working)
                    )
                }
            }
            is BluetoothController.Action.Connected -> current
        }
    }

    private fun reduce(
        current: Bluetooth.State.Connecting,
        action: BluetoothController.Action
    ): Bluetooth.State {
        // Connecting holds the address and nextState to go to once Connected arrives. Bond and
        // scan starts replace that target, so they begin only after the connection completes.
        // Example: Connecting(a, Working) plus Bond(b, l) gives Connecting(a, Bonding(b, l,
        // Working)).
        return when (action) {
            is BluetoothController.Action.TurnOff -> Bluetooth.State.Disabled
            is BluetoothController.Action.PermissionChange -> if (isAllowed()) {
                current
            } else {
                Bluetooth.State.Denied
            }
            is BluetoothController.Action.Pause -> Bluetooth.State.Stopped
            is BluetoothController.Action.TurnOn -> current
            is BluetoothController.Action.Resume -> current
            is BluetoothController.Action.Bond -> Bluetooth.State.Connecting(
                current.address, Bluetooth.State.Bonding(
                    action.address, action.lock, Bluetooth.State.Working
                )
            )
            is BluetoothController.Action.Bonded -> current
            is BluetoothController.Action.BondState -> current
            is BluetoothController.Action.StartLowEnergyScan -> Bluetooth.State.Connecting(
                current.address, Bluetooth.State.LowEnergyScanning
            )
            is BluetoothController.Action.StartClassicScan -> Bluetooth.State.Connecting(
                current.address, Bluetooth.State.ClassicScanning
            )
            is BluetoothController.Action.StopLowEnergyScan -> current
            is BluetoothController.Action.StopClassicScan -> current
            is BluetoothController.Action.Connect -> current
            is BluetoothController.Action.Connected -> {
                // A Connected for another address is ignored. Only the device being connected ends
                // this state.
                if (action.address == current.address) {
                    current.nextState
                } else {
                    current
                }
            }
        }
    }

    companion object {
        /**
         * Shared by schedulePermissionCheck and cancelPermissionCheck so that the cancel targets
         * exactly the pending poll.
         */
        private const val BLUETOOTH_PERMISSION_CHECK_TAG = "BLUETOOTH_PERMISSION_CHECK_TAG"
    }

}
