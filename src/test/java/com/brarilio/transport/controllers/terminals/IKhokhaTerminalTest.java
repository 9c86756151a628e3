/*
 * Runs Robolectric tests for the tested deviceClass by sending payTerminalAuth, makePayment,
 * revertPayment and cancelPayment calls through TerminalPage for one Bluetooth reader, then checks
 * the page's answers against the records of a CardService served by a SoapServer the test starts.
 * Setup clears the static singletons and seeds the service with a user, a BIN, an account and a
 * config. It then points the SDK's endpoint and credentials at the service and keeps the shadow of
 * the reader's SPP socket. Each test either marks the reader bonded or drives pairing through
 * bond-state broadcasts. It attaches a BluPadDevice to the socket's streams when a payment needs a
 * card.
 */
package com.brarilio.transport.controllers.terminals;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.belrirex.sdk.datecs.manager.PinpadManager;
import com.belrirex.sdk.entry.Datecs;
import com.belrirex.sdk.entry.Device;
import com.belrirex.sdk.entry.EmergeSDK;
import com.belrirex.sdk.entry.Shared;
import com.belrirex.sdk.helper.PersistentHelper;
import com.belrirex.sdk.soap.SoapSDKBase;
import com.brarilio.transport.controllers.terminals.IKhokhaController;
import com.datecs.sim.BluPadDevice;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.brarilio.MainApplication;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import soapserver.CardService;
import soapserver.SoapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** deviceClass "iKhokha": the card SDK jobs through the page's driver, to the SOAP back-end stand-in and a BluPad on the bonded reader's socket. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class)
public class IKhokhaTerminalTest {
    /**
     * The remote device address, also sent as the 'id' of every call, so the controller looks up
     * this same reader.
     */
    private static final String MAC = "00:11:22:33:44:66";
    /**
     * A fragment spliced inside JSON text built with single quotes, which TerminalPage.json turns
     * into double quotes; when a test appends its own 'password', the later key replaces this one
     * as the object is parsed into its map, which is how the refused logins are made.
     */
    private static final String USER = "'login':'owner@shop.example','password':'pass1'";
    /**
     * JUnit builds a new test instance for each test method, so every test gets a CardService with
     * only the data seeded in start.
     */
    private final CardService service = new CardService();
    private SoapServer server;
    private TerminalPage page;
    private BluetoothDevice reader;
    private ShadowBluetoothSocket socket;
    /**
     * Set only by the tests that need a card on the reader; the others leave the socket without a
     * device behind it.
     */
    private BluPadDevice pad;

    @Before
    public void start() throws Exception {
        // the SDK and controller keep their state in singletons; each test starts from none
        for (Object[] f : new Object[][]{{EmergeSDK.class, "instance"}, {EmergeSDK.class, "authPromise"}, {Datecs.class, "instance"},
                {Shared.class, "instance"}, {PinpadManager.class, "pinpad"}, {IKhokhaController.class, "instance"}}) {
            // Each pair names a class and one of its static fields; a misspelt name throws
            // NoSuchFieldException and fails the setup.
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            // The null receiver works because the fields are static.
            field.set(null, null);
        }
        Datecs.setState(Device.state.STANDBY);
        Application app = RuntimeEnvironment.getApplication();
        // On this SDK level the controller's Bluetooth calls need BLUETOOTH_CONNECT, which
        // Robolectric does not grant by default.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        service.addUser("owner@shop.example", "pass1", 7, 42);
        service.bins.put("411111", "VISA_CREDIT");
        // Cards whose BIN maps to VISA_CREDIT are offered account type "30".
        service.cardTypeAccounts.put("VISA_CREDIT", Arrays.asList("30"));
        service.addAccount("4111111111111111", "1234", 100000);
        service.addConfig("EMV_CONTACT_CONFIG", 2, new String[]{"9F1A", "0710"});
        // The server has to be running here, because its baseUrl is read on the next line.
        server = service.register(new SoapServer()).begin();
        PersistentHelper.setMSEndpoint(app, server.baseUrl());
        SoapSDKBase.apiId = service.apiId;
        SoapSDKBase.apiPassword = service.apiPassword;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        reader = adapter.getRemoteDevice(MAC);
        shadowOf(reader).setName("PP123456");
        shadowOf(reader).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // The shadow of the socket for the SDK's SPP UUID is kept so the test can reach the
        // reader's side of its streams.
        socket = shadowOf(reader.createRfcommSocketToServiceRecord(
                com.belrirex.sdk.datecs.connectivity.BluetoothSppConnector.SPP_UUID));
        // The page opens last, after the endpoint, the credentials and the Bluetooth state are in
        // place.
        page = TerminalPage.open();
    }

    @After
    public void stop() throws Exception {
        // Closing the feeder ends the stream the app reads from the socket, so no read is left
        // blocked after the test.
        socket.getInputStreamFeeder().close();
        server.stop();
    }

    private void bond() {
        // A bonded reader that is the adapter's only bonded device lets the controller find it
        // without asking to pair.
        shadowOf(reader).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(reader));
    }

    /** Waits until the controller, having asked the platform to pair, listens for the bond's outcome. */
    private void awaitPairing() throws InterruptedException {
        Intent bondChanged = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Polls up to 500 times at 20 ms, idling the main looper so a posted registration can run.
        // On timeout it returns quietly, and the test then fails at its await.
        for (int i = 0; i < 500 && !shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(bondChanged); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private JSONObject call(String action, String hash, String more) throws InterruptedException {
        // more must begin with a comma, because it is appended after USER inside the same object.
        page.call(action, hash, TerminalPage.json("{'deviceClass':'iKhokha','id':'" + MAC + "'," + USER + more + "}"));
        JSONObject answer = page.await(hash);
        assertNotNull(action + " got no answer", answer);
        return answer;
    }

    @Test
    public void pairingThenLogin() throws Exception {
        // The reader is not bonded yet, so the call leads to pairing instead of login.
        page.call("payTerminalAuth", "a1", TerminalPage.json("{'deviceClass':'iKhokha','id':'" + MAC + "'," + USER + "}"));
        // A broadcast sent before the controller's receiver is registered would be missed, so the
        // test waits for the receiver first.
        awaitPairing();
        // The adapter already lists the reader as bonded when the receiver handles the BOND_BONDED
        // broadcast.
        bond();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, reader).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        JSONObject answer = page.await("a1");
        assertNotNull(answer);
        assertEquals(true, answer.get("success"));
        // Exactly one session on the service shows that the login ran once after the pairing.
        assertEquals(1, service.sessions.size());
    }

    @Test
    public void refusedLoginAndFailedPairing() throws Exception {
        bond();
        assertEquals(false, call("payTerminalAuth", "a2", ",'password':'wrong'").get("success"));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        // The data carries no login fields. The BOND_NONE broadcast that follows fails the
        // pairing, and the answer's error_text is the controller's text, spelt with a backtick.
        page.call("payTerminalAuth", "a3", TerminalPage.json("{'deviceClass':'iKhokha','id':'" + MAC + "'}"));
        awaitPairing();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, reader).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        assertEquals("Can`t pair", page.await("a3").get("error_text"));
    }

    @Test
    public void paymentWithReceiptsThenRefund() throws Exception {
        bond();
        // The device reads the app's writes from the socket's output sink and answers through the
        // input feeder.
        pad = new BluPadDevice(socket.getOutputStreamSink(), socket.getInputStreamFeeder()).start();
        JSONObject paid = call("makePayment", "p1", ",'sum':'12.50'");
        assertEquals(paid.toJSONString(), true, paid.get("success"));
        String transId = (String) paid.get("transId");
        CardService.Tran tran = service.trans.get(Long.parseLong(transId));
        // The sum sent as '12.50' is stored in minor units: 12.50 × 100 = 1250.
        assertEquals(1250, tran.amount);
        assertTrue(tran.confirmed);
        assertTrue(((JSONObject) paid.get("customerReceipt")).get("text").toString().startsWith("CUSTOMER COPY\nPURCHASE\nAMOUNT 12.50"));
        // Interim answers flagged processing arrive under the same hash before the final one.
        assertTrue(page.answers("p1").stream().anyMatch(a -> Boolean.TRUE.equals(a.get("processing"))));

        // Asks to refund 2.00 of the 12.50 payment, naming it by its transId.
        JSONObject refunded = call("revertPayment", "r1", ",'sum':'2.00','transId':'" + transId + "'");
        assertEquals(refunded.toJSONString(), true, refunded.get("success"));
        assertTrue(((JSONObject) refunded.get("merchantReceipt")).get("text").toString().startsWith("MERCHANT COPY\nREFUND\nAMOUNT 2.00"));
    }

    @Test
    public void declinedPaymentAndCancel() throws Exception {
        bond();
        pad = new BluPadDevice(socket.getOutputStreamSink(), socket.getInputStreamFeeder()).start();
        pad.card.cvm = BluPadDevice.CVM_ONLINE_PIN;
        // The card asks for an online PIN, and its PIN of 9999 differs from the PIN seeded for the
        // account.
        pad.card.pin = "9999";
        JSONObject declined = call("makePayment", "p2", ",'sum':'5'");
        // json-simple parses whole numbers as Long, hence 1L.
        assertEquals(1L, declined.get("error_code"));
        assertEquals(false, declined.get("success"));

        // With no card, the device waits, so the payment stays open long enough to be cancelled.
        pad.card = null;
        page.call("makePayment", "p3", TerminalPage.json("{'deviceClass':'iKhokha','id':'" + MAC + "'," + USER + ",'sum':'5'}"));
        // the device waits for the card: its one notice may come before the controller listens for the SDK's progress
        long end = System.currentTimeMillis() + 20_000;
        // Waits up to 20 seconds for the device to reach the card wait, idling the main looper
        // between checks.
        while (!pad.awaitingCard) {
            assertTrue("the device got no transaction", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        page.call("cancelPayment", "c1", TerminalPage.json("{'deviceClass':'iKhokha','id':'" + MAC + "'}"));
        // the controller answers on the latest call's callback, so the page reads the aborted payment on the cancel's
        JSONObject cancelled = page.await("c1");
        // The error_text joins its parts with newlines, and the second part is empty.
        assertEquals("ABORTED\n\nCancelled By User", cancelled.get("error_text"));
    }

    @Test
    public void refusedLoginBeforeAPaymentIsAnswered() throws Exception {
        bond();
        // The wrong password fails the payment at login, before any card is read.
        assertEquals(false, call("makePayment", "p4", ",'password':'wrong','sum':'5'").get("success"));
        // With the adapter off, the payment is answered with success false.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(false, call("makePayment", "p5", ",'sum':'5'").get("success"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth is back on, but no device is bonded, and the payment is still answered with
        // success false.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        assertEquals(false, call("makePayment", "p6", ",'sum':'5'").get("success"));
    }
}
