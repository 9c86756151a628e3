/*
 * Drives the card SDK end to end under Robolectric, with CardService answering SOAP calls through
 * a local SoapServer and a BluPadDevice speaking the reader protocol over a loopback socket pair.
 * setUp clears the SDK's static singletons and seeds the service with a user, BIN-to-card-type
 * accounts, a funded account and two config files. It then points the SDK at the server. Most
 * tests follow the order the SDK needs: login, openSession, doAuth and doDeviceConfig, then a card
 * transaction, awaiting each jdeferred promise by idling the main looper. Assertions check both
 * the SDK's results and the state that CardService and the device recorded.
 */
package com.belrirex.sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belrirex.sdk.database.RealmDataHelper;
import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.datecs.connectivity.AbstractConnector;
import com.belrirex.sdk.datecs.manager.PinpadManager;
import com.belrirex.sdk.datecs.processor.PrintProcessor;
import com.belrirex.sdk.datecs.processor.messages.TransAcceptReturn;
import com.belrirex.sdk.edge.processors.AuthResponse;
import com.belrirex.sdk.helper.PersistentHelper;
import com.belrirex.sdk.helper.TransactionHelper;
import com.belrirex.sdk.helper.UserHelper;
import com.belrirex.sdk.printer.bluetoothStuff.PrinterManager;
import com.belrirex.sdk.soap.SoapSDKBase;
import com.belrirex.sdk.soap.calls.Login;
import com.datecs.sim.BluPadDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.jdeferred.Promise;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soapserver.CardService;
import soapserver.SoapServer;

/** The card SDK's jobs through EmergeSDK, against the SOAP back-end stand-in and a BluPad on a loopback socket. */
@RunWith(RobolectricTestRunner.class)
public class CardSdkTest {
    /**
     * The account funded in setUp; its first six digits match the 411111 BIN, and its last four
     * appear on the receipt as ****1111.
     */
    private static final String PAN = "4111111111111111";
    /**
     * Holds the server-side state the tests inspect after each call: sessions, registered devices,
     * transactions by id and account balances. JUnit builds a new test instance per test, so every
     * test gets a fresh one.
     */
    private final CardService service = new CardService();
    private SoapServer server;
    private Context ctx;
    private EmergeSDK sdk;
    private BluPadDevice device;
    /**
     * Server end of the loopback pair the reader runs on, kept so tearDown can close it.
     */
    private Socket deviceSocket;

    /** A reader reached over a loopback TCP socket. */
    static class SocketConnector implements AbstractConnector {
        final int port;
        /**
         * Null until connect, so connect must be called before close or either stream getter.
         */
        Socket socket;

        SocketConnector(int port) {
            this.port = port;
        }

        public void connect() throws IOException {
            // Returns once the listener's backlog has taken the connection, which lets the caller
            // connect before calling accept on the same thread.
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
        }

        public void close() throws IOException {
            socket.close();
        }

        public InputStream getInputStream() {
            try {
                return socket.getInputStream();
            } catch (IOException e) {
                // Wrapped unchecked because this getter declares no IOException, so a closed
                // socket surfaces as IllegalStateException.
                throw new IllegalStateException(e);
            }
        }

        public OutputStream getOutputStream() {
            try {
                return socket.getOutputStream();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clears the static singletons, the cached auth promise and the pinpad through reflection,
        // so nothing from an earlier test's login or session carries over; it must run before
        // getInstance below.
        for (Object[] f : new Object[][]{{EmergeSDK.class, "instance"}, {EmergeSDK.class, "authPromise"}, {Datecs.class, "instance"},
                {Shared.class, "instance"}, {PinpadManager.class, "pinpad"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Every test starts from the STANDBY reader state.
        Datecs.setState(Device.state.STANDBY);
        ctx = RuntimeEnvironment.getApplication();
        // User id 7 and merchant id 42, which loginStoresSessionUserAndBins reads back.
        service.addUser("owner@shop.example", "pass1", 7, 42);
        // A card number's BIN picks its card type, and the card type picks the account codes
        // offered; binLookupGivesTheCardTypesAccounts checks both mappings.
        service.bins.put("411111", "VISA_CREDIT");
        service.cardTypeAccounts.put("VISA_CREDIT", Arrays.asList("30"));
        service.bins.put("520000", "MC_DEBIT");
        service.cardTypeAccounts.put("MC_DEBIT", Arrays.asList("10", "20"));
        // PIN 1234 and a balance of 100000, in the same minor units as the sale amounts, so a sale
        // of 1250 leaves 98750.
        service.addAccount(PAN, "1234", 100000);
        // Version 2 config with two tag/value pairs; deviceConfigStoresAndLoadsNewerFiles expects
        // these pairs packed into the bytes the reader loads.
        service.addConfig("EMV_CONTACT_CONFIG", 2, new String[]{"9F1A", "0710"}, new String[]{"9F35", "22"});
        service.addConfig("EMV_CONTACT_CAPK", 2, new String[]{"9F22", "92"});
        // The server must be running before its base URL is stored as the SDK's endpoint.
        server = service.register(new SoapServer()).begin();
        PersistentHelper.setMSEndpoint(ctx, server.baseUrl());
        // The SOAP calls authenticate with the service's own API credentials, so these static
        // fields must match it before any call.
        SoapSDKBase.apiId = service.apiId;
        SoapSDKBase.apiPassword = service.apiPassword;
        // Runs only after the reflection reset, so getInstance builds a new SDK instead of
        // returning the previous test's.
        sdk = EmergeSDK.getInstance(ctx);
        sdk.setDeviceType(Device.types.BLUPAD);
    }

    @After
    public void tearDown() throws IOException {
        // Runs after every test, failed ones included; deviceSocket stays null in tests that never
        // open a session.
        server.stop();
        if (deviceSocket != null) {
            deviceSocket.close();
        }
    }

    /** Idles the main looper (AsyncTask results arrive there) until the promise settles; the value, or the rejection. */
    static Object await(Promise p) throws InterruptedException {
        // A one-element array lets the lambdas write out of their scope; done and fail both store
        // into it, so callers tell success from rejection by the value's type.
        final Object[] out = new Object[1];
        p.done(r -> out[0] = r).fail(r -> out[0] = r);
        // At most 3000 rounds of 10 ms, about 30 s; results posted to the main looper are only
        // delivered when it is idled.
        for (int i = 0; i < 3000 && p.isPending(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs callbacks posted just as the promise settled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("promise still pending", !p.isPending());
        return out[0];
    }

    private void login() throws Exception {
        assertTrue(await(sdk.login("owner@shop.example", "pass1", ctx)) instanceof Login.LoginResponse);
    }

    private void openSession() throws Exception {
        // Port 0 asks for any free port, and a backlog of 1 is enough for the single connection
        // accepted below.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        SocketConnector connector = new SocketConnector(listener.getLocalPort());
        // Connects before accept: the connection waits in the backlog, so this single thread never
        // blocks.
        connector.connect();
        deviceSocket = listener.accept();
        // Only one reader connects, so the listener is closed once it has accepted.
        listener.close();
        device = new BluPadDevice(deviceSocket.getInputStream(), deviceSocket.getOutputStream()).start();
        // The SDK gets the client end, and the device answers on the server end.
        sdk.doDeviceSelect(ctx, connector);
        assertEquals("success", await(sdk.openSession(ctx, Datecs.getInstance(ctx))));
    }

    private void authAndConfig(Transaction t) throws Exception {
        assertTrue(await(sdk.doAuth(ctx)) instanceof AuthResponse);
        assertEquals("Success", await(sdk.doDeviceConfig(ctx, t)));
    }

    private static Transaction sale(long amount) {
        // Both amount arguments get the same value; 1250 prints on the receipt as AMOUNT 12.50.
        return new Transaction(Transaction.Type.TYPE_CARD, amount, amount, "0710", new ArrayList<>());
    }

    @Test
    public void loginStoresSessionUserAndBins() throws Exception {
        Login.LoginResponse r = (Login.LoginResponse) await(sdk.login("owner@shop.example", "pass1", ctx));
        // The key stored locally must be the one session the service created.
        assertEquals(service.sessions.keySet().iterator().next(), PersistentHelper.getSessionKey(ctx));
        assertEquals("7", r.getUserId());
        assertEquals("owner@shop.example", UserHelper.getEmail(ctx));
        assertEquals(42L, (long) UserHelper.getMerchantId(ctx));

        // A wrong password still settles as a LoginResponse, and the refusal is carried in
        // responseCode 0201.
        Object refused = await(sdk.login("owner@shop.example", "wrong", ctx));
        assertEquals("0201", ((Login.LoginResponse) refused).responseCode);
    }

    @Test
    public void loginKeepsAMerchantIdPastTheIntRange() throws Exception {
        // 3000000000 exceeds the int maximum of 2147483647, so it survives only if kept as a long
        // all the way through.
        service.addUser("big@shop.example", "pass2", 8, 3000000000L);
        assertTrue(await(sdk.login("big@shop.example", "pass2", ctx)) instanceof Login.LoginResponse);
        assertEquals(3000000000L, (long) UserHelper.getMerchantId(ctx));
    }

    @Test
    public void loginFailsWhenUserDetailsAreRefused() throws Exception {
        // Overrides only getUserDetails: the outer envelope reports success while the inner
        // response carries 0209, and login must reject on the inner code.
        server.on("getUserDetails", (r, p) -> SoapServer.obj("response", SoapServer.obj("responseCode", "0209", "responseDesc", "Session timed out"),
                "responseCode", "-1", "responseDesc", "Success"));
        Object refused = await(sdk.login("owner@shop.example", "pass1", ctx));
        assertEquals("Get User Details Failed", refused.toString());
    }

    @Test
    public void binLookupGivesTheCardTypesAccounts() throws Exception {
        login();
        // Only the first six digits are matched, so 4111119 and 52000012 hit 411111 and 520000;
        // the unknown 999999 falls back to account 00.
        assertEquals(Arrays.asList("30"), TransactionHelper.AccountSelection("4111119", "16"));
        assertEquals(Arrays.asList("10", "20"), TransactionHelper.AccountSelection("52000012", "16"));
        assertEquals(Arrays.asList("00"), TransactionHelper.AccountSelection("999999", "16"));
    }

    @Test
    public void openSessionIdentifiesTheReader() throws Exception {
        openSession();
        assertTrue(sdk.isSessionOpen(ctx));
        // The identity the device reports sets the static sub-type and the serial that the later
        // doAuth registers with the service.
        assertEquals(Device.subTypes.BLUPAD50, Datecs.deviceSubType);
        assertEquals("BP50-0001", Datecs.getInstance(ctx).getDevInfo().getDeviceSerialNumber());
    }

    @Test
    public void deviceAuthRegistersTheReaderAndGetsConfigVersions() throws Exception {
        login();
        openSession();
        AuthResponse auth = (AuthResponse) await(sdk.doAuth(ctx));
        assertEquals(Device.DeviceResponse.SUCCESS, auth.responseCode);
        assertEquals(Arrays.asList("BP50-0001"), service.devices);
        assertEquals("EMV_CONTACT_CONFIG version: 2", auth.configVersionList.get(0).toString());

        // Clearing the service's sessions expires the login, so a second doAuth called straight on
        // Datecs must report FAIL_SESSION_TIMEOUT.
        service.sessions.clear();
        AuthResponse expired = (AuthResponse) await(Datecs.getInstance(ctx).doAuth());
        assertEquals(Device.DeviceResponse.FAIL_SESSION_TIMEOUT, expired.responseCode);
    }

    @Test
    public void deviceConfigStoresAndLoadsNewerFiles() throws Exception {
        login();
        openSession();
        authAndConfig(sale(100));
        // Both version 2 files are stored locally and both are sent to the reader.
        assertEquals(2, RealmDataHelper.retrieveDeviceConfigs(ctx).size());
        assertEquals(2, device.loaded.size());
        // The expected bytes are each tag from setUp's config, then its value's length in bytes,
        // then the value: 9F1A 02 0710, then 9F35 01 22.
        assertEquals("9F1A0207109F350122", TransactionHelper.convertToHex(device.loaded.get(0)).toUpperCase());
    }

    /** A sale of 1250 with an online PIN, from the login to the SDK's answer. */
    private TransAcceptReturn onlinePinSale() throws Exception {
        login();
        openSession();
        Transaction t = sale(1250);
        authAndConfig(t);
        // Makes the card ask for an online PIN, so the PIN goes to the service with the
        // authorisation.
        device.card.cvm = BluPadDevice.CVM_ONLINE_PIN;
        return (TransAcceptReturn) await(sdk.doCardTransaction(ctx, t, "", "", "2.34.4", false));
    }

    @Test
    public void cardPurchaseIsApprovedOnlineAndConfirmed() throws Exception {
        TransAcceptReturn r = onlinePinSale();
        assertEquals(TransAcceptReturn.ProgressResultType.EMV2_RESULT_APPROVED, r.progressResultType);
        // The service numbers its first transaction 1000, and the receipt test prints the same id.
        CardService.Tran tran = service.trans.get(1000L);
        assertEquals("00", tran.authResponseCode);
        assertTrue(tran.confirmed);
        // Approval and confirmation debit the account: 100000 - 1250 = 98750.
        assertEquals(100000 - 1250, service.accounts.get(PAN).balance);
    }

    @Test
    public void cardPurchaseWithWrongPinIsDeclined() throws Exception {
        login();
        openSession();
        Transaction t = sale(1250);
        authAndConfig(t);
        device.card.cvm = BluPadDevice.CVM_ONLINE_PIN;
        // Differs from the account's PIN 1234, so the service answers 55 and the balance stays at
        // 100000.
        device.card.pin = "9999";
        TransAcceptReturn r = (TransAcceptReturn) await(sdk.doCardTransaction(ctx, t, "", "", "2.34.4", false));
        assertEquals(TransAcceptReturn.ProgressResultType.EMV2_RESULT_DECLINED, r.progressResultType);
        assertEquals("55", service.trans.get(1000L).authResponseCode);
        assertEquals(100000, service.accounts.get(PAN).balance);
    }

    @Test
    public void cancelBeforeTheCardIsReadAbortsTheTransaction() throws Exception {
        login();
        openSession();
        Transaction t = sale(1250);
        authAndConfig(t);
        // With no card presented the reader keeps waiting, so the cancel below reaches it before
        // any card is read.
        device.card = null;
        Promise p = sdk.doCardTransaction(ctx, t, "", "", "2.34.4", false);
        // Cancelled before awaiting, while the transaction promise is still pending.
        assertTrue(sdk.doCardTransactionCancel(ctx));
        TransAcceptReturn r = (TransAcceptReturn) await(p);
        assertEquals(TransAcceptReturn.ProgressResultType.EMV2_RESULT_ABORTED, r.progressResultType);
        assertEquals(TransAcceptReturn.ProgressResultReason.EMV2_RESULT_REASON_USER_CANCEL, r.progressResultReason);
    }

    @Test
    public void cancelBeforeTheCardIsReadAbortsARefund() throws Exception {
        login();
        openSession();
        Transaction refund = new Transaction(Transaction.Type.TYPE_REFUND, 1250L, 1250L, "0710", new ArrayList<>(), true);
        authAndConfig(refund);
        device.card = null;
        Promise p = sdk.doCardTransaction(ctx, refund, "", "", "2.34.4", false);
        assertTrue(sdk.doCardTransactionCancel(ctx));
        assertEquals(TransAcceptReturn.ProgressResultType.EMV2_RESULT_ABORTED, ((TransAcceptReturn) await(p)).progressResultType);
    }

    @Test
    public void purchaseDeclinedAtConfirmIsNotApproved() throws Exception {
        // Authorisation succeeds, but confirmCardPurchase is answered with 0401 and auth code 05,
        // so the sale must end as UNKNOWN rather than APPROVED.
        server.on("confirmCardPurchase", (r, p) -> SoapServer.obj("response", SoapServer.obj("responseCode", "0401", "responseDesc", "Declined",
                "authResponseCode", "05"), "responseCode", "-1", "responseDesc", "Success"));
        TransAcceptReturn r = onlinePinSale();
        assertEquals(TransAcceptReturn.ProgressResultType.EMV2_RESULT_UNKNOWN, r.progressResultType);
    }

    @Test
    public void receiptOfAnApprovedPurchaseIsPrintedOnABluPad5000() throws Exception {
        login();
        openSession();
        // The new firmware name only takes effect once the session is opened again and the
        // device's identity is re-read; deviceSupportsPrint then reports true.
        device.firmwareName = "FW BLUPAD 5000";
        assertEquals("success", await(sdk.openSession(ctx, Datecs.getInstance(ctx))));
        Transaction t = sale(1250);
        authAndConfig(t);
        await(sdk.doCardTransaction(ctx, t, "", "", "2.34.4", false));
        assertTrue(sdk.deviceSupportsPrint(ctx));
        assertEquals("success", await(sdk.printReceipt(PrintProcessor.RECEIPT_TYPE_CUSTOMER, Long.parseLong(t.tranId), t.getTranShortStr(), ctx)));
        // Amount 1250 prints as 12.50 and the card as its last four digits, while transaction id
        // 1000 appears both as is and zero-padded to six digits as the auth code.
        assertEquals("CUSTOMER COPY\nPURCHASE\nAMOUNT 12.50\nCARD ****1111\nAPPROVED\nAUTH 001000\nTRAN 1000", device.printed.get(0));
    }

    @Test
    public void receiptWithoutAPairedPrinterIsNotReportedPrinted() throws Exception {
        // Only the receipt body is served and no printer is paired, so printing must settle with
        // an IOException rather than report success.
        server.on("requestPosifyReceipt", (r, p) -> SoapServer.obj("response", SoapServer.obj("customerReceiptBody", "CUSTOMER COPY"),
                "responseCode", "-1", "responseDesc", "Success"));
        Object r = await(PrinterManager.getInstance(ctx).printReceipt(Device.printerTypes.DPP350, 1, 1000L, "CDP", ctx));
        assertTrue(String.valueOf(r), r instanceof IOException);
    }

    @Test
    public void refundOfAnApprovedPurchase() throws Exception {
        login();
        openSession();
        Transaction t = sale(1250);
        authAndConfig(t);
        await(sdk.doCardTransaction(ctx, t, "", "", "2.34.4", false));
        Transaction refund = new Transaction(Transaction.Type.TYPE_REFUND, 1250L, 1250L, "0710", new ArrayList<>(), true);
        // The refund carries the purchase's id, which ties it to the approved sale.
        refund.tranId = t.tranId;
        authAndConfig(refund);
        TransAcceptReturn r = (TransAcceptReturn) await(sdk.doCardTransaction(ctx, refund, "", "", "2.34.4", false));
        assertEquals(TransAcceptReturn.ProgressResultType.EMV2_RESULT_REFUND, r.progressResultType);
        // The refund restores the balance: 98750 + 1250 = 100000.
        assertEquals(100000, service.accounts.get(PAN).balance);
    }
}
