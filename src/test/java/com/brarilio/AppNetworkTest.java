/*
 * Checks the app's network paths against peers on this machine. These cover outgoing HTTP, TCP and
 * WebSocket tubes, device ping, the app's own HTTP servers for platform resolve and offline sync,
 * UDP offline sync between tills, the FASP datagram listener and push notifications. Actions go in
 * through AndroidDriver.action. Answers and incoming messages are read by polling PageWebView's
 * record of what was sent to the page while the main looper is idled. Services the app asks to
 * start are only recorded by Robolectric, so the tests fetch those intents with startedService and
 * run the services by hand with buildService.
 */
package com.brarilio;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.network.MessagingService;
import com.brarilio.network.MulticastServer;
import com.brarilio.start.PageWebView;
import com.brarilio.transport.controllers.offlineSync.UdpTube;
import com.brarilio.ui.MainActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network tubes, the app's own servers and push messages, through
 * AndroidDriver.action as the page calls them, against peers on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PageWebView.class)
public class AppNetworkTest {
    private AndroidDriver driver;

    @Before
    public void start() throws Exception {
        PageWebView.SENT.clear();
        AppTestHost.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The driver is the object the page calls as "AndroidDriver"; every action in these tests
        // goes through it.
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
    }

    private static String await(Predicate<String> answer) throws InterruptedException {
        return await(answer, 20_000);
    }

    /**
     * Returns null on timeout. The FASP test uses a short timeout so it can resend between waits.
     */
    private static String await(Predicate<String> answer, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : PageWebView.sent()) if (answer.test(line)) return line;
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Turns a missing answer into a failure that names the hash.
     */
    private static String answerTo(String hash) throws InterruptedException {
        String answer = await(l -> l.contains("\"hash\":\"" + hash + "\""));
        assertNotNull("no answer to " + hash, answer);
        return answer;
    }

    @Test
    public void makeHttpRequestAnswersTheStatusAndBody() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            // postParams is sent as the JSON request body. The answer carries the status as
            // statusCode and the body as data.
            driver.action("{\"action\":\"makeHttpRequest\",\"callbackHash\":\"r1\",\"data\":{\"url\":\"" + server.url("/orders")
                    + "\",\"method\":\"post\",\"postParams\":{\"a\":1}}}");
            String answer = answerTo("r1");
            assertTrue(answer, answer.contains("\"statusCode\":201") && answer.contains("\"data\":\"made\""));
            assertEquals("{\"a\":1}", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        }
        int closed;
        // The port is taken and released at once, so the request below finds nothing listening and
        // must answer statusCode -1.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        driver.action("{\"action\":\"makeHttpRequest\",\"callbackHash\":\"r2\",\"data\":{\"url\":\"http://127.0.0.1:" + closed
                + "/\",\"method\":\"get\"}}");
        assertTrue(answerTo("r2").contains("\"statusCode\":-1"));
    }

    @Test
    public void makeHttpRequestSendsAPutWithItsBody() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // With no code set, MockResponse answers 200.
            server.enqueue(new MockResponse().setBody("saved"));
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            driver.action("{\"action\":\"makeHttpRequest\",\"callbackHash\":\"r3\",\"data\":{\"url\":\"" + server.url("/orders/1")
                    + "\",\"method\":\"put\",\"postParams\":{\"a\":2}}}");
            String answer = answerTo("r3");
            assertTrue(answer, answer.contains("\"statusCode\":200") && answer.contains("\"data\":\"saved\""));
            assertEquals("{\"a\":2}", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        }
    }

    @Test
    public void tcpTubeConnectsSendsAndAnswersTheReplyUpToTheZeroByte() throws Exception {
        // Backlog 1 is enough for the single connection the tube makes.
        try (ServerSocket peer = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread echo = new Thread(() -> {
                try (Socket s = peer.accept()) {
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[64];
                    // One read takes what the tube sent, here "ping".
                    int n = in.read(buf);
                    OutputStream out = s.getOutputStream();
                    out.write(("got " + new String(buf, 0, n, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    Thread.sleep(200); // the end mark comes in a read of its own
                    out.write(0);
                    out.flush();
                    // Waits for the app's close; the read ends when the tube closes or the socket
                    // errors.
                    in.read();
                } catch (Exception ignored) {
                }
            });
            echo.start();
            driver.action("{\"action\":\"createTCPConnect\",\"callbackHash\":\"t1\",\"data\":{\"deviceId\":\"d1\",\"host\":\"127.0.0.1\",\"port\":"
                    + peer.getLocalPort() + "}}");
            // The tube is kept under deviceId d1, which the send and close calls that follow name.
            assertTrue(answerTo("t1").contains("\"success\":true"));
            driver.action("{\"action\":\"sendTCPMessage\",\"callbackHash\":\"t2\",\"data\":{\"deviceId\":\"d1\",\"message\":\"ping\"}}");
            // The answer holds the bytes before the zero byte, here "got ping".
            assertTrue(answerTo("t2").contains("\"response\":\"got ping\""));
            driver.action("{\"action\":\"closeTCPConnect\",\"callbackHash\":\"t3\",\"data\":{\"deviceId\":\"d1\"}}");
            answerTo("t3");
            // After closeTCPConnect, d1 is gone, and sending on it answers code 101.
            driver.action("{\"action\":\"sendTCPMessage\",\"callbackHash\":\"t4\",\"data\":{\"deviceId\":\"d1\",\"message\":\"ping\"}}");
            assertTrue(answerTo("t4").contains("\"code\":101"));
        }
    }

    @Test
    public void webSocketTubeReportsOpenAndTheServersMessages() throws Exception {
        // Holds up to four messages; the test sends one.
        BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onMessage(WebSocket conn, String message) { received.add(message); conn.send("re:" + message); }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { }
        };
        server.start();
        try {
            while (server.getPort() <= 0) Thread.sleep(10);
            driver.action("{\"action\":\"connectWebSocket\",\"callbackHash\":\"w1\",\"data\":{\"id\":\"ws1\",\"ip\":\"ws://127.0.0.1:" + server.getPort() + "\"}}");
            // Socket events come back as further answers under the connect's hash w1, tagged
            // onOpen or onMessage. One hash therefore carries several answers.
            assertNotNull(await(l -> l.contains("\"hash\":\"w1\"") && l.contains("onOpen")));
            driver.action("{\"action\":\"sendWebSocket\",\"callbackHash\":\"w2\",\"data\":{\"id\":\"ws1\",\"message\":\"hello\"}}");
            assertEquals("hello", received.poll(5, TimeUnit.SECONDS));
            assertNotNull(await(l -> l.contains("\"hash\":\"w1\"") && l.contains("onMessage") && l.contains("re:hello")));
        } finally {
            // Waits up to 1000 ms for the server to close.
            server.stop(1000);
        }
    }

    @Test
    public void pingDevicesConnectsToTheGivenPort() throws Exception {
        try (ServerSocket printer = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // The address carries a "TCP:" prefix. success is true once a connection to the given
            // port succeeds.
            driver.action("{\"action\":\"pingDevices\",\"callbackHash\":\"p1\",\"data\":{\"devices\":[{\"id\":\"pr1\",\"ip\":\"TCP:127.0.0.1\","
                    + "\"deviceClass\":\"platform\",\"port\":" + printer.getLocalPort() + "}]}}");
            String answer = answerTo("p1");
            assertTrue(answer, answer.contains("\"id\":\"pr1\"") && answer.contains("\"success\":true"));
        }
    }

    @Test
    public void platformResolveServerPassesAnAuthorisedRequestToThePage() throws Exception {
        // Wrong Basic credentials are refused with 401 before anything reaches the page.
        assertEquals(401, post("/resolve", "Basic " + base64("someone:wrong"), "{}"));
        String body = "{\"deviceId\":\"d\",\"appId\":\"a\",\"data\":\"x\",\"msgHash\":\"m\"}";
        // With accepted credentials the server answers 200 and passes the body to the page through
        // evaluateJavascript as a resolvePlatform message carrying msgHash.
        assertEquals(200, post("/resolve", "Basic " + base64("YOUR_USERNAME:YOUR_PASSWORD"), body));
        String message = await(l -> l.contains("resolvePlatform"));
        assertNotNull(message);
        assertTrue(message, message.startsWith("evaluateJavascript:") && message.contains("\"msgHash\":\"m\""));
    }

    @Test
    public void offlineSyncServerPassesAPostedBodyToThePage() throws Exception {
        // The port comes from the system property brarilio.port.8846. A JSON array body is refused
        // with 400, while an object is accepted with 200 and reaches the page in a makeHttpRequest
        // message.
        assertEquals(400, post(Integer.getInteger("brarilio.port.8846"), "/offline_sync", null, "[5]"));
        assertEquals(200, post(Integer.getInteger("brarilio.port.8846"), "/offline_sync", null, "{\"order\":5}"));
        String message = await(l -> l.contains("makeHttpRequest") && l.contains("order"));
        assertNotNull(message);
    }

    /** The next service start the app asked for of the given class (with the given extra, if any). */
    private static Intent startedService(Class<?> service, String extra) throws InterruptedException {
        // Takes queued service starts one by one and throws away any that name another class or
        // lack the extra. Each call therefore uses up the entries it passes over.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) Thread.sleep(20);
            else if (intent.getComponent().getClassName().equals(service.getName()) && (extra == null || intent.hasExtra(extra))) return intent;
        }
        throw new AssertionError("the app did not start " + service.getSimpleName());
    }

    private static byte[] syncPacket(String message) {
        byte[] payload = message.getBytes(StandardCharsets.UTF_8);
        // The layout is type byte 3, a two-byte big-endian length and the UTF-8 payload. For
        // {"order":7}, 11 bytes, that gives 03 00 0B followed by the text.
        return ByteBuffer.allocate(3 + payload.length).put((byte) 3).putShort((short) payload.length).put(payload).array();
    }

    @Test
    public void offlineSyncSendsThePagesMessageToTheOtherTillsAndPassesTheirsToThePage() throws Exception {
        System.setProperty("brarilio.broadcast", "127.0.0.2");
        try (DatagramSocket till = new DatagramSocket(null)) {
            // setReuseAddress only works before bind, which is why the socket is created unbound.
            till.setReuseAddress(true);
            till.bind(new InetSocketAddress("127.0.0.2", 8845));
            till.setSoTimeout(5_000);
            driver.action("{\"action\":\"sendUdpPacket\",\"callbackHash\":\"u1\",\"data\":{\"message\":\"{\\\"order\\\":7}\"}}");
            // sendUdpPacket makes the app ask for UdpTube with DATA_PARAM. The test builds the
            // service from that Intent and runs one start command so the packet is sent.
            Robolectric.buildService(UdpTube.class, startedService(UdpTube.class, UdpTube.DATA_PARAM)).create().startCommand(0, 1);
            DatagramPacket sent = new DatagramPacket(new byte[64], 64);
            till.receive(sent);
            // The app sends from port 8844 to port 8845 on the broadcast address.
            assertEquals(8844, sent.getPort());
            assertArrayEquals(syncPacket("{\"order\":7}"), Arrays.copyOf(sent.getData(), sent.getLength()));

            byte[] reply = syncPacket("{\"table\":3}");
            till.send(new DatagramPacket(reply, reply.length, new InetSocketAddress("127.0.0.1", 8845)));
            String message = await(l -> l.contains("incomingMessage({action: 'sendUdpPacket'"));
            assertNotNull(message);
            assertTrue(message, message.contains("message: '{\\\"table\\\":3}'"));
        }
    }

    @Test
    public void faspListenerPassesADatagramToThePage() throws Exception {
        System.setProperty("brarilio.multicast", "off");
        Robolectric.buildService(MulticastServer.class, startedService(MulticastServer.class, null)).create().startCommand(0, 1);
        byte[] text = "cmd:pay#sum:10".getBytes(StandardCharsets.UTF_8);
        // The datagram is byte 1, a one-byte length and the text, so the text must fit in 255
        // bytes. "cmd:pay#sum:10" must reach the page as fields cmd = "pay" and sum = "10", both
        // strings.
        byte[] datagram = ByteBuffer.allocate(2 + text.length).put((byte) 1).put((byte) text.length).put(text).array();
        String request = null;
        try (DatagramSocket cashRegister = new DatagramSocket()) {
            // The listener binds on its own thread: send until the page has the request.
            for (int i = 0; i < 20 && request == null; i++) {
                // Sent up to 20 times, waiting 400 ms after each, which is about 8 s in all.
                cashRegister.send(new DatagramPacket(datagram, datagram.length, new InetSocketAddress("127.0.0.1", 8841)));
                request = await(l -> l.contains("processFASPRequest({"), 400);
            }
        }
        assertNotNull(request);
        assertTrue(request, request.contains("\"cmd\":\"pay\"") && request.contains("\"sum\":\"10\""));
    }

    @Test
    public void aPushMessageArrivingInTheBackgroundIsShownAsANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The manifest must route the Firebase messaging event to MessagingService.
        assertEquals(MessagingService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        // The app's own process is reported as IMPORTANCE_CACHED, so the message arrives while the
        // app is not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // As the Firebase receiver hands a message over to the service.
        Robolectric.buildService(MessagingService.class).create().get().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m1").putExtra("gcm.n.e", "1")
                .putExtra("gcm.notification.title", "Order 12").putExtra("gcm.notification.body", "is ready"));
        // Exactly one notification must be posted, titled with the message's title.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Order 12", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    private static String base64(String s) {
        // Encodes "user:password" as UTF-8 Base64 for a Basic Authorization header.
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Posts to the port MainApplication's HttpTube is actually listening on.
     */
    private static int post(String path, String auth, String body) throws Exception {
        // The platform-resolve server listens on a free port in tests (pom.xml: brarilio.port.2223 = 0).
        return post(((MainApplication) RuntimeEnvironment.getApplication()).getHttpTube().getListeningPort(), path, auth, body);
    }

    private static int post(int port, String path, String auth, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // A null auth sends no Authorization header.
        if (auth != null) c.setRequestProperty("Authorization", auth);
        c.setRequestProperty("Content-Type", "application/json");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Fixed-length mode sends the body with its Content-Length instead of chunking it.
        c.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        // getResponseCode returns 4xx codes such as 400 and 401 without throwing, so the tests can
        // assert them.
        return c.getResponseCode();
    }
}
