/*
 * Drives MainActivity's AndroidDriver JavaScript interface directly, the way the page would, and
 * checks what reaches the page through the PageWebView shadow's record of sent lines. Each test
 * clears that record and the page values, starts the app test host, builds the activity and takes
 * the driver from its main WebView. Getters that return at once are checked on their return
 * values. Actions that answer later are matched by callbackHash in the sent lines, which await
 * polls while running the main looper.
 */
package com.brarilio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brarilio.helpers.database.daos.LogsDao;
import com.brarilio.start.PageWebView;
import com.brarilio.ui.MainActivity;
import com.brarilio.ui.SupplyActivity;

import example.apphost.AppHostServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's jobs through the AndroidDriver that MainActivity registers, as the page calls it,
 * reading what the page gets back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = PageWebView.class)
public class AppPageJobsTest {
    /**
     * Kept so the start test can compare the loaded URL with the host's base URL.
     */
    private AppHostServer host;
    private MainActivity activity;
    private AndroidDriverCalls page;

    /** The page side: calls the driver and waits for the app's answers. */
    private static class AndroidDriverCalls {
        final com.brarilio.helpers.AndroidDriver driver;

        AndroidDriverCalls(WebView webView) {
            // The driver is whatever object is registered on the WebView under the name
            // "AndroidDriver"; the cast fails if something of another type is registered there.
            driver = (com.brarilio.helpers.AndroidDriver) shadowOf(webView).getJavascriptInterface("AndroidDriver");
        }

        /**
         * Polls for up to ten seconds and returns the first sent line the predicate accepts, or
         * null on timeout. Each round idles the main looper so tasks the driver posted run and can
         * send their lines. It scans every line sent since setup, not only new ones, so each test
         * uses a hash that no earlier line can match.
         */
        String await(Predicate<String> answer) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10_000;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                for (String line : PageWebView.sent()) if (answer.test(line)) return line;
                Thread.sleep(20);
            }
            return null;
        }
    }

    @Before
    public void start() throws Exception {
        // Both shadow stores are static, so without clearing them the lines and values of earlier
        // tests would leak in.
        PageWebView.SENT.clear();
        PageWebView.PAGE_VALUES.clear();
        host = AppTestHost.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new AndroidDriverCalls(activity.getWebViewMain());
    }

    @Test
    public void startLoadsThePosPageFromTheSettingsAndGivesItTheDeviceHash() throws Exception {
        String load = page.await(l -> l.startsWith("loadUrl: http"));
        assertEquals("loadUrl: " + host.baseUrl() + "/pos", load);

        // onPageFinished is called by hand on the activity's WebViewClient, and the device hash
        // line is awaited only after it, so the page-finished step is what must send it.
        shadowOf(activity.getWebViewMain()).getWebViewClient().onPageFinished(activity.getWebViewMain(), host.baseUrl() + "/pos");
        String hash = page.await(l -> l.contains("window.deviceHash"));
        assertNotNull(hash);
        assertTrue(hash, hash.contains("\"localIP\":\"127.0.0.1\"") && hash.contains("\"versionCode\":230"));
    }

    @Test
    public void nativeGettersAnswerAtOnce() {
        // These calls return their values directly, with no callback, so nothing is awaited.
        assertTrue(page.driver.useTransport());
        assertTrue(page.driver.printTransport());
        assertEquals(230, page.driver.getVersionCode());
        assertEquals("2.34.4", page.driver.getVersionName());
        assertEquals("127.0.0.1", page.driver.getLocalIp());
    }

    @Test
    public void execSqlWritesTheConfigThatGetDbReads() {
        // The row execSql writes into table_config is expected back in getDB's JSON, keyed by its
        // name.
        page.driver.execSql("INSERT OR REPLACE INTO table_config VALUES ('lang', 'uk')");
        assertTrue(page.driver.getDB(), page.driver.getDB().contains("\"lang\":\"uk\""));
    }

    @Test
    public void storageKeepsAValueUnderItsTableAndId() throws Exception {
        // The stored value is itself a JSON string escaped inside data; the answer to h2 must
        // carry the stored sum and saveCallback false.
        page.driver.action("{\"action\":\"saveToStorage\",\"callbackHash\":\"h1\",\"data\":{\"name\":\"orders\",\"id\":7,\"value\":\"{\\\"sum\\\":5}\"}}");
        page.driver.action("{\"action\":\"getFromStorage\",\"callbackHash\":\"h2\",\"data\":{\"name\":\"orders\",\"id\":7}}");
        String answer = page.await(l -> l.contains("\"hash\":\"h2\""));
        assertNotNull(answer);
        assertTrue(answer, answer.startsWith("loadUrl: javascript:app.native.transport.onMessageCommonHandler(")
                && answer.contains("sum") && answer.contains("\"saveCallback\":false"));
    }

    @Test
    public void storageRangeReadsIdsByNumber() throws Exception {
        for (int id : new int[]{5, 10, 20})
            page.driver.action("{\"action\":\"saveToStorage\",\"callbackHash\":\"r\",\"data\":{\"name\":\"ranges\",\"id\":" + id + ",\"value\":\"v\"}}");
        // Ids 5, 10 and 20 read with the range 1 to 15 must give 5 and 10 only. Compared as
        // strings, "5" would sort after "15" and drop out, so the expected list shows the range
        // compares numbers.
        page.driver.action("{\"action\":\"getAllFromStorage\",\"callbackHash\":\"h5\",\"data\":{\"name\":\"ranges\",\"from\":1,\"to\":15,\"onlyID\":true}}");
        String answer = page.await(l -> l.contains("\"hash\":\"h5\""));
        assertNotNull(answer);
        assertTrue(answer, answer.contains("[{\"id\":\"5\"},{\"id\":\"10\"}]"));
    }

    @Test
    public void timingLogIdsAreRead() throws Exception {
        page.driver.execSql("INSERT OR REPLACE INTO timings (id, actionName, time) VALUES (7, 'print', 1.5)");
        page.driver.action("{\"action\":\"getTimingLogs\",\"callbackHash\":\"h6\",\"data\":{\"onlyID\":true}}");
        String answer = page.await(l -> l.contains("\"hash\":\"h6\""));
        assertNotNull(answer);
        assertTrue(answer, answer.contains("{\"id\":\"7\"}"));
    }

    @Test
    public void getLogsGivesJson() throws Exception {
        LogsDao.getInstance().addLog("print", "{\"lines\":2}");
        LogsDao.getInstance().addLog("print", "{\"lines\":3}");
        // A timeEnd of Long.MAX_VALUE puts every stored log before the end; the two print logs
        // come back in the order they were added, the second at index 1.
        JSONArray logs = new JSONArray(page.driver.getLogs("{\"type\":\"print\",\"timeEnd\":" + Long.MAX_VALUE + "}"));
        assertEquals(2, logs.length());
        assertEquals("{\"lines\":3}", logs.getJSONObject(1).getString("data"));
    }

    @Test
    public void storageActionWithAStringIdAnswersAnInternalError() throws Exception {
        // An id given as a string instead of a number must still get an answer, with error_code 1
        // and "Internal error".
        page.driver.action("{\"action\":\"getFromStorage\",\"callbackHash\":\"h3\",\"data\":{\"name\":\"orders\",\"id\":\"seven\"}}");
        String answer = page.await(l -> l.contains("\"hash\":\"h3\""));
        assertNotNull(answer);
        assertTrue(answer, answer.contains("\"error_code\":1") && answer.contains("Internal error"));
    }

    @Test
    public void unknownActionGetsNoAnswer() throws Exception {
        // Lines sent before the action are skipped so that only the action's own output is
        // checked. The await here runs its full ten seconds, since nothing should match.
        int before = PageWebView.sent().size();
        page.driver.action("{\"action\":\"noSuchAction\",\"callbackHash\":\"h4\",\"data\":{}}");
        assertEquals(null, page.await(l -> l.contains("h4")));
        List<String> sent = PageWebView.sent();
        for (String line : sent.subList(before, sent.size())) assertFalse(line, line.contains("onMessageCommonHandler"));
    }

    @Test
    public void connectToHostTellsAnOpenPortFromAClosedOne() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. While the socket is open, a connect succeeds;
        // once try-with-resources closes it, the same port refuses and the call gives false.
        try (ServerSocket server = new ServerSocket(0)) {
            port = server.getLocalPort();
            assertTrue(page.driver.connectToHost("127.0.0.1", port, 500));
        }
        assertFalse(page.driver.connectToHost("127.0.0.1", port, 500));
    }

    @Test
    public void supplyFormOpensWithThePageListsAndHandsTheSupplyBack() throws Exception {
        // The four lists are put under the page paths the supply form reads; the started intent is
        // then expected to map supplier id 1 to "Farm".
        PageWebView.PAGE_VALUES.put("app.views.supply.suppliers", "[{\"id\":1,\"name\":\"Farm\"}]");
        PageWebView.PAGE_VALUES.put("app.views.supply.storages", "[{\"id\":2,\"name\":\"Store\"}]");
        PageWebView.PAGE_VALUES.put("app.views.supply.ingredients", "[{\"id\":3,\"name\":\"Milk\"}]");
        PageWebView.PAGE_VALUES.put("app.views.supply.accounts", "[]");
        page.driver.showSupplyForm();
        // Waiting for a line about accounts, the last list, and then idling again lets the
        // activity start that follows run before the started intent is read.
        page.await(l -> l.contains("accounts"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SupplyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Farm", ((java.util.HashMap<?, ?>) started.getSerializableExtra("suppliers")).get(1));

        String supply = "{\"supplier_id\":1,\"storage_id\":2,\"ingredients\":[]}";
        // The result is delivered as if SupplyActivity finished with RESULT_OK; the supply JSON
        // must reach the page unchanged inside supplyAddHandler.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(SupplyActivity.SUPPLIES_EXTRA, supply));
        assertNotNull(page.await(l -> l.equals("loadUrl: javascript:app.getSupplyView().supplyAddHandler(" + supply + ");")));
    }
}
