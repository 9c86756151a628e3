package ua.tallerex.dio.minipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.datecs.sim.BluPadDevice;
import com.datecs.sim.PrinterDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import example.posservice.MposServer;
import ua.tallerex.dio.minipos.connectivity.BluetoothSppConnector;
import ua.tallerex.dio.minipos.db.MiniPosDatabase;
import ua.tallerex.dio.minipos.db.UpdateVersion;
import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosPrinterListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosServiceErrorListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosTransactionListener;
import ua.tallerex.dio.minipos.interfaces.MiniPosUpdateListener;
import ua.tallerex.dio.minipos.models.Transaction;
import ua.tallerex.dio.minipos.pinpad.PinpadManager;
import ua.tallerex.dio.minipos.printer.PrinterManager;

/** MiniPosManager's jobs against the BluPad/printer device stand-ins and the mPOS server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniPosManagerTest {
    /**
     * The only token setUp adds to the server's sessions; tests that build with another token, or
     * that clear the sessions, get unauthorized.
     */
    private static final String SESSION = "session=abc";
    /**
     * Registered with the server as a known terminal; a successful pinpad connection is recognised
     * by the event "connected BP50-0001".
     */
    private static final String SN = "BP50-0001";

    private Application app;
    private MposServer server;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private ShadowBluetoothSocket socket;
    private MiniPosManager manager;
    private final Recorder rec = new Recorder();

    /** Records every callback as a line of text. */
    static class Recorder implements MiniPosConnectionListener, MiniPosUpdateListener, MiniPosServiceErrorListener,
            MiniPosTransactionListener, MiniPosReverseListener, MiniPosPrinterListener {
        /**
         * Synchronized, because callbacks add lines on other threads while await reads the list
         * from the test thread.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile, so pay's polling loop on the test thread sees the transaction set by
         * onTransactionFinish on another thread.
         */
        volatile Transaction transaction;

        boolean has(String e) { return events.contains(e); }

        public void onDeviceRelease() { events.add("release"); }
        public void onBluetoothRequest() { events.add("bluetooth"); }
        public void onConnectionFailed() { events.add("failed"); }
        public void onConnectionSuccess(String sn) { events.add("connected " + sn); }
        public void onLowCharge(String m) { events.add("low " + m); }
        public void onStartDownloadUpdates() { events.add("download"); }
        public void onDownloadUpdateProgress(int p) { events.add("download " + p); }
        public void onStartLoadUpdates() { events.add("load"); }
        public void onLoadUpdatesProgress(String m) { events.add("load " + m); }
        public void onSuccessLoadUpdates() { events.add("updated"); }
        public void onErrorLoadUpdates() { events.add("update error"); }
        public void onUnauthorized() { events.add("unauthorized"); }
        public void onError(String m) { events.add("error " + m); }
        public void onExeption(String m) { events.add("exception " + m); }
        public void onTransactionFinish(Transaction t) { transaction = t; events.add("finish"); }
        public void onUpdateUserInterface(String m) { events.add("ui " + m); }
        public void onSuccess() { events.add("reversed"); }
        public void onFailure(String r) { events.add("reverse failed " + r); }
        public void onPrintStart() { events.add("print start"); }
        public void onPrintFinish() { events.add("print finish"); }
        public void onPrintStateChanged(String s) { events.add("printer " + s); }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants the runtime Bluetooth permission, which the manager's connect path checks.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        server = new MposServer();
        server.sessions.add(SESSION);
        server.terminals.add(SN);
        PreferenceProvider.setServiceUrl(app, server.getUrl());
        // Clears rows such as update versions inserted by earlier tests, since the database
        // instance is shared.
        MiniPosDatabase.getDatabase(app).clearAllTables();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothSocket s = device.createRfcommSocketToServiceRecord(BluetoothSppConnector.SPP_UUID);
        socket = shadowOf(s);
    }

    @After
    public void tearDown() throws IOException {
        // a real Bluetooth socket ends the reads when it closes; the shadow's pipe needs closing
        socket.getInputStreamFeeder().close();
        if (manager != null) {
            manager.pinpadUnsubscribe();
            manager.dispose();
        }
        // PinpadManager and PrinterManager are static singletons and would otherwise stay bound to
        // this test's socket.
        PinpadManager.instance.release();
        PrinterManager.instance.release();
        // Sticky events stay on the default EventBus between tests, so one test's events could
        // otherwise reach the next test's manager.
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    private BluPadDevice pinpad() {
        return new BluPadDevice(socket.getOutputStreamSink(), socket.getInputStreamFeeder()).start();
    }

    private void build(String token) {
        // build sets up the singleton that getInstance then returns; the token is the session the
        // server checks.
        MiniPosManager.builder(app, token).build();
        manager = MiniPosManager.getInstance();
        manager.setServiceErrorListener(rec);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Fails with the recorded events once 20 seconds pass, so a stuck job shows how far it
            // got.
            assertTrue("timed out; events " + rec.events, System.currentTimeMillis() < end);
            // idleFor moves the looper clock forward, so delayed posts such as timeouts become
            // due; the sleep then gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Runs whatever was posted by the callback that ended the wait, so later assertions see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect() throws InterruptedException {
        manager.connectToPinpad(adapter, device, rec);
        // Stops on success, failure or release, so one wait covers every test's expected outcome.
        await(() -> rec.has("connected " + SN) || rec.has("failed") || rec.has("release"));
    }

    private Transaction pay(double amount) throws InterruptedException {
        manager.startTransaction(amount, "Coffee", rec);
        // Stops when the transaction finishes or an exception is reported; in the second case the
        // returned transaction may be null.
        await(() -> rec.transaction != null || rec.events.stream().anyMatch(e -> e.startsWith("exception")));
        return rec.transaction;
    }

    @Test
    public void connectsBindsAndInitsPinpad() throws Exception {
        pinpad();
        build(SESSION);
        connect();
        assertTrue(rec.events.toString(), rec.has("connected " + SN));
        assertTrue(PinpadManager.instance.isAllowed());

        // When already connected, initPinpad reports the connection again instead of reconnecting,
        // so the last event is still the connected line.
        manager.initPinpad(rec, rec);
        assertEquals("connected " + SN, rec.events.get(rec.events.size() - 1));

        shadowOf(adapter).setEnabled(false);
        // With the adapter off, the last event is instead a request to turn Bluetooth on.
        manager.initPinpad(rec, rec);
        assertEquals("bluetooth", rec.events.get(rec.events.size() - 1));
    }

    @Test
    public void failedBluetoothConnectionIsReported() throws Exception {
        device.createRfcommSocketToServiceRecord(BluetoothSppConnector.SPP_UUID).close();
        build(SESSION);
        connect();
        assertTrue(rec.events.toString(), rec.has("failed"));
    }

    @Test
    public void purchaseIsApprovedOnline() throws Exception {
        BluPadDevice pad = pinpad();
        build(SESSION);
        connect();
        Transaction t = pay(12.5);

        assertEquals(0x0800, t.getTransactionResult());
        assertEquals("icc", t.getPos_entry_mode());
        assertEquals("0", t.getTransactionData().getResponse_code());
        assertEquals("411111******1111", t.getTransactionData().getMasked_pan());
        // The server records amounts in hundredths, so 12.5 becomes 1250.
        assertEquals(Long.valueOf(1250), server.approved.get(t.getTransactionData().getId()));
        assertTrue(rec.events.toString(), rec.has("ui Transaction successful"));
        // The test expects the online result sent back to the card to carry value 01 under tag C2.
        assertEquals("01", com.datecs.tlv.BerTlv.find(pad.onlineResult, 0xC2).getValueHexString());
    }

    @Test
    public void wrongOnlinePinIsDeclined() throws Exception {
        BluPadDevice pad = pinpad();
        pad.card.cvm = BluPadDevice.CVM_ONLINE_PIN;
        server.pins.put(pad.card.pan, "9999");
        build(SESSION);
        connect();
        Transaction t = pay(5);

        assertEquals(0x0400, t.getTransactionResult());
        assertEquals("55", t.getTransactionData().getResponse_code());
        assertTrue(rec.events.toString(), rec.has("ui Transaction cancelled\nIncorrect PIN"));
        assertTrue(server.approved.isEmpty());
    }

    @Test
    public void cardRefusingTheApprovalReversesIt() throws Exception {
        BluPadDevice pad = pinpad();
        // The card declines after the server has approved, so the manager must reverse the
        // approval.
        pad.card.declineAfterOnline = true;
        build(SESSION);
        connect();
        Transaction t = pay(3);

        assertEquals(52, t.getMpos_error_code());
        assertEquals(-3.0, t.getAmount(), 0);
        // The reversal leaves the server's record for that transaction at the negated amount: 3
        // becomes -300 in hundredths.
        assertEquals(Long.valueOf(-300), server.approved.get(t.getTransactionData().getId()));
    }

    @Test
    public void swipedChipCardIsAskedToBeInserted() throws Exception {
        BluPadDevice pad = pinpad();
        pad.card.paymentInterface = BluPadDevice.MAGNETIC;
        build(SESSION);
        connect();
        manager.startTransaction(4.0, "Coffee", rec);
        // A swipe of a chip card only prompts for insertion; the server must see no approval yet.
        await(() -> rec.has("ui Chip card: please insert the card"));
        assertTrue(pad.screen.contains("Please USE CHIP!"));
        assertTrue(server.approved.isEmpty());

        // The same purchase goes on once the card is inserted; no new startTransaction is needed,
        // and exactly one approval follows.
        pad.card.paymentInterface = BluPadDevice.CONTACT;
        await(() -> rec.transaction != null);
        assertEquals("icc", rec.transaction.getPos_entry_mode());
        assertEquals(1, server.approved.size());
    }

    @Test
    public void sessionExpiringDuringPurchaseIsReportedThroughTheBus() throws Exception {
        pinpad();
        build(SESSION);
        connect();
        // Removing the session after connecting makes the purchase's server call unauthorized.
        server.sessions.clear();
        Transaction t = pay(2);
        // The unauthorized callback comes through the event bus and may arrive after
        // onTransactionFinish, so it needs its own wait.
        await(() -> rec.has("unauthorized"));

        assertNull(t.getTransactionData());
        assertEquals(0x0400, t.getTransactionResult());
        assertTrue(rec.events.toString(), rec.has("ui Transaction cancelled"));
    }

    @Test
    public void reverseSucceedsOnceThenReportsTheServerReason() throws Exception {
        pinpad();
        build(SESSION);
        connect();
        String id = pay(7).getTransactionData().getId();

        // The first reversal succeeds; the second, for the same id, fails with the server's reason
        // and must not change the record again.
        manager.reverse(SN, id, rec);
        await(() -> rec.has("reversed"));
        manager.reverse(SN, id, rec);
        await(() -> rec.has("reverse failed Transaction not found"));
        // -700 shows that the amount 7 was reversed exactly once.
        assertEquals(Long.valueOf(-700), server.approved.get(id));
    }

    @Test
    public void unauthorisedSessionBlocksTheTerminal() throws Exception {
        pinpad();
        // A token the server does not know makes connecting report unauthorized and blocks the
        // terminal.
        build("session=expired");
        connect();
        assertTrue(rec.events.toString(), rec.has("unauthorized"));

        // The returned transaction is ignored: a blocked terminal ends the purchase with an
        // exception and a user-interface message.
        pay(1);
        assertTrue(rec.events.toString(), rec.has("exception Terminal use error"));
        assertTrue(rec.has("ui This pinpad may not be used"));
    }

    @Test
    public void newConfigurationIsDownloadedAndLoaded() throws Exception {
        BluPadDevice pad = pinpad();
        String xml = "<config><item id=\"9F06\">A0000000031010</item><item id=\"DF01\">0002</item></config>";
        // Only the contact configuration has a newer version on the server (2 against the stored
        // 1), so exactly one update is loaded.
        server.latest.put("contactConfigurationVersion", "2");
        server.files.put("contactConfigurationVersion", xml.getBytes(StandardCharsets.US_ASCII));
        // versions known from an earlier connection
        String[][] known = {{"applicationVersion", "2.0.1"}, {"firmwareVersion", "1.5.0"}, {"contactConfigurationVersion", "1"},
                {"contactCAPKVersion", "1"}, {"contactlessConfigurationVersion", "1"}, {"contactlessCAPKVersion", "1"}};
        for (String[] k : known) {
            UpdateVersion v = new UpdateVersion();
            v.setConfigId(k[0]);
            v.setVersion(k[1]);
            v.setRemoteVersion("");
            v.setDownloadUrl("");
            // Stored versions stand for what an earlier connection recorded, and decide which
            // configurations count as outdated.
            MiniPosDatabase.getDatabase(app).updateVersionDao().insert(v);
        }
        // the system's download ids start at 1, the shadow's at 0 (the library's "none")
        DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Occupies the first id, so the download the manager enqueues later gets a different one.
        dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/")));
        build(SESSION);
        connect();
        manager.initPinpad(rec, rec);
        manager.startTransaction(1.0, "Coffee", rec);
        await(() -> rec.has("download"));

        // the system download service fetches the file
        ShadowDownloadManager sdm = shadowOf(dm);
        // The manager stores the id of the download it enqueued in the version row, which is how
        // the test finds the matching request.
        long id = MiniPosDatabase.getDatabase(app).updateVersionDao().getUpdateVersion("contactConfigurationVersion").getDownloadId();
        DownloadManager.Request request = sdm.getRequest(id);
        ShadowDownloadManager.ShadowRequest sr = shadowOf(request);
        // Files are fetched from the server under files/ followed by the configuration id.
        assertEquals(server.getUrl() + "files/contactConfigurationVersion", sr.getUri().toString());
        File file = new File(sr.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.getBytes(StandardCharsets.US_ASCII));
        }
        sr.setTotalSize(file.length());
        sr.setBytesSoFar(file.length());
        // Writing the file and marking the request successful with full sizes stands in for the
        // download service finishing, which lets the manager go on to load the update.
        sr.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        await(() -> rec.has("updated") || rec.has("update error"));
        assertTrue(rec.events.toString(), rec.has("load Loading update 1 of 1"));
        assertTrue(rec.events.toString(), rec.has("updated"));
        assertEquals(2, pad.emvVersions[1]);
        // Each XML item becomes tag, one-byte length and value: A0000000031010 is 7 bytes, giving
        // 9F06 07 A0000000031010, then DF01 02 0002.
        assertEquals("9F0607A0000000031010DF01020002", new com.datecs.tlv.BerTlv(0, pad.loaded.get(0)).getValueHexString());
    }

    @Test
    public void printsBitmapOnPrinter() throws Exception {
        PrinterDevice printer = new PrinterDevice(socket.getOutputStreamSink(), socket.getInputStreamFeeder()).start();
        build(SESSION);
        manager.connectToPrinter(adapter, device, rec);
        await(() -> rec.has("connected EMSR-0001") || rec.has("failed") || rec.has("release"));
        assertTrue(rec.events.toString(), rec.has("connected EMSR-0001"));

        manager.initPrinter(rec);
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // A 16 by 2 white bitmap with its first five pixels of the top row black.
        for (int x = 0; x < 5; x++) bitmap.setPixel(x, 0, Color.BLACK);
        manager.startPrint(bitmap, rec);
        await(() -> rec.has("print finish"));

        assertEquals(1, printer.images.size());
        // The test expects 16 and 5 in the recorded image data, matching the bitmap's width and
        // its count of black pixels.
        assertEquals(16, printer.images.get(0)[0]);
        assertEquals(5, printer.images.get(0)[2]);
        assertEquals(110, printer.fedDots);

        // The printer pushes a status on its own, with no print job running, and the manager must
        // report it as out of paper.
        printer.sendStatus(false, true, false);
        await(() -> rec.has("printer Printer is out of paper"));
    }
}
