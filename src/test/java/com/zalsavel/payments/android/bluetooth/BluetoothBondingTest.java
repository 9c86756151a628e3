/*
 * Tests bonding and writing for a classic Bluetooth reader under Robolectric. Each bonding test
 * makes a device of classic type, sets whether createBond succeeds, and starts a Bluetooth
 * controller. It then runs bondWith on a single worker thread while the test thread idles the main
 * looper so broadcasts are delivered. The stop test checks that BluetoothBroadcastsReceiver is
 * unregistered when the permissions are denied. The last test holds ConnectionImpl's private lock
 * to force the order in which a connection worker and a write reach it, then checks that the write
 * fails with an IOException.
 */
package com.zalsavel.payments.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import com.zalsavel.android.commons.util.Log;
import com.zalsavel.payments.android.bluetooth.classic.ConnectionImpl;
import com.zalsavel.payments.android.core.DataChunk;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Bonding a classic reader through the controller: the platform bond and its broadcast decide the result.
 * Then a write on a classic reader's connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothBondingTest {
    private static final String ADDRESS = "00:11:22:33:44:88";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * bondWith and write block, so they run on this one thread while the test thread drives the
     * main looper.
     */
    private final ExecutorService caller = Executors.newSingleThreadExecutor();

    @org.junit.Before
    public void allowBluetooth() {
        // Both permissions are granted and the adapter enabled before each test; the stop test
        // denies the permissions again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private BluetoothDevice classicDevice() {
        // getRemoteDevice gives a shadowed device whose type is then set to DEVICE_TYPE_CLASSIC.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return device;
    }

    private BondResult bond(Bluetooth bluetooth, BluetoothDevice device, Runnable whileBonding) throws Exception {
        // Submits bondWith with a 10-second timeout. For up to 5 seconds it then idles the main
        // looper every 20 ms and runs whileBonding so the test can react to the bond's progress.
        // The final get waits up to 10 more seconds and rethrows any failure from bondWith inside
        // an ExecutionException.
        Future<BondResult> result = caller.submit(() -> bluetooth.bondWith(bluetooth.peripheral(device), 10, TimeUnit.SECONDS));
        long deadline = System.currentTimeMillis() + 5000;
        while (!result.isDone() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            whileBonding.run();
        }
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void bondEndsBondedWhenThePlatformReportsTheBond() throws Exception {
        BluetoothDevice device = classicDevice();
        shadowOf(device).setCreatedBond(true);
        Bluetooth bluetooth = Bluetooth.Companion.create(context);
        bluetooth.start();

        // the platform bonds when the controller calls createBond; the test relays its broadcast then
        BondResult result = bond(bluetooth, device, () -> {
            // Nothing is sent until the device reads as bonded. From then on, the bonded broadcast
            // is sent again on each pass until bondWith returns.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) return;
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        });
        assertEquals(BondResult.Bonded.INSTANCE, result);
    }

    @Test
    public void bondFailsWhenThePlatformWontStartIt() throws Exception {
        BluetoothDevice device = classicDevice();
        // createBond returns false and no broadcast is relayed, yet bondWith must still return
        // Failed.
        shadowOf(device).setCreatedBond(false);
        Bluetooth bluetooth = Bluetooth.Companion.create(context);
        bluetooth.start();

        assertEquals(BondResult.Failed.INSTANCE, bond(bluetooth, device, () -> { }));
    }

    @Test
    public void bondEndsWhenTheCallersTimeoutRunsOut() throws Exception {
        BluetoothDevice device = classicDevice();
        shadowOf(device).setCreatedBond(true);
        Bluetooth bluetooth = Bluetooth.Companion.create(context);
        bluetooth.start();

        // the platform starts the bond but never reports its end: the caller's one second ends the wait
        Future<BondResult> result = caller.submit(() -> bluetooth.bondWith(bluetooth.peripheral(device), 1, TimeUnit.SECONDS));
        // No broadcast is relayed and the main looper is not idled here. The 10-second get bounds
        // the test if bondWith never returns.
        assertEquals(BondResult.Failed.INSTANCE, result.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void stopWithoutThePermissionsUnregistersTheBroadcasts() {
        // The permissions are denied before start, so both start and stop run without them.
        // Afterwards no BluetoothBroadcastsReceiver may remain registered.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        Bluetooth bluetooth = Bluetooth.Companion.create(context);
        bluetooth.start();
        bluetooth.stop();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(it -> it.broadcastReceiver instanceof BluetoothBroadcastsReceiver));
    }

    @Test
    public void aWriteWaitingForTheConnectionEndsWhenTheWorkerGaveUpFirst() throws Exception {
        // The connection gets a ConnectionLock whose lock always succeeds and a socket for a
        // random service UUID; the three callbacks do nothing, and the last one returns false.
        ConnectionImpl connection = new ConnectionImpl(new ConnectionLock() {
            @Override public boolean lock(String tag, long timeout, TimeUnit timeUnit) { return true; }
            @Override public void unlock() { }
        }, ADDRESS, classicDevice().createInsecureRfcommSocketToServiceRecord(UUID.randomUUID()),
                () -> Unit.INSTANCE, () -> Unit.INSTANCE, () -> false, Log.Companion.get("test"));
        // Reflection reads the private lock field so the test can hold that lock and count the
        // threads waiting on it.
        Field field = ConnectionImpl.class.getDeclaredField("lock");
        field.setAccessible(true);
        ReentrantLock lock = (ReentrantLock) field.get(connection);

        // The worker may not connect and queues to report the end; the write then sees no connection yet
        // and queues behind it: the worker's signal comes before the write waits for it.
        lock.lock();
        // The lock is held while the writer is made, and a queue length of 1 shows the worker is
        // waiting on it.
        CharacteristicValueWriter writer = connection.newWriter();
        while (lock.getQueueLength() < 1) Thread.sleep(5);
        // The write is submitted only after the worker is queued, and the wait for a queue length
        // of 2 puts the write second.
        Future<?> write = caller.submit(() -> {
            writer.write(DataChunk.Companion.wrap(new byte[3], 0, 3));
            return null;
        });
        while (lock.getQueueLength() < 2) Thread.sleep(5);
        // Both threads are already queued when the lock is released, so the worker at the head of
        // the queue takes it before the write.
        lock.unlock();
        // The write ends, failed as the connection could not be made.
        ExecutionException failed = assertThrows(ExecutionException.class, () -> write.get(5, TimeUnit.SECONDS));
        assertTrue(failed.getCause() instanceof IOException);
    }
}
