/*
 * Sends searchDevices, searchDevicesUdp and searchDevicesBluetooth through AndroidDriver.action
 * and collects every reply that carries the request's callbackHash. Setup grants location and
 * Bluetooth permissions, enables Robolectric's default adapter and sets the broadcast address
 * property before the activity is built. The searches are expected to find a NetworkPrinter on a
 * 127.0.0.x port, an EpsonDiscoveryPeer, and bonded or scanned Bluetooth devices. A search counts
 * as finished when a reply carries saveCallback false, and the helpers wait for that or for other
 * given text.
 */
package com.brarilio;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.start.PageWebView;
import com.brarilio.ui.MainActivity;
import com.sumup.reader.core.pinplus.transport.BtSmartAirTransport;

import example.printer.EpsonDiscoveryPeer;
import example.printer.NetworkPrinter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device search through AndroidDriver.action as the page calls it: the LAN scan walks
 * 127.0.0.x (the local IP set to 127.0.0.1), the UDP search "broadcasts" to a printer stand-in's
 * loopback address, and Robolectric's Bluetooth adapter holds the paired and advertising devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PageWebView.class)
public class AppSearchTest {
    private static final String PRINTER_IP = "127.0.0.61";
    /**
     * The reply part the tests wait for as the end of a search.
     */
    private static final String CLOSED = "\"saveCallback\":false";
    private static final String EPSON_IP = "127.0.0.62";
    /**
     * Sent by the discovery peer; the replies must show it as 00:26:AB:01:02:03.
     */
    private static final byte[] EPSON_MAC = {0x00, 0x26, (byte) 0xAB, 0x01, 0x02, 0x03};
    private AndroidDriver driver;
    private BluetoothAdapter adapter;

    @Before
    public void start() throws Exception {
        PageWebView.SENT.clear();
        AppTestHost.start();
        // Points the UDP search at EPSON_IP, so the peer receives it on loopback.
        System.setProperty("brarilio.broadcast", EPSON_IP);
        Application app = RuntimeEnvironment.getApplication();
        // The permissions and the enabled adapter are in place before the activity and its driver
        // exist.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
    }

    /**
     * Builds a shadow device with the given address and name, used for both bonded and scanned
     * entries.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Every answer to the hash until one holds all the given parts or the time is up. */
    private static List<String> answersTo(String hash, long millis, String... until) throws InterruptedException {
        // Polls every 50 ms, idling the main looper and gathering all lines with the hash. It
        // returns as soon as one line holds every part of until; otherwise it returns the last
        // list, possibly empty, at the deadline, so the asserts that follow can print what came.
        long deadline = System.currentTimeMillis() + millis;
        List<String> answers = Collections.emptyList();
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            answers = PageWebView.sent().stream().filter(l -> l.contains("\"hash\":\"" + hash + "\"")).collect(Collectors.toList());
            if (found(answers, until)) return answers;
            Thread.sleep(50);
        }
        return answers;
    }

    private static boolean found(List<String> answers, String... parts) {
        // Every part must sit in the same line, so parts split across lines do not count; with no
        // parts, any non-empty list matches.
        return answers.stream().anyMatch(l -> java.util.Arrays.stream(parts).allMatch(l::contains));
    }

    @Test
    public void searchDevicesFindsLanUdpAndBluetoothDevicesThenCloses() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(device("00:11:22:33:44:55", "PP-1234")));
        try (NetworkPrinter printer = new NetworkPrinter(PRINTER_IP, 9100, "SLK-TS400");
             EpsonDiscoveryPeer epson = new EpsonDiscoveryPeer(EPSON_IP, EPSON_MAC)) {
            System.setProperty("brarilio.localIp", "0.0.0.0");
            driver.action("{\"action\":\"searchDevices\",\"callbackHash\":\"s0\",\"data\":{}}");
            List<String> noNetwork = answersTo("s0", 60_000, "PP-1234", CLOSED);
            assertTrue(noNetwork.toString(), found(noNetwork, "\"error_code\":-1", "No network connection"));
            assertTrue(noNetwork.toString(), found(noNetwork, "PP-1234", CLOSED));
            System.setProperty("brarilio.localIp", "127.0.0.1");

            driver.action("{\"action\":\"searchDevices\",\"callbackHash\":\"s1\",\"data\":{}}");
            List<String> answers = answersTo("s1", 90_000, CLOSED);
            assertTrue(answers.toString(), found(answers, CLOSED));
            assertTrue(answers.toString(), found(answers, "\"name\":\"Sewoo SLK-TS400\"", "\"ip\":\"" + PRINTER_IP + "\"", "\"deviceClass\":\"escpos\""));
            assertTrue(answers.toString(), found(answers, "\"id\":\"00:26:AB:01:02:03\"", "\"ip\":\"" + EPSON_IP + "\"", "\"deviceClass\":\"epson\""));
            assertTrue(answers.toString(), found(answers, "\"name\":\"PP-1234\"", "\"deviceClass\":\"iKhokha\"", "\"connectionType\":\"Bluetooth\""));
            // No single reply may name the bonded device twice, so it is never listed twice in one
            // answer.
            assertTrue(answers.toString(), answers.stream().noneMatch(l -> l.indexOf("PP-1234") != l.lastIndexOf("PP-1234")));
        }
    }

    @Test
    public void searchDevicesUdpReportsTheNamedPrinterThatAnswers() throws Exception {
        try (EpsonDiscoveryPeer epson = new EpsonDiscoveryPeer(EPSON_IP, EPSON_MAC)) {
            // The request names a device class and model; the reply must come from the peer at
            // EPSON_IP, with its MAC as the id.
            driver.action("{\"action\":\"searchDevicesUdp\",\"callbackHash\":\"u1\",\"data\":{\"device\":{\"deviceClass\":\"epson\",\"name\":\"TM-T20\"}}}");
            List<String> answers = answersTo("u1", 20_000, "00:26:AB:01:02:03");
            assertTrue(answers.toString(), found(answers, "\"id\":\"00:26:AB:01:02:03\"", "\"ip\":\"" + EPSON_IP + "\"", "\"deviceClass\":\"epson\""));
        }
    }

    @Test
    public void searchDevicesBluetoothListsPairedAndAdvertisingDevicesUnclassified() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(device("00:11:22:33:44:66", "Kitchen")));
        UUID air = BtSmartAirTransport.AIR_PIN_SERVICE_UUID;
        // An 18-byte record: a length byte of 17, a type byte, then the UUID's 16 bytes in
        // little-endian order, low half first.
        byte[] advert = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) 17).put((byte) 0x07)
                .putLong(air.getLeastSignificantBits()).putLong(air.getMostSignificantBits()).array();
        // The scanned device carries the service UUID record, with signal -50 and timestamp 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device("00:11:22:33:44:77", "SumUp Air 1"), ScanRecord.parseFromBytes(advert), -50, 0));
        driver.action("{\"action\":\"searchDevicesBluetooth\",\"callbackHash\":\"b1\",\"data\":{}}");
        List<String> answers = answersTo("b1", 60_000, CLOSED);
        assertTrue(answers.toString(), found(answers, CLOSED));
        // The bonded device's reply is matched whole: name and id only, with no deviceClass,
        // unlike the searchDevices reply for a bonded device.
        assertTrue(answers.toString(), found(answers, "{\"devices\":[{\"name\":\"Kitchen\",\"id\":\"00:11:22:33:44:66\"}]}"));
        assertTrue(answers.toString(), found(answers, "\"name\":\"SumUp Air 1\"", "\"id\":\"00:11:22:33:44:77\""));
    }
}
