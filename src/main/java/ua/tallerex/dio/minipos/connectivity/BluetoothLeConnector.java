/*
 * Turns a Bluetooth LE GATT link into blocking input and output streams. connect starts the GATT
 * connection and waits up to 15 seconds on a latch while the callback finds a suitable service,
 * enables notifications and requests a larger MTU, one step after another. Notified values are
 * queued for the input stream; the output stream splits writes into chunks and waits for each
 * write callback through a semaphore. An empty CLOSED array in the queue ends the stream after
 * disconnect or close.
 */
package ua.tallerex.dio.minipos.connectivity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth Low Energy serial connection: the device's serial service has one characteristic that
 * notifies the bytes it sends and one that takes the bytes written to it.
 */
@SuppressLint("MissingPermission")
public class BluetoothLeConnector extends AbstractConnector {
    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable value to it
     * switches notifications on at the device.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long TIMEOUT_MS = 15000;
    /**
     * Requested ATT MTU; on success each write carries the MTU minus 3 header bytes, 247 - 3 =
     * 244.
     */
    private static final int MTU = 247;
    /**
     * End-of-stream marker matched by identity; empty notifications are never queued, so no real
     * value can look like it.
     */
    private static final byte[] CLOSED = new byte[0];

    protected final BluetoothAdapter adapter;
    protected final BluetoothDevice device;
    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    private final Semaphore written = new Semaphore(0);
    private CountDownLatch ready;
    private volatile boolean connected;
    /**
     * Bytes per write; 20 fits the default 23-byte MTU until onMtuChanged raises it.
     */
    private volatile int chunk = 20;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // Service discovery starts only on a successful connection; a connected state with an
            // error status may leave connect to time out.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                // The marker, the permit and the latch release a blocked reader, a waiting writer
                // and a connect still in progress.
                received.add(CLOSED);
                written.release();
                ready.countDown();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            BluetoothGattCharacteristic notify = null;
            // Takes the first service having both kinds of characteristic, and within it the first
            // of each.
            for (BluetoothGattService service : bluetoothGatt.getServices()) {
                BluetoothGattCharacteristic notifying = null, writable = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int properties = c.getProperties();
                    if (notifying == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) notifying = c;
                    if (writable == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) writable = c;
                }
                if (notifying != null && writable != null) {
                    notify = notifying;
                    writeCharacteristic = writable;
                    break;
                }
            }
            // No usable service: connected stays false, so connect closes the link and throws.
            if (notify == null) {
                ready.countDown();
                return;
            }
            bluetoothGatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG);
            // If the descriptor is missing or its write cannot start, the MTU request goes out
            // now; otherwise onDescriptorWrite sends it, so the two GATT operations do not
            // overlap.
            if (descriptor == null || !descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) || !bluetoothGatt.writeDescriptor(descriptor)) {
                bluetoothGatt.requestMtu(MTU);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor write status is not checked; if the MTU request cannot start, setup
            // ends with 20-byte chunks.
            if (!bluetoothGatt.requestMtu(MTU)) markReady();
        }

        @Override
        public void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) chunk = mtu - 3;
            markReady();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic c) {
            // Older form that reads the characteristic's value; copied so later changes to it
            // cannot alter queued data.
            byte[] value = c.getValue();
            if (value != null && value.length > 0) received.add(value.clone());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic c, byte[] value) {
            if (value.length > 0) received.add(value.clone());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic c, int status) {
            // Any status releases the writer, failed writes included.
            written.release();
        }
    };

    private final InputStream input = new InputStream() {
        private byte[] current = new byte[0];
        private int pos;

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // Example: byte 0xF0 comes back as 240, not -16, leaving -1 for end of stream.
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) return 0;
            // Blocks until a queued value has bytes left; a call returns at most the rest of one
            // value.
            while (pos >= current.length) {
                if (current == CLOSED) return -1;
                try {
                    current = received.take();
                } catch (InterruptedException e) {
                    throw new IOException("Interrupted");
                }
                pos = 0;
                if (current == CLOSED) {
                    // Put back so other threads blocked in take also reach end of stream.
                    received.add(CLOSED);
                    return -1;
                }
            }
            // Example: 100 unread bytes and len 64 return 64 now and 36 on the next call.
            int n = Math.min(len, current.length - pos);
            System.arraycopy(current, pos, b, off, n);
            pos += n;
            return n;
        }

        @Override
        public int available() {
            return current.length - pos;
        }
    };

    private final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            // Example: 500 bytes with a 244-byte chunk go out as 244, 244 and 12, each awaiting
            // its callback before the next.
            for (int p = off; p < off + len; p += chunk) {
                if (!connected) throw new IOException("Connection closed");
                byte[] part = Arrays.copyOfRange(b, p, Math.min(off + len, p + chunk));
                writeCharacteristic.setValue(part);
                if (!gatt.writeCharacteristic(writeCharacteristic)) throw new IOException("Write failed");
                try {
                    if (!written.tryAcquire(TIMEOUT_MS, TimeUnit.MILLISECONDS)) throw new IOException("Write timeout");
                } catch (InterruptedException e) {
                    throw new IOException("Interrupted");
                }
            }
        }
    };

    public BluetoothLeConnector(Context context, BluetoothAdapter adapter, BluetoothDevice device) {
        super(context);
        this.adapter = adapter;
        this.device = device;
    }

    private void markReady() {
        // Setup succeeds only if a writable characteristic was found.
        connected = writeCharacteristic != null;
        ready.countDown();
    }

    @Override
    public synchronized void connect() throws IOException {
        if (adapter != null) adapter.cancelDiscovery();
        ready = new CountDownLatch(1);
        // autoConnect false asks for a direct connection; results arrive on callback, which ends
        // the wait below.
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        try {
            ready.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller; connected still decides the outcome.
            Thread.currentThread().interrupt();
        }
        if (!connected) {
            close();
            throw new IOException("No serial service on " + device.getAddress());
        }
    }

    @Override
    public synchronized void close() throws IOException {
        connected = false;
        // Ends any blocked or later read.
        received.add(CLOSED);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public InputStream getInputStream() {
        return input;
    }

    @Override
    public OutputStream getOutputStream() {
        return output;
    }
}
