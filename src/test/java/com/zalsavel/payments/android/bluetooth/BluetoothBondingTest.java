package com.zalsavel.payments.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Bonding a classic reader through the controller: the platform bond and its broadcast decide the result. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothBondingTest {
    private static final String ADDRESS = "00:11:22:33:44:88";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ExecutorService caller = Executors.newSingleThreadExecutor();

    @org.junit.Before
    public void allowBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private BluetoothDevice classicDevice() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        return device;
    }

    private BondResult bond(Bluetooth bluetooth, BluetoothDevice device, Runnable whileBonding) throws Exception {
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
        assertEquals(BondResult.Failed.INSTANCE, result.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void stopWithoutThePermissionsUnregistersTheBroadcasts() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        Bluetooth bluetooth = Bluetooth.Companion.create(context);
        bluetooth.start();
        bluetooth.stop();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(it -> it.broadcastReceiver instanceof BluetoothBroadcastsReceiver));
    }
}
