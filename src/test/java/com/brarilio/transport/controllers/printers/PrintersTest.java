package com.brarilio.transport.controllers.printers;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.ParcelUuid;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.helpers.HostSettings;
import com.brarilio.start.PageWebView;
import com.brarilio.ui.MainActivity;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.RecordingPrinterService;

import example.apphost.AppHostServer;
import example.printer.ConfigPeer;
import example.printer.NetworkPrinter;
import example.printer.StarPrinter;
import example.scale.VisScale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Receipt printers, the scale and printer set-up, called through AndroidDriver as
 * the page calls them, against device stand-ins on 127.0.13.x.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PageWebView.class)
public class PrintersTest {
    private static final byte[] INIT = {0x1b, 0x40};
    private static final byte[] CUT = {0x1d, 0x56, 0x01};
    private static final byte[] DRAWER = {0x1b, 0x70, 0x30, 0x37, (byte) 0xDD, 0x1b, 0x70, 0x31, 0x37, (byte) 0xDD};
    /**
     * Static, so a host started here stays up for the rest of the JVM and its address stays in the
     * system property.
     */
    private static AppHostServer host;
    private AndroidDriver driver;
    private MainActivity activity;
    /**
     * JUnit makes a fresh instance per test, so this counter starts at zero in each test.
     */
    private int calls;

    /**
     * The activity is built anew for each test, and the driver is read from its main WebView, so
     * every test talks to its own activity.
     */
    @Before
    public void start() throws Exception {
        // A host starts only when no earlier test or caller has set the property; later tests
        // reuse that address.
        if (System.getProperty(HostSettings.SERVER) == null) {
            host = AppHostServer.startLocal();
            System.setProperty(HostSettings.SERVER, host.baseUrl());
        }
        System.setProperty(HostSettings.LOCAL_IP, "127.0.0.1");
        // Both tables are static: without clearing, answer() could match a line from an earlier
        // test and a page height could leak into the next one.
        PageWebView.SENT.clear();
        PageWebView.PAGE_VALUES.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
    }

    /**
     * Removes what single tests install, so the Sunmi recording service and the broadcast address
     * reach no later test.
     */
    @After
    public void stop() {
        InnerPrinterManager.installedService = null;
        System.clearProperty("brarilio.broadcast");
    }

    /**
     * Wraps the data in the page's call envelope with a hash unique within the test, such as
     * "printText1" for the first printText; data goes in unquoted, so it must already be JSON.
     */
    private String ask(String action, String data) {
        String hash = action + (++calls);
        driver.action("{\"action\":\"" + action + "\",\"callbackHash\":\"" + hash + "\",\"data\":" + data + "}");
        return hash;
    }

    /**
     * Advances the main looper in 20 ms steps so posted work and the WebView's posted callbacks
     * run, and returns the first recorded line holding the hash. The closing quote in the pattern
     * keeps hash "printText1" from matching a line for "printText11". Throws once the time runs
     * out.
     */
    private String answer(String hash, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (String line : PageWebView.sent()) if (line.contains("\"hash\":\"" + hash + "\"")) return line;
            Thread.sleep(20);
        }
        throw new AssertionError("no answer to " + hash);
    }

    /**
     * The pattern needs a comma after the code, so it only matches when another field follows;
     * answers whose code ends the object are passed with "}" turned into "," first.
     */
    private static void assertCode(int code, String answer) {
        assertTrue(answer, answer.contains("\"error_code\":" + code + ","));
    }

    /**
     * Plain search for the first start of needle in hay, or -1; the loop bound stops a match from
     * running past the end.
     */
    private static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Concatenates parts in order: byte arrays as they are, strings encoded in CP866, integers as
     * their low eight bits, so 0xe9 adds one byte.
     */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof byte[]) out.write((byte[]) p, 0, ((byte[]) p).length);
            else if (p instanceof String) out.write(((String) p).getBytes(Charset.forName("CP866")), 0, ((String) p).getBytes(Charset.forName("CP866")).length);
            else out.write((Integer) p);
        }
        return out.toByteArray();
    }

    /**
     * Expects init at the very start, then text, QR and cut in that order, with the drawer and
     * bell run straight after the cut.
     */
    @Test
    public void escposPrintTextSendsCodePageSizeTextQrCutDrawerAndBell() throws Exception {
        try (NetworkPrinter printer = new NetworkPrinter("127.0.13.1", 9100, "XP-80")) {
            String hash = ask("printText", "{\"id\":\"esc-text\",\"deviceClass\":\"escpos\",\"text\":\"Чек \u0456\","
                    + "\"textSize\":{\"width\":2,\"height\":2},\"qrCodeData\":\"QR-1\",\"useBell\":true,\"openCashbox\":true,"
                    + "\"device\":{\"ip\":\"127.0.13.1\",\"connectionType\":\"lan\",\"name\":\"XP-80\"}}");
            assertCode(0, answer(hash, 15_000));
            byte[] got = printer.awaitJobs(1, 10_000);
            assertEquals(0, indexOf(got, INIT));
            // The expected text has a Latin "i" where the request sent U+0456.
            int text = indexOf(got, bytes(0x1b, 0x74, 0x11, 0x1d, 0x21, 0x11, 0x1c, 0x2e, "Чек i"));
            int qr = indexOf(got, bytes(0x1d, 0x28, 0x6b, 7, 0, 0x31, 0x50, 0x30, "QR-1", 0x1d, 0x28, 0x6b, 3, 0, 0x31, 0x51, 0x30));
            int cut = indexOf(got, bytes(0x1d, 0x21, 0, CUT));
            assertTrue(Arrays.toString(got), text > 0 && qr > text && cut > qr);
            // The cut pattern is 3 bytes plus the 3 of CUT, so the drawer run must begin exactly 6
            // bytes after its start.
            assertEquals(cut + 6, indexOf(got, bytes(DRAWER, 0x1b, 0x42, 1, 2, 0x1e)));
        }
    }

    /**
     * PageWebView answers any script containing "content-wrapper" with "100", which becomes the
     * page height in rows.
     */
    @Test
    public void escposPrintDrawsThePageAndSendsItAsRasterBands() throws Exception {
        PageWebView.PAGE_VALUES.put("content-wrapper", "100");
        try (NetworkPrinter printer = new NetworkPrinter("127.0.13.2", 9100, "XP-80")) {
            String html = "<div class='content-wrapper'>Receipt 7</div>";
            String hash = ask("print", "{\"id\":\"esc-print\",\"deviceClass\":\"escpos\",\"html\":\"" + html + "\",\"paperWidth\":80,"
                    + "\"device\":{\"ip\":\"127.0.13.2\",\"port\":9100,\"connectionType\":\"lan\",\"printRaster\":true}}");
            assertCode(0, answer(hash, 20_000));
            // The HTML must reach the hidden page through loadDataWithBaseURL, which PageWebView
            // follows with a finished page load.
            assertTrue(PageWebView.sent().contains("loadDataWithBaseURL: " + html));
            byte[] got = printer.awaitJobs(1, 10_000);
            // 575 dots wide (72 bytes a row), 100 rows high, in one band
            int band = indexOf(got, bytes(0x1d, 0x76, 0x30, 0, 72, 0, 100, 0));
            // The band header must follow init directly, at index 2.
            assertEquals(INIT.length, band);
            // After the 8-byte header come 72 × 100 = 7200 bytes of image, so the feed and cut
            // must start at 2 + 8 + 7200 = 7210.
            assertEquals(band + 8 + 72 * 100, indexOf(got, bytes(0x1b, 0x64, 6, CUT)));
        }
    }

    /**
     * The whole job must be exactly init and the drawer run, nothing more.
     */
    @Test
    public void escposOpenCashboxPulsesBothDrawersAndAnswers() throws Exception {
        try (NetworkPrinter printer = new NetworkPrinter("127.0.13.4", 9100, "XP-80")) {
            String hash = ask("printerOpenCashbox", "{\"id\":\"esc-drawer\",\"deviceClass\":\"escpos\",\"ip\":\"127.0.13.4\"}");
            assertCode(0, answer(hash, 15_000));
            assertArrayEquals(bytes(INIT, DRAWER), printer.awaitJobs(1, 10_000));
        }
    }

    @Test
    public void escposPrinterThatIsOffAnswersOne() throws Exception {
        String hash = ask("printText", "{\"id\":\"esc-off\",\"deviceClass\":\"escpos\",\"text\":\"x\","
                + "\"device\":{\"ip\":\"127.0.13.5\",\"port\":9100,\"connectionType\":\"lan\"}}");
        assertCode(1, answer(hash, 15_000));
    }

    /**
     * The adapter is enabled and the device bonded with the serial-port service UUID; the test
     * reads what the app writes to the socket through the shadow's output sink.
     */
    @Test
    public void escposPrintTextOverBluetooth() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("66:55:44:33:22:11");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(printer).setUuids(new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")});
        PipedInputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Copies the sink byte by byte until the app closes the socket; daemon, so a blocked read
        // never keeps the JVM alive.
        Thread reader = new Thread(() -> {
            try {
                for (int c; (c = sink.read()) >= 0; ) synchronized (got) { got.write(c); }
            } catch (java.io.IOException e) {
                // the app closed the socket
            }
        });
        reader.setDaemon(true);
        reader.start();
        String hash = ask("printText", "{\"id\":\"bt-text\",\"deviceClass\":\"escpos\",\"text\":\"BT\","
                + "\"device\":{\"id\":\"66:55:44:33:22:11\",\"connectionType\":\"Bluetooth\"}}");
        assertCode(0, answer(hash, 15_000));
        // Reads under the same lock the reader writes under, so every byte copied so far is
        // visible.
        synchronized (got) {
            byte[] bytes = got.toByteArray();
            assertEquals(0, indexOf(bytes, INIT));
            assertTrue(Arrays.toString(bytes), indexOf(bytes, bytes(0x1c, 0x2e, "BT", 0x1b, 0x64, 6)) > 0);
        }
    }

    /**
     * The recording service must be installed before the hardware binder binds, or the app would
     * find no inner printer.
     */
    @Test
    public void sunmiInnerPrinterPrintsTextAndQr() throws Exception {
        RecordingPrinterService service = new RecordingPrinterService();
        InnerPrinterManager.installedService = service;
        activity.getHardwareBinder().bind();
        String hash = ask("printText", "{\"id\":\"sunmi-text\",\"deviceClass\":\"escpos\",\"text\":\"Hello\",\"qrCodeData\":\"QR-2\","
                + "\"device\":{\"id\":\"00:11:22:33:44:55\",\"connectionType\":\"usb\",\"name\":\"Sunmi\"}}");
        assertCode(0, answer(hash, 15_000));
        List<String> printed = service.printed;
        assertEquals("init", printed.get(0));
        int text = printed.indexOf("text:Hello");
        int qr = -1;
        // Keeps the last QR entry; only its position against the text and the first cut matters.
        for (int i = 0; i < printed.size(); i++) if (printed.get(i).startsWith("qr:QR-2:10:")) qr = i;
        assertTrue(printed.toString(), text > 0 && qr > text && printed.indexOf("cut") > qr);
    }

    /**
     * Text > 0 means something must precede the text; the drawer run must come after the QR.
     */
    @Test
    public void epsonPrintTextSendsTextQrAndDrawer() throws Exception {
        try (NetworkPrinter printer = new NetworkPrinter("127.0.13.6", 9100, "TM-T20")) {
            String hash = ask("printText", "{\"id\":\"ep-text\",\"deviceClass\":\"epson\",\"text\":\"Epson\",\"qrCodeData\":\"QR-3\","
                    + "\"openCashbox\":true,\"device\":{\"ip\":\"127.0.13.6\"}}");
            assertCode(0, answer(hash, 15_000));
            byte[] got = printer.awaitJobs(1, 10_000);
            int text = indexOf(got, bytes("Epson"));
            int qr = indexOf(got, bytes(0x1d, 0x28, 0x6b, 7, 0, 0x31, 0x50, 0x30, "QR-3"));
            int drawer = indexOf(got, bytes(0x1b, 0x70, 0x30, 0x37, 0x79));
            assertTrue(Arrays.toString(got), text > 0 && qr > text && drawer > qr);
        }
    }

    /**
     * With a height of 40 rows, the raster header must be the first thing sent, with no init
     * before it.
     */
    @Test
    public void epsonPrintSendsThePageAsAnImage() throws Exception {
        PageWebView.PAGE_VALUES.put("content-wrapper", "40");
        try (NetworkPrinter printer = new NetworkPrinter("127.0.13.7", 9100, "TM-T20")) {
            String hash = ask("print", "{\"id\":\"ep-print\",\"deviceClass\":\"epson\",\"html\":\"<div class='content-wrapper'>E</div>\","
                    + "\"paperWidth\":80,\"device\":{\"ip\":\"127.0.13.7\"}}");
            assertCode(0, answer(hash, 20_000));
            byte[] got = printer.awaitJobs(1, 10_000);
            assertEquals(0, indexOf(got, bytes(0x1d, 0x76, 0x30, 0, 72, 0, 40, 0)));
        }
    }

    /**
     * The drawer run must open the job, at index 0.
     */
    @Test
    public void epsonOpenCashboxAnswers() throws Exception {
        try (NetworkPrinter printer = new NetworkPrinter("127.0.13.8", 9100, "TM-T20")) {
            String hash = ask("printerOpenCashbox", "{\"id\":\"ep-drawer\",\"deviceClass\":\"epson\",\"device\":{\"ip\":\"127.0.13.8\"}}");
            assertCode(0, answer(hash, 15_000));
            assertEquals(0, indexOf(printer.awaitJobs(1, 10_000), bytes(0x1b, 0x70, 0x30, 0x37, 0x79)));
        }
    }

    @Test
    public void epsonPrinterThatIsOffAnswersOne() throws Exception {
        String hash = ask("printText", "{\"id\":\"ep-off\",\"deviceClass\":\"epson\",\"text\":\"x\",\"device\":{\"ip\":\"127.0.13.9\"}}");
        assertCode(1, answer(hash, 15_000));
    }

    /**
     * The Star tests wait up to 30 seconds for an answer, twice the escpos and Epson limit.
     */
    @Test
    public void starPrintTextSendsCodePageTextAndCutThroughStarIo() throws Exception {
        try (StarPrinter printer = new StarPrinter("127.0.13.14", "TSP143IIILAN")) {
            String hash = ask("printText", "{\"id\":\"star-text\",\"deviceClass\":\"star\",\"text\":\"Star caf\u00e9\","
                    + "\"device\":{\"portName\":\"TCP:127.0.13.14\",\"emulation\":1}}");
            assertCode(0, answer(hash, 30_000));
            // StarPRNT: init, code page CP1252, the text in it, partial cut; then the ETB that ends the checked block
            byte[] job = bytes(0x1b, 0x40, 0x1b, 0x1d, 0x74, 0x20, "Star caf", 0xe9, 0x0a, 0x1b, 0x64, 0x33, 0x17);
            assertTrue(Arrays.toString(printer.received()), indexOf(printer.received(), job) > 0);
        }
    }

    @Test
    public void starPrintSendsThePageAsRasterBandsThroughStarIo() throws Exception {
        PageWebView.PAGE_VALUES.put("content-wrapper", "40");
        try (StarPrinter printer = new StarPrinter("127.0.13.16", "TSP143IIILAN")) {
            String hash = ask("print", "{\"id\":\"star-print\",\"deviceClass\":\"star\",\"html\":\"<div class='content-wrapper'>S</div>\","
                    + "\"paperWidth\":80,\"device\":{\"portName\":\"TCP:127.0.13.16\",\"emulation\":1}}");
            assertCode(0, answer(hash, 30_000));
            byte[] got = printer.received();
            // 40 rows as 5 bands of ESC GS S: 72 bytes wide, 8 rows each, then the cut and the ETB ending the block
            byte[] band = bytes(0x1b, 0x1d, 0x53, 1, 72, 0, 8, 0, 0);
            // first points at init, so the first band header starts at first + 2.
            int first = indexOf(got, bytes(INIT, band));
            assertTrue(Arrays.toString(got), first > 0);
            // Each band is 9 header bytes plus 72 × 8 = 576 image bytes, 585 in all, so band i
            // starts at first + 2 + i × 585; each slice must begin with a band header.
            for (int i = 0; i < 5; i++) assertEquals(0, indexOf(Arrays.copyOfRange(got, first + 2 + i * (9 + 72 * 8), got.length), band));
            // After the fifth band, at first + 2 + 2925, the cut and block end must still appear.
            assertTrue(indexOf(Arrays.copyOfRange(got, first + 2 + 5 * (9 + 72 * 8), got.length), bytes(0x1b, 0x64, 0x33, 0x17)) >= 0);
        }
    }

    /**
     * The exact drawer job must appear somewhere after the first byte received.
     */
    @Test
    public void starOpenCashboxPulsesDrawerOne() throws Exception {
        try (StarPrinter printer = new StarPrinter("127.0.13.15", "TSP143IIILAN")) {
            String hash = ask("printerOpenCashbox", "{\"id\":\"star-drawer\",\"deviceClass\":\"star\","
                    + "\"device\":{\"portName\":\"TCP:127.0.13.15\",\"emulation\":1}}");
            assertCode(0, answer(hash, 30_000));
            byte[] job = bytes(0x1b, 0x40, 0x1b, 0x07, 0x14, 0x14, 0x07, 0x17);
            assertTrue(Arrays.toString(printer.received()), indexOf(printer.received(), job) > 0);
        }
    }

    @Test
    public void starPrinterThatIsOffAnswersOne() throws Exception {
        String hash = ask("printText", "{\"id\":\"star-off\",\"deviceClass\":\"star\",\"text\":\"x\","
                + "\"device\":{\"portName\":\"TCP:127.0.13.13\",\"emulation\":1}}");
        assertCode(1, answer(hash, 30_000));
    }

    /**
     * Start and end share the id "scale-1"; the start answer carries the weight with saveCallback
     * true, and ending it must answer with saveCallback false.
     */
    @Test
    public void visScaleReportsTheWeightUntilEnded() throws Exception {
        try (VisScale scale = new VisScale("127.0.13.10", 9761)) {
            scale.setWeight(1234);
            String hash = ask("startGettingWeight", "{\"id\":\"scale-1\",\"deviceClass\":\"visScales\",\"price\":12.5,"
                    + "\"device\":{\"ip\":\"127.0.13.10\",\"port\":9761,\"connectionType\":\"lan\"}}");
            String weight = answer(hash, 10_000);
            assertTrue(weight, weight.contains("\"weight\":1234") && weight.contains("\"saveCallback\":true"));
            // price 12.5 = 1250000 in thousandths of a coin, digits least significant first, each followed by 0
            assertArrayEquals(bytes(0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 2, 0, 1, 0), scale.pricePacket());
            String end = answer(ask("endGettingWeight", "{\"id\":\"scale-1\",\"deviceClass\":\"visScales\"}"), 10_000);
            assertTrue(end, end.contains("\"error_code\":0") && end.contains("\"saveCallback\":false"));
        }
    }

    /**
     * The broadcast property sends the app's set-up frames to the peer's address rather than a
     * real broadcast address.
     */
    @Test
    public void configureEpsonSendsTheNewAddressFrames() throws Exception {
        System.setProperty("brarilio.broadcast", "127.0.13.11");
        try (ConfigPeer peer = new ConfigPeer("127.0.13.11", 3289, true)) {
            String hash = ask("configurePrinter", "{\"device\":{\"name\":\"Epson TM-T20II\",\"id\":\"00:26:ab:01:02:03\",\"ip\":\"192.168.1.50\"}}");
            assertCode(0, answer(hash, 20_000).replace("}", ","));
            List<byte[]> frames = peer.frames();
            // Of the five frames, the fourth carries the settings; it must begin with the header
            // and the device id's six bytes.
            assertEquals(5, frames.size());
            byte[] settings = frames.get(3);
            assertEquals(0, indexOf(settings, bytes("EPSONI", 0, 0, 0x00, 0x10, 0, 0, 0, 0x15, 1, 0x00, 0x26, 0xab, 1, 2, 3)));
            assertTrue(indexOf(settings, bytes(0, 0x14, 127, 0, 0, 50, 0xff, 0xff, 0xff, 0, 127, 0, 0, 1)) > 0);
        }
    }

    /**
     * Sam4s set-up must send exactly two frames to the peer's port.
     */
    @Test
    public void configureSam4sSendsTheAddressFrames() throws Exception {
        System.setProperty("brarilio.broadcast", "127.0.13.12");
        try (ConfigPeer peer = new ConfigPeer("127.0.13.12", 2918, false)) {
            String hash = ask("configurePrinter", "{\"device\":{\"name\":\"SAM4S GIANT-100\",\"id\":\"00:11:22:aa:bb:cc\",\"ip\":\"192.168.1.60\"}}");
            assertCode(0, answer(hash, 20_000).replace("}", ","));
            List<byte[]> frames = peer.frames();
            assertEquals(2, frames.size());
            // The first frame begins with 2, holds an address ending in 60 on 127.0.0 as in the
            // Epson case, then the device id's six bytes and a closing 1.
            assertArrayEquals(bytes(2, 127, 0, 0, 60, 127, 0, 0, 0, 0, 0x11, 0x22, 0xaa, 0xbb, 0xcc, 1), frames.get(0));
            assertEquals(4, frames.get(1)[0]);
        }
    }

    /**
     * The ip field carries the mock server's port, so the app's HTTP calls reach it; two queued
     * bodies answer the login and the value request.
     */
    @Test
    public void configureSam4sBufferLogsInAndSetsTheValue() throws Exception {
        try (MockWebServer printer = new MockWebServer()) {
            printer.enqueue(new MockResponse().setBody("ok"));
            printer.enqueue(new MockResponse().setBody("ok"));
            printer.start(InetAddress.getByName("127.0.0.1"), 0);
            String hash = ask("configurePrinter", "{\"type\":\"increaseBufferSize\",\"device\":{\"name\":\"Sam4s Ellix\","
                    + "\"id\":\"00:11:22:aa:bb:cc\",\"ip\":\"127.0.0.1:" + printer.getPort() + "\"}}");
            assertCode(0, answer(hash, 20_000).replace("}", ","));
            // takeRequest returns requests in arrival order, so login must come before the value
            // is set.
            RecordedRequest login = printer.takeRequest();
            assertEquals("/LOGIN.CGI", login.getPath());
            assertEquals("password=0821&btn1=Login", login.getBody().readUtf8());
            RecordedRequest set = printer.takeRequest();
            assertEquals("/SETVALUE.CGI", set.getPath());
            assertEquals("recv_buf=64", set.getBody().readUtf8());
        }
    }
}
