package com.brarilio.transport.controllers.terminals;

import android.content.Intent;
import android.os.Looper;

import com.brarilio.helpers.AndroidDriver;
import com.brarilio.ui.MainActivity;

import example.apphost.AppHostServer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The POS page's side of the terminal jobs: calls the AndroidDriver that MainActivity registers in
 * its WebView, as the page does, and reads the answers the page gets (each is logged under
 * "TransportAnswer" as it is handed to the page).
 */
final class TerminalPage {
    private static AppHostServer host;
    final MainActivity activity;
    private final AndroidDriver driver;
    private int seen;

    private TerminalPage(MainActivity activity) {
        this.activity = activity;
        driver = (AndroidDriver) shadowOf(activity.getWebViewMain()).getJavascriptInterface("AndroidDriver");
    }

    /** Starts the app against the settings and page host on this machine. */
    static TerminalPage open() throws Exception {
        synchronized (TerminalPage.class) {
            if (System.getProperty("brarilio.server") == null) {
                host = AppHostServer.startLocal();
                System.setProperty("brarilio.server", host.baseUrl());
                System.setProperty("brarilio.localIp", "127.0.0.1");
            }
        }
        ShadowLog.clear();
        return new TerminalPage(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** {"action":action, "callbackHash":hash, "data":data}. */
    void call(String action, String hash, JSONObject data) {
        JSONObject json = new JSONObject();
        json.put("action", action);
        json.put("callbackHash", hash);
        json.put("data", data);
        driver.action(json.toJSONString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every answer given so far to the call with this hash, as the data the page reads. */
    List<JSONObject> answers(String hash) {
        List<JSONObject> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TransportAnswer")) {
            JSONObject root = (JSONObject) JSONValue.parse(item.msg);
            JSONObject data = (JSONObject) root.get("data");
            if (hash.equals(data.get("hash"))) {
                JSONObject answer = (JSONObject) data.get("data");
                answer.put("saveCallback", root.get("saveCallback"));
                list.add(answer);
            }
        }
        return list;
    }

    /** Waits for the final answer (saveCallback false) to the call with this hash; null if none. */
    JSONObject await(String hash) throws InterruptedException {
        return await(hash, a -> Boolean.FALSE.equals(a.get("saveCallback")), 20_000);
    }

    JSONObject await(String hash, Predicate<JSONObject> which, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (JSONObject a : answers(hash)) if (which.test(a)) return a;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Waits for the next screen the app starts for a result; null if none. */
    ShadowActivity.IntentForResult awaitScreen() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) return next; // not a permission request
            if (next == null) Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Hands the app the result of a screen it started, as Android does when the screen closes. */
    void screenResult(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject json(String text) {
        return (JSONObject) JSONValue.parse(text.replace('\'', '"'));
    }
}
