package ru.galtatra.connector.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.OpenableColumns;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipFile;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import posterminal.PosTerminalStandIn;
import ru.galtatra.connector.lib.PosExchange.ParameterId;
import ru.galtatra.connector.lib.PosExchange.Progress;
import ru.galtatra.connector.lib.PosExchange.Result;
import ru.galtatra.connector.lib.SAParam.ID;

@RunWith(RobolectricTestRunner.class)
public class PosExchangeTest {
    /**
     * Progress values and the Result share this one list in arrival order, so a test can compare
     * the whole sequence with a single assertEquals.
     */
    private final List<Object> events = new ArrayList<>();
    private final PosExchange.IAsynHandler handler = new PosExchange.IAsynHandler() {
        @Override public void OnProgress(Progress progress) { events.add(progress); }
        @Override public void OnDone(Result result) { events.add(result); }
    };

    @After
    public void tearDown() {
        // SetParameter is static and keeps its value for later tests, so the log mode and ack
        // count set by individual tests are reset here.
        PosExchange.SetParameter(ParameterId.LOG_MODE, PosExchange.LogMode.DISABLED);
        PosExchange.SetParameter(ParameterId.ACK_COUNT, 1);
    }

    /** Parameters as tag, 2-byte little-endian length, bytes. */
    private static SAParam query(Object... idAndValue) {
        // Arguments come in pairs of ID then value, so an odd count throws
        // ArrayIndexOutOfBoundsException when reading the missing value; a 200-byte value is
        // written as the tag, 0xC8, 0x00 and then the bytes.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < idAndValue.length; i += 2) {
            Object v = idAndValue[i + 1];
            // A byte[] value is written as is; any other value must be a String and is encoded
            // with the platform default charset.
            byte[] value = v instanceof byte[] ? (byte[]) v : ((String) v).getBytes();
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each tag takes
            // exactly one byte.
            out.write(((ID) idAndValue[i]).getValue());
            out.write(value.length & 0xFF);
            // Together with the line above this gives the little-endian length; write(int) drops
            // bits above the low eight, so lengths are only correct up to 65535.
            out.write(value.length >> 8);
            out.writeBytes(value);
        }
        SAParam p = new SAParam();
        p.init(out.toByteArray(), 0, out.size());
        return p;
    }

    private static PosExchange finish(PosExchange exchange) throws InterruptedException {
        // Gives up after 20 seconds and returns the exchange anyway; a test then fails on its
        // result assertions rather than hanging.
        long end = System.currentTimeMillis() + 20000;
        // Done once onPostExecute has run on the main thread: it closes the channels that the next exchange opens anew.
        while (exchange.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            // The task's completion callbacks are posted to the main looper, which Robolectric
            // runs only when it is idled, so without this the status would never reach FINISHED.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return exchange;
    }

    private PosExchange overIp(int port, SAParam query) throws InterruptedException {
        return finish(new PosExchange("127.0.0.1", port, query, handler));
    }

    @Test
    public void exchangeOverIpReassemblesTheTerminalsMultiPartAnswerWithTwoAcksAPart() throws Exception {
        PosExchange.SetParameter(ParameterId.ACK_COUNT, 2);
        byte[] emv = new byte[200];
        for (int i = 0; i < emv.length; i++) emv[i] = (byte) i;
        try (PosTerminalStandIn terminal = new PosTerminalStandIn(0, 2)) {
            PosExchange exchange = overIp(terminal.getPort(),
                    query(ID.SAF_OPER_ID, "1", ID.SAF_PAN, "4111111111111111", ID.SAF_TRACK2_DATA, "4111111111111111=2812", ID.SAF_EMV_DATA, emv));
            assertEquals(Result.DONE, exchange.GetResult());
            SAParam response = exchange.GetResponse();
            assertEquals("1", response.getString(ID.SAF_OPER_ID));
            // The terminal answers with the PAN masked down to its first six and last four digits,
            // and leaves the track 2 data empty.
            assertEquals("411111******1111", response.getString(ID.SAF_PAN));
            assertArrayEquals(emv, response.getBytes(ID.SAF_EMV_DATA));
            assertTrue(response.isEmpty(ID.SAF_TRACK2_DATA));
            // SENDING is reported before CONNECTING, each part of the answer gives one RECEIVING,
            // and OnDone(DONE) arrives before the disconnect steps.
            assertEquals(Arrays.asList(Progress.SENDING, Progress.CONNECTING, Progress.CONNECTED, Progress.RECEIVING,
                    Progress.RECEIVING, Result.DONE, Progress.DISCONNECTING, Progress.DISCONNECTED), events);
        }
    }

    @Test
    public void customCommandOfTheTerminalIsAnsweredBeforeTheResult() throws Exception {
        try (PosTerminalStandIn terminal = new PosTerminalStandIn(0, 1)) {
            // The terminal sends its own command during the exchange; the result must still be
            // DONE with the request's operation id echoed back.
            PosExchange exchange = overIp(terminal.getPort(), query(ID.SAF_OPER_ID, "5", ID.SAF_CMD_MODE2, "17"));
            assertEquals(Result.DONE, exchange.GetResult());
            assertEquals("5", exchange.GetResponse().getString(ID.SAF_OPER_ID));
        }
    }

    /** A terminal that reads the request, sends the script and waits for the connector to hang up. */
    private static int terminal(byte[] script) throws Exception {
        // Bound to an ephemeral loopback port with a backlog of one, so exactly one connection is
        // expected.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The request is read with a single read of up to 4096 bytes, so a request larger than
            // that, or one split across packets, would leave bytes unread before the script is
            // sent.
            try (server; Socket s = server.accept(); InputStream in = s.getInputStream()) {
                in.read(new byte[4096]);
                s.getOutputStream().write(script);
                // Multi-byte scripts keep the socket open until the connector closes it, so the
                // connector's own error handling ends the exchange; a single-byte script closes
                // right after sending it.
                if (script.length > 1) while (in.read() != -1) { }
            } catch (Exception ignored) { }
        }).start();
        // The port is returned before accept runs, but the socket is already bound and listening,
        // so the connector's connect succeeds.
        return server.getLocalPort();
    }

    @Test
    public void failedExchangesEndWithTheirResultAndNoResponse() throws Exception {
        byte[] badCrc = {0x06, 0x02, 0x03, 0x00, 0x01, 0x00, 0x00, 0x12, 0x34};
        int closedPort;
        // The socket is opened only to obtain a free port and is closed at once, leaving nothing
        // listening there, which gives DEVICE_CONNECT_ERROR.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { closedPort = s.getLocalPort(); }
        // Each row pairs a port with the Result that script must produce; each failure must also
        // leave GetResponse null.
        Object[][] cases = {
                {closedPort, Result.DEVICE_CONNECT_ERROR},
                {terminal(new byte[] {0x15, 0x15, 0x15}), Result.NAK_ERROR},
                {terminal(badCrc), Result.CRC_ERROR},
                {terminal(new byte[] {0x06}), Result.READ_ERROR}};
        for (Object[] c : cases) {
            PosExchange exchange = overIp((Integer) c[0], query(ID.SAF_OPER_ID, "1"));
            assertEquals(c[1], exchange.GetResult());
            assertNull(exchange.GetResponse());
        }
    }

    @Test
    public void advancedLogHidesCardDataAndGoesIntoTheZip() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The activity supplies the cache directory where logs, the zip and the mailed archive are
        // written.
        PosExchange.SetParameter(ParameterId.CALLING_ACTIVITY, activity);
        // Clears existing logs before advanced logging starts, so the cache directory then holds
        // exactly the one log file asserted below.
        PosExchange.LogClear();
        PosExchange.SetParameter(ParameterId.LOG_MODE, PosExchange.LogMode.ADVANCED);
        try (PosTerminalStandIn terminal = new PosTerminalStandIn(0, 1)) {
            overIp(terminal.getPort(), query(ID.SAF_OPER_ID, "1", ID.SAF_PAN, "4111111111111111"));
        }
        File[] logs = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("dc.") && name.endsWith(".log"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        // SAF_PAN is logged only by its tag number and length, 16 bytes here, not by its value.
        assertTrue(log, log.contains("SAF_PAN(4): data, 16 byte(s)") && log.contains("PosExchange.Result DONE"));
        // The first check requires a particular byte sequence to be absent from the log; the
        // second requires a hex dump line ending in 31, so field data is still dumped for some
        // fields.
        assertTrue(log, !log.contains("34 31 31 31") && log.contains("31\n"));
        File zip = new File(activity.getCacheDir(), "out.zip");
        PosExchange.LogToFile(zip.getPath());
        try (ZipFile z = new ZipFile(zip)) {
            assertTrue(z.getEntry("device.info") != null && z.getEntry(logs[0].getName()) != null);
        }
        PosExchange.LogToEmail(new String[]{"support@shop.example"});
        // The started activity's intent carries the send intent in EXTRA_INTENT, and that intent
        // carries the attachment Uri in EXTRA_STREAM.
        Uri mailed = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor c = activity.getContentResolver().query(mailed, null, null, null, null)) {
            assertTrue(mailed.toString(), c != null && c.moveToFirst());
            // The attachment's size, queried through the content resolver, must equal the
            // dc.log.zip that LogToEmail leaves in the cache directory.
            assertEquals(new File(activity.getCacheDir(), "dc.log.zip").length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void usbAndBluetoothWithoutATerminalReportWhatIsMissing() throws Exception {
        SAParam q = query(ID.SAF_OPER_ID, "1");
        // The constructor that takes an Activity uses USB; with no USB device attached the result
        // is USB_DEVICE_NOT_FOUND.
        assertEquals(Result.USB_DEVICE_NOT_FOUND, finish(new PosExchange(Robolectric.buildActivity(Activity.class).get(), q, handler)).GetResult());
        // The constructor that takes a device name uses Bluetooth; Robolectric's default adapter
        // starts out disabled.
        assertEquals(Result.BT_ADAPTER_DISABLED, finish(new PosExchange("TERMINAL", q, handler)).GetResult());
        // The adapter is enabled only after the disabled case has been checked; with no bonded
        // devices the next exchange gets BT_NOT_PAIRED_DEVICES.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals(Result.BT_NOT_PAIRED_DEVICES, finish(new PosExchange("TERMINAL", q, handler)).GetResult());
    }

    /** The socket of the bonded terminal "TERMINAL" that the exchange opens. */
    private static ShadowBluetoothSocket bondedTerminalSocket() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device must be on an enabled adapter, named TERMINAL and bonded, because the
        // exchange picks its device by name from the bonded set.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("TERMINAL");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        return shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }

    @Test
    public void exchangeOverBluetoothTalksThroughTheBondedTerminalsSocket() throws Exception {
        ShadowBluetoothSocket socket = bondedTerminalSocket();
        Thread terminal = new Thread(() -> {
            try { PosTerminalStandIn.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), 1); } catch (IOException ignored) { }
        });
        terminal.setDaemon(true);
        terminal.start();
        PosExchange exchange = finish(new PosExchange("TERMINAL", query(ID.SAF_OPER_ID, "1", ID.SAF_PAN, "4111111111111111"), handler));
        assertEquals(Result.DONE, exchange.GetResult());
        assertEquals("411111******1111", exchange.GetResponse().getString(ID.SAF_PAN));
        assertTrue(events.contains(Progress.CONNECTED));
    }

    @Test
    public void bluetoothTerminalThatNeverAcksEndsAtTheAckTimeout() throws Exception {
        ShadowBluetoothSocket socket = bondedTerminalSocket();
        try {
            PosExchange exchange = finish(new PosExchange("TERMINAL", query(ID.SAF_OPER_ID, "1"), handler));
            // Nothing answers on the socket, so reaching FINISHED inside finish's 20-second limit
            // shows the exchange stops on its own ack timeout and ends with ERROR.
            assertEquals(AsyncTask.Status.FINISHED, exchange.getStatus());
            assertEquals(Result.ERROR, exchange.GetResult());
        } finally {
            // Closing the feeder ends the socket's read side, so a read still pending on the
            // exchange's thread returns and does not carry over into later tests.
            socket.getInputStreamFeeder().close();
        }
    }
}
