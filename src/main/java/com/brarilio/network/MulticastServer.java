/*
 * Listens for multicast datagrams on UDP port 8841 and passes each one on as a JSON Android
 * broadcast. onStartCommand starts a background thread that opens the socket, then loops receive
 * and convertDatagram while isRepeatReading is true, and closes the socket when the loop ends.
 * Each datagram carries a length byte at index 1, followed by key:value pairs separated by #. The
 * pairs are turned into a map and serialised with Gson before being handed to the listener.
 */
package com.brarilio.network;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brarilio.helpers.HostSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class MulticastServer extends IntentService {

    private final String TAG = getClass().getSimpleName();
    private final String ERROR_SOCKET_CREATED = "Can't create socket connection";
    private final String ERROR_INET = "Can't connect to host";
    private final String ERROR_DISCONNECT = "Error while disconnect from group";
    private final String ERROR_DATAGRAM = "Can't register datagram receiver";

    private final int LEN = 1;
    private final String DELIM = "#";
    private final String IP = "224.0.0.1";
    private final int PORT = 8841;

    private MulticastSocket mSocket = null;
    /**
     * Set only after the socket is created; cleared when a receive fails or closeConnection runs,
     * which ends the read loop.
     */
    private boolean isRepeatReading = false;

    /**
     * Receivers must filter on the ON_MESSAGE action and read the JSON text from the fasp_data
     * extra.
     */
    private MessageListener mListener = (message) -> {
        Intent intent = new Intent("com.brarilio.android.ON_MESSAGE");
        intent.putExtra("fasp_data", message);
        sendBroadcast(intent);
    };
    private Gson mGson = new Gson();

    public MulticastServer() {
        super("FASP FASP FASP");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");

        // The superclass method is not called, so intents are not queued to onHandleIntent; all
        // the work happens on this thread.
        Thread t = new Thread(() -> {
            createConnection();

            // If createConnection failed, the flag stays false, the loop is skipped and
            // closeConnection runs at once.
            while (isRepeatReading) {
                byte[] data = receive();
                convertDatagram(data);
            }
            closeConnection();
        });

        t.start();

        // The value 1 is Service.START_STICKY, which asks the system to restart the service if it
        // is killed.
        return 1;
    }

    private void createConnection() {
        try {
            mSocket = new MulticastSocket(PORT);
            String group = HostSettings.multicastGroup(IP);
            // When HostSettings.multicastGroup returns null, no group is joined, but reading still
            // starts on the bound port.
            if (group != null) mSocket.joinGroup(Inet4Address.getByName(group));
            isRepeatReading = true;
            Log.v(TAG, "Connection created");
        } catch (UnknownHostException e) {
            Log.e(TAG, ERROR_INET);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, ERROR_SOCKET_CREATED);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private byte[] receive() {
        // Datagrams longer than 1024 bytes are truncated. The whole buffer is returned rather than
        // only the received length, so convertDatagram relies on the embedded length byte.
        byte[] data = new byte[1024];
        DatagramPacket packet = new DatagramPacket(data, data.length);

        try {
            Log.e(TAG, "Receiving...");
            mSocket.receive(packet);
        } catch (IOException e) {
            Log.e(TAG, ERROR_DATAGRAM);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // A failed receive, including one caused by the socket being closed, stops the loop
            // and returns null, which convertDatagram ignores.
            isRepeatReading = false;
            return null;
        }

        return data;
    }

    public void closeConnection() {
        if (mSocket == null) return;

        // Clearing the flag first lets the reader loop exit after its current receive returns.
        isRepeatReading = false;

        try {
            String group = HostSettings.multicastGroup(IP);
            if (group != null) mSocket.leaveGroup(Inet4Address.getByName(group));
            mSocket.disconnect();
            Log.v(TAG, "Connection closed");
        } catch (IOException e) {
            Log.e(TAG, ERROR_DISCONNECT);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            // The socket is closed even if leaving the group or disconnecting fails.
            mSocket.close();
        }
    }

    private void convertDatagram(byte[] datagram) {
        if (datagram == null) return;
        // Index 1 holds the payload length as an unsigned byte from 0 to 255, and the payload
        // starts at index 2; byte 0 is not read. If byte 1 is 7, bytes 2 to 8 are copied. At most
        // 257 bytes are touched, which fits the 1024-byte buffer.
        int dataLength = Byte.toUnsignedInt(datagram[LEN]);
        if (dataLength <= 0) return;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(dataLength);
        outputStream.write(datagram, LEN + 1, dataLength);
        // Decoded with the platform default charset.
        String ret = outputStream.toString();
        if (ret.length() == 0) return;
        Map map = parseData(ret);
        if (map != null) {
            String data = mGson.toJson(map);
            mListener.onMessageReceived(data);
        }
    }

    private Map parseData(String responseData) {
        Map<String, String> resultMap = new HashMap<>();
        // For example, a:1#b:2 gives {a=1, b=2}. If any part has no colon or more than one, such
        // as a:1:2, the whole message is dropped. A repeated key keeps its last value.
        String[] parts = responseData.split(DELIM);
        for (String part : parts) {
            String[] keyValue = part.split(":");
            if (keyValue.length != 2) return null;
            resultMap.put(keyValue[0], keyValue[1]);
        }

        return resultMap;
    }

    public interface MessageListener {
        void onMessageReceived(String data);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
