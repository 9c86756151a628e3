/*
 * Tests the tested deviceClass through TerminalPage, with an MposServer that holds one session and
 * one terminal id, and a BluPadDevice behind the reader's Bluetooth SPP socket. Before every job
 * after the first, reader() builds a fresh socket and device, because the app closes the socket
 * when a job ends. Every call passes the session token inside 'device', and the test reads
 * approvals and refunds from the server's approved map.
 */
package com.brarilio.transport.controllers.terminals;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.datecs.sim.BluPadDevice;

import example.posservice.MposServer;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.brarilio.MainApplication;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import ua.tallerex.dio.minipos.PreferenceProvider;
import ua.tallerex.dio.minipos.connectivity.BluetoothSppConnector;
import ua.tallerex.dio.minipos.pinpad.PinpadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** deviceClass "miniPos": the DIO mPOS jobs over the BluPad stand-in on a Bluetooth socket and the mPOS server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class MiniPosTerminalTest {
    private static final String MAC = "00:11:22:33:44:55";
    private TerminalPage page;
    private MposServer server;
    private ShadowBluetoothSocket socket;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        server = new MposServer();
        // Only the token "session=abc" is known to the server; another test sends an expired one.
        server.sessions.add("session=abc");
        server.terminals.add("BP50-0001");
        // The app's service URL is pointed at this server before the page opens.
        PreferenceProvider.setServiceUrl(app, server.getUrl());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        reader();
        page = TerminalPage.open();
    }

    /** A BluPad on the socket of the next connection: the app closes the reader's socket after each job. */
    private void reader() throws Exception {
        // Ends the previous socket's stream before a new socket replaces it.
        if (socket != null) socket.getInputStreamFeeder().close();
        // Clears the shadow's static Bluetooth state, so the next socket for this address is a new
        // one with its own streams.
        ShadowBluetoothDevice.reset();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        socket = shadowOf(device.createRfcommSocketToServiceRecord(BluetoothSppConnector.SPP_UUID));
        new BluPadDevice(socket.getOutputStreamSink(), socket.getInputStreamFeeder()).start();
    }

    @After
    public void stop() throws Exception {
        socket.getInputStreamFeeder().close();
        // Releases the pinpad singleton, so the next test does not inherit its connection.
        PinpadManager.instance.release();
        server.stop();
    }

    private JSONObject call(String action, String hash, String token, String more) throws InterruptedException {
        return call(action, hash, MAC, token, more);
    }

    private JSONObject call(String action, String hash, String id, String token, String more) throws InterruptedException {
        // The token travels inside the 'device' object, not at the top level of the data.
        page.call(action, hash, TerminalPage.json("{'deviceClass':'miniPos','id':'" + id + "','device':{'token':'" + token + "'}" + more + "}"));
        JSONObject answer = page.await(hash);
        assertNotNull(action + " got no answer", answer);
        return answer;
    }

    @Test
    public void authPaymentRefundAndCancel() throws Exception {
        assertEquals(true, call("payTerminalAuth", "a1", "session=abc", "").get("success"));

        JSONObject paid = call("makePayment", "p1", "session=abc", ",'sum':12.5");
        assertEquals(paid.toJSONString(), true, paid.get("success"));
        // The answer carries the card number masked: the first six and last four digits, with
        // asterisks between.
        assertEquals("411111******1111", paid.get("pan"));
        assertEquals(12.5, ((Number) paid.get("amount")).doubleValue(), 0);
        assertTrue(page.answers("p1").stream().anyMatch(a -> Boolean.TRUE.equals(a.get("processing"))));
        String transId = (String) paid.get("transId");
        // The server records the approval in minor units: 12.5 × 100 = 1250.
        assertEquals(Long.valueOf(1250), server.approved.get(transId));

        // A fresh reader before each refund, because the payment's job closed the socket.
        reader();
        assertEquals(true, call("revertPayment", "r1", "session=abc", ",'transId':'" + transId + "'").get("success"));
        // The refund covers the whole payment and is recorded as the negative amount, -1250.
        assertEquals(Long.valueOf(-1250), server.approved.get(transId));
        reader();
        JSONObject again = call("revertPayment", "r2", "session=abc", ",'transId':'" + transId + "'");
        // A second refund of the same transId is rejected.
        assertEquals(false, again.get("success"));
        assertEquals("Transaction not found", again.get("error_text"));

        // Cancel with no job running still answers cancel true.
        assertEquals(true, call("cancelPayment", "c1", "session=abc", "").get("cancel"));
    }

    @Test
    public void expiredSessionIsUnauthorised() throws Exception {
        // the app keeps each id's driver for the process, so this test's page uses an id of its own
        JSONObject answer = call("makePayment", "p2", "00:11:22:33:44:56", "session=expired", ",'sum':3");
        assertEquals(false, answer.get("success"));
        // The expired session is answered with error code 4, read as a Long.
        assertEquals(4L, answer.get("error_code"));
    }
}
