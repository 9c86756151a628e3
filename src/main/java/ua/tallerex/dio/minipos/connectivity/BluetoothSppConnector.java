/*
 * Connects to a device's serial port profile over an RFCOMM socket and exposes the socket's own
 * streams. connect opens a fresh socket and keeps it only when the connection succeeds; close
 * drops it so connect can run again.
 */
package ua.tallerex.dio.minipos.connectivity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/** Classic Bluetooth serial port (RFCOMM, SPP) connection. */
@SuppressLint("MissingPermission")
public class BluetoothSppConnector extends AbstractConnector {
    /**
     * The Serial Port Profile UUID that the socket looks up in the device's service records.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected final BluetoothAdapter adapter;
    protected final BluetoothDevice device;
    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;

    public BluetoothSppConnector(Context context, BluetoothAdapter adapter, BluetoothDevice device) {
        super(context);
        this.adapter = adapter;
        this.device = device;
    }

    @Override
    public synchronized void connect() throws IOException {
        // A second connect without close is refused, so the first socket is not leaked.
        if (socket != null) throw new IOException("Already connected");
        if (adapter != null) adapter.cancelDiscovery();
        BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            newSocket.connect();
        } catch (IOException e) {
            // A failed socket is closed and its error rethrown; the fields stay unchanged.
            try {
                newSocket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        socket = newSocket;
        input = newSocket.getInputStream();
        output = newSocket.getOutputStream();
    }

    @Override
    public synchronized void close() throws IOException {
        BluetoothSocket closing = socket;
        // Cleared before closing, so a later connect is allowed even if close throws.
        socket = null;
        if (closing != null) closing.close();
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
