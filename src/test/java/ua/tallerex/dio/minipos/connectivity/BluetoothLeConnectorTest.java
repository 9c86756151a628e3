/*
 * Tests that BluetoothLeConnector sends bytes to a BLE device and reads bytes back, using a GATT
 * connection shadowed by Robolectric that offers two services. connect() runs on a background
 * thread while the test thread pumps the main looper, first until connectGatt is reached and then,
 * after a simulated successful connection, until connect() returns. The test then checks three
 * things: a stream write reaches the GATT write, a characteristic notification can be read from
 * the input stream, and close() makes reads return end of stream.
 */
package ua.tallerex.dio.minipos.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothLeConnectorTest {
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902), which is written to
     * turn notifications on for a characteristic.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @Test
    public void carriesBytesThroughTheSerialCharacteristics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android 12 and later require the BLUETOOTH_CONNECT runtime permission for GATT
        // connections, so it is granted before connect() runs.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");

        // The first service also has a notify characteristic but no descriptor and no write
        // characteristic; the test expects traffic on the serial service, not on whichever service
        // is discovered first.
        BluetoothGattService battery = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        BluetoothGattService serial = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // Only this characteristic carries the configuration descriptor, so notifications can be
        // enabled on it.
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        serial.addCharacteristic(notify);
        serial.addCharacteristic(write);
        AtomicReference<BluetoothGatt> gatt = new AtomicReference<>();
        // The interceptor runs when the connector opens the GATT connection: it makes both
        // services discoverable on that connection and publishes the connection so the test thread
        // can stop waiting.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(battery);
            shadowOf(g).addDiscoverableService(serial);
            gatt.set(g);
        });

        BluetoothLeConnector connector = new BluetoothLeConnector(app, adapter, device);
        AtomicReference<Exception> failure = new AtomicReference<>();
        // connect() blocks, so it runs on its own thread, and the test thread idles the main
        // looper so that work the connector posted there can run.
        Thread connecting = new Thread(() -> {
            try {
                connector.connect();
            } catch (IOException e) {
                failure.set(e);
            }
        });
        connecting.start();
        // The test waits up to 5 s for connectGatt; if it is never called, the code goes on and
        // the later assertions fail.
        long end = System.currentTimeMillis() + 5000;
        while (gatt.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The waiting connect() needs this simulated STATE_CONNECTED change to go on; the loop
        // below has no deadline and idles the looper until the connecting thread ends.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        while (connecting.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A null failure means connect() returned without an IOException.
        assertEquals(null, failure.get());

        // 30 bytes is more than the 20-byte payload allowed by the default ATT MTU of 23, yet the
        // test expects the last GATT write to hold the whole request.
        byte[] request = new byte[30];
        Arrays.fill(request, (byte) 7);
        connector.getOutputStream().write(request);
        assertArrayEquals(request, shadowOf(gatt.get()).getLatestWrittenBytes());

        // the device notifies
        shadowOf(gatt.get()).getGattCallback().onCharacteristicChanged(gatt.get(), notify, new byte[]{1, 2, 3});
        // Calling the GATT callback directly stands for a three-byte notification on the notify
        // characteristic, which a single read must return in full.
        byte[] answer = new byte[3];
        assertEquals(3, connector.getInputStream().read(answer));
        assertArrayEquals(new byte[]{1, 2, 3}, answer);

        // After close(), the input stream reports end of stream (-1) instead of blocking.
        connector.close();
        assertEquals(-1, connector.getInputStream().read());
    }
}
