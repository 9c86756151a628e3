package com.brarilio.start;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarilio.MainApplication;
import com.brarilio.ui.MainActivity;
import com.sumup.merchant.reader.api.SumUpState;

import example.apphost.AppHostServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots MainApplication and MainActivity under Robolectric, as the device does, and
 * plays the web page. It reads page calls, one JSON a line, from the file given as the argument or
 * as the system property start.input (standard input without either, or with "-"), hands each to the AndroidDriver object MainActivity
 * registered, and prints every answer the app sends to the page, in order:
 * <pre>
 * {"action":"apploaded","callbackHash":"h1","data":{...}}     AndroidDriver.action(line)
 * {"method":"connectToHost","args":["127.0.0.1",8080,500]}   a named AndroidDriver method
 * {"page":{"app.views.supply.suppliers":"[{\"id\":1,\"name\":\"A\"}]"}}
 *                                    the page's answers to evaluateJavascript (script part: value)
 * </pre>
 * Output lines: "return &lt;method&gt;: value" for a method's result (none for a void one), "loadUrl: ...",
 * "loadDataWithBaseURL: ...", "evaluateJavascript: ..." for what the app sends. After each call it waits until the app has
 * been quiet for start.quietMs (default 1500) or start.timeoutMs (default 30000) have passed.
 * The settings and POS page hosts are the stand-in example.apphost.AppHostServer on 127.0.0.1
 * (system property brarilio.server), the local address is brarilio.localIp (default 127.0.0.1).
 * Run: mvn -B -q -o test-compile exec:java -Dexec.classpathScope=test
 *      -Dexec.mainClass=com.brarilio.start.AppStart -Dstart.input=calls.jsonl
 * (not -Dexec.args: the build's own exec step would take it).
 */
public class AppStart {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.input", args[0]);
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = new JUnitCore().run(Run.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, shadows = PageWebView.class)
    public static class Run {
        @Test
        public void play() throws Exception {
            AppHostServer host = AppHostServer.startLocal();
            try {
                if (System.getProperty("brarilio.server") == null) System.setProperty("brarilio.server", host.baseUrl());
                if (System.getProperty("brarilio.localIp") == null) System.setProperty("brarilio.localIp", "127.0.0.1");
                play(host);
            } finally {
                host.stop();
            }
        }

        private void play(AppHostServer host) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The SDK start-ups that MainApplication skips under Robolectric, as on a device.
            SumUpState.init(app);
            try {
                Method initZalsavel = MainApplication.class.getDeclaredMethod("initZalsavel");
                initZalsavel.setAccessible(true);
                initZalsavel.invoke(app);
            } catch (Exception e) {
                System.err.println("start: ZalsaVel SDK not started: " + e.getCause());
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView webView = ((MainApplication) app).getMainWebView();
            Object driver = shadowOf(webView).getJavascriptInterface("AndroidDriver");
            int printed = settle(webView, 0);

            String input = System.getProperty("start.input", "-");
            try (BufferedReader in = "-".equals(input)
                    ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                    : new BufferedReader(new FileReader(input))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().isEmpty()) continue;
                    JSONObject call = new JSONObject(line);
                    if (call.has("page")) {
                        JSONObject values = call.getJSONObject("page");
                        synchronized (PageWebView.class) {
                            for (String key : iterable(values.keys())) PageWebView.PAGE_VALUES.put(key, values.getString(key));
                        }
                        continue;
                    }
                    if (call.has("method")) {
                        Object result = invoke(driver, call.getString("method"), call.optJSONArray("args"));
                        if (result != VOID) System.out.println("return " + call.getString("method") + ": " + result);
                    } else {
                        driver.getClass().getMethod("action", String.class).invoke(driver, line);
                    }
                    printed = settle(webView, printed);
                }
            }
            System.out.flush();
            activity.finish();
        }

        private long looperTime = System.currentTimeMillis();

        /**
         * Runs the main looper, its clock moving as time passes (so delayed tasks come due), and
         * prints what the app sends until it has been quiet long enough.
         */
        private int settle(WebView webView, int printed) throws InterruptedException {
            long quiet = Long.getLong("start.quietMs", 1500);
            long deadline = System.currentTimeMillis() + Long.getLong("start.timeoutMs", 30000);
            long lastNews = System.currentTimeMillis();
            while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - lastNews < quiet) {
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - looperTime));
                looperTime = now;
                java.util.List<String> sent = PageWebView.sent();
                for (; printed < sent.size(); printed++) {
                    String line = sent.get(printed);
                    System.out.println(line);
                    lastNews = System.currentTimeMillis();
                    finishPageLoad(webView, line);
                }
                Thread.sleep(20);
            }
            return printed;
        }

        /** The WebView host finishes loading a page the app opened (Robolectric loads none). */
        private void finishPageLoad(WebView webView, String line) {
            if (!line.startsWith("loadUrl: http")) return;
            WebViewClient client = shadowOf(webView).getWebViewClient();
            if (client != null) client.onPageFinished(webView, line.substring("loadUrl: ".length()));
        }

        private static final Object VOID = new Object();

        private static Object invoke(Object driver, String name, JSONArray args) throws Exception {
            int count = args == null ? 0 : args.length();
            for (Method m : driver.getClass().getMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != count) continue;
                Object[] values = new Object[count];
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < count; i++) {
                    Object v = args.get(i);
                    if (types[i] == int.class || types[i] == Integer.class) values[i] = ((Number) v).intValue();
                    else if (types[i] == long.class || types[i] == Long.class) values[i] = ((Number) v).longValue();
                    else if (types[i] == double.class || types[i] == Double.class) values[i] = ((Number) v).doubleValue();
                    else if (types[i] == boolean.class || types[i] == Boolean.class) values[i] = v;
                    else values[i] = v == JSONObject.NULL ? null : v.toString();
                }
                Object result = m.invoke(driver, values);
                return m.getReturnType() == void.class ? VOID : result;
            }
            throw new NoSuchMethodException("AndroidDriver." + name + " with " + count + " arguments");
        }

        private static <T> Iterable<T> iterable(java.util.Iterator<T> it) {
            return () -> it;
        }
    }
}
