/*
 * Calls AndroidDriver.action with JSON messages as the page would, and reads the replies by
 * callbackHash from the PageWebView shadow's sent lines. One test checks that openExternalLink
 * starts a view intent, or answers false when no link is given. The other sends every gRPC request
 * type to an RroServerStandIn on a free loopback port and checks the fields of each reply. The
 * plaintext gRPC property is set before the activity is built.
 */
package com.brarilio;

import android.content.Intent;
import android.os.Looper;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.start.PageWebView;
import com.brarilio.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Predicate;

import rroserver.RroServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links opened outside the app and the RRO fiscal server over gRPC, through
 * AndroidDriver.action as the page calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PageWebView.class)
public class AppRemoteTest {
    /**
     * The fiscal number given to the server and put into every check and signature; the expected
     * ids and names are built from it.
     */
    private static final String FN = "4000000001";
    private MainActivity activity;
    private AndroidDriver driver;

    @Before
    public void start() throws Exception {
        PageWebView.SENT.clear();
        AppTestHost.start();
        // System properties are JVM-wide, so this setting also stays in place for later tests in
        // the same run.
        System.setProperty("brarilio.grpc.plaintext", "true");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
    }

    /**
     * Unlike a wait that returns null, this throws after ten seconds, so a missing reply fails and
     * names its hash. It idles the main looper each round and matches any line sent since setup.
     */
    private static String answerTo(String hash) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : PageWebView.sent()) if (line.contains("\"hash\":\"" + hash + "\"")) return line;
            Thread.sleep(20);
        }
        throw new AssertionError("no answer to " + hash);
    }

    @Test
    public void openExternalLinkStartsTheViewerOrAnswersFalseWithoutALink() throws Exception {
        driver.action("{\"action\":\"openExternalLink\",\"callbackHash\":\"l1\",\"data\":{\"link\":\"https://example.org/help\"}}");
        assertTrue(answerTo("l1").contains("\"success\":true"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/help", started.getDataString());
        // With no link in data, the action must still answer, with success false.
        driver.action("{\"action\":\"openExternalLink\",\"callbackHash\":\"l2\",\"data\":{}}");
        assertTrue(answerTo("l2").contains("\"success\":false"));
    }

    /**
     * fields is spliced in right after requestType, so it must be empty or start with a comma.
     */
    private void grpc(String hash, String type, String fields, int port) {
        driver.action("{\"action\":\"sendGrpcRequest\",\"callbackHash\":\"" + hash + "\",\"data\":{\"address\":\"127.0.0.1\",\"port\":"
                + port + ",\"requestType\":\"" + type + "\"" + fields + "}}");
    }

    /**
     * Base64 of the string's UTF-8 bytes, the form in which the signature fields are sent.
     */
    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void sendGrpcRequestReachesTheRroServerForEveryRequestType() throws Exception {
        // Port 0 gives the server a free port, read back with getPort.
        try (RroServerStandIn server = new RroServerStandIn(0, FN)) {
            int port = server.getPort();
            String check = ",\"rroFn\":\"" + FN + "\",\"dateTime\":1700000000000,\"checkType\":1,\"checkSign\":\"" + base64("sign") + "\"";
            String signed = ",\"rroFnSign\":\"" + base64("signed:" + FN) + "\"";
            // All six requests go out before any reply is awaited, so they run side by side and
            // their replies are matched by hash in any order.
            grpc("g1", "ping", "", port);
            grpc("g2", "sendChk", check + ",\"localNumber\":1", port);
            grpc("g3", "sendChkV2", check + ",\"localNumber\":2,\"idOffline\":\"OFF-2\"", port);
            grpc("g4", "lastChk", signed, port);
            grpc("g5", "statusRro", signed, port);
            grpc("g6", "infoRro", signed, port);
            assertTrue(answerTo("g1").contains("\"errorCode\":0"));
            String sent = answerTo("g2");
            // The check id is FN, dateTime and localNumber joined by dots, which gives
            // 4000000001.1700000000000.1 for g2.
            assertTrue(sent, sent.contains("\"errorCode\":0") && sent.contains("\"id\":\"" + FN + ".1700000000000.1\""));
            assertTrue(answerTo("g3").contains("\"id\":\"OFF-2\""));
            String last = answerTo("g4");
            // lastChk is expected to report OFF-2, the offline id of the sendChkV2 check sent as
            // g3.
            assertTrue(last, last.contains("\"id\":\"OFF-2\"") && last.contains("\"errorCode\":0"));
            String status = answerTo("g5");
            assertTrue(status, status.contains("\"openShift\":true") && status.contains("\"online\":true"));
            String info = answerTo("g6");
            assertTrue(info, info.contains("\"nameTo\":\"Till " + FN + "\"") && info.contains("\"offlineAllowed\":true"));

            grpc("g7", "voidChk", signed, port);
            // Server replies use errorCode, while the driver's own failures use error_code:
            // voidChk gets 44, and a request missing its port gets 1.
            assertTrue(answerTo("g7").contains("\"error_code\":44"));
            driver.action("{\"action\":\"sendGrpcRequest\",\"callbackHash\":\"g8\",\"data\":{\"address\":\"127.0.0.1\",\"requestType\":\"ping\"}}");
            assertTrue(answerTo("g8").contains("\"error_code\":1"));
        }
    }
}
