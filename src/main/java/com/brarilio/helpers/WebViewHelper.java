/*
 * Static helpers that connect native code to the page in MainActivity's main WebView. They
 * configure the WebView, check whether the network and a server are reachable, and build
 * JavaScript that calls page functions such as app.mgDriver, app.deviceManager or the scanner
 * driver. Most calls go through loadURLInMainActivity, which posts a javascript: URL to the UI
 * thread and does nothing if no WebView exists. Text arguments are escaped by jsString before
 * being placed in single-quoted literals, while other parameters are inserted as raw JavaScript
 * expressions, so callers must pass valid script for those.
 */
package com.brarilio.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarilio.ui.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.simple.JSONArray;

public class WebViewHelper {

    /**
     * Applies the settings the page needs: JavaScript with pop-up windows, DOM storage and
     * database storage, file and content access, and media that plays without a user gesture.
     */
    public static void setWebSettings(WebView web, Context context) {
        WebSettings settings = web.getSettings();
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        // Pages loaded from file URLs cannot read other file URLs, although file access itself
        // stays on.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // A secure page will not load insecure subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Remote debugging of WebView content is turned on only when the app is built as
        // debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * The callback runs on the caller's thread when the answer is false because there is no
     * connectivity service or network, but on a new background thread when a server check is made,
     * so it must cope with either thread.
     */
    public static void isOnline(MainActivity context, final ValueCallback<Boolean> callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            callback.onReceiveValue(false);
            return;
        }

        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            isInternetAvailable(callback);
            return;
        }
        callback.onReceiveValue(false);
    }

    /**
     * Reports true once a connection to the app host opens within the one-second connect timeout;
     * any exception, including a timeout or a bad URL, reports false.
     */
    private static void isInternetAvailable(final ValueCallback<Boolean> callback) {
        Runnable r = () -> {
            URLConnection connection = null;
            try {
                final String url = HostSettings.url("https://app-host.example/");
                URL myUrl = new URL(url);
                connection = myUrl.openConnection();
                connection.setConnectTimeout(1000);
                connection.connect();
                // Only the connection is opened; no response is read.
                callback.onReceiveValue(true);
            } catch (Exception e) {
                callback.onReceiveValue(false);
            } finally {
                // Only HTTP connections have disconnect(), so other connection types are left
                // alone.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Adds no javascript: prefix and no escaping, so functionName must carry any scheme it needs
     * and param must be a valid JavaScript expression.
     */
    public static void runJsFunction(String functionName, String param) {
        String url = functionName + "(" + param + ")";
        Log.d("jsUrlPay", url);
        loadURLInMainActivity(url);
    }

    public static void runJsFunctionSupply(String param) {
        String url = "javascript:app.getSupplyView().supplyAddHandler(" + param + ");";
        loadURLInMainActivity(url);
    }

    /**
     * The barcode is escaped and single-quoted, so any characters it contains arrive as one string
     * argument.
     */
    public static void runJsFunction(String barcode) {
        String url = "javascript:app.ScannerDriver.processBarcode('" + jsString(barcode) + "');";
        Log.d("jsUrlBarcode", url);
        loadURLInMainActivity(url);
    }

    /**
     * Calls evaluateJavascript directly rather than posting, so it must run on the UI thread;
     * jsonStr is assigned as a raw expression, and any script error is caught and ignored inside
     * the page.
     */
    public static void saveHash(String jsonStr) {
        if (MainActivity.getActivity() != null && MainActivity.getActivity().getWebViewMain() != null) {
            String handler = "window.deviceHash = " + jsonStr;
            MainActivity.getActivity().getWebViewMain()
                    .evaluateJavascript("var FunctionOne = function () { " +
                            " try{ " +
                            handler +
                            ";" +
                            "}" +
                            "catch(e){ }" +
                            "}; FunctionOne()", null);
        }
    }

    /**
     * Both values are inserted unescaped: ("token", "'abc'") produces window.deviceHash.token =
     * 'abc', so string values must include their own quotes. If deviceHash is undefined, the
     * assignment throws and the page catch ignores it.
     */
    public static void updateParamInHash(String paramName, String paramValue) {
        if (MainActivity.getActivity() != null && MainActivity.getActivity().getWebViewMain() != null) {
            MainActivity.getActivity().getWebViewMain()
                    .evaluateJavascript(String.format("var FunctionOne = function () {" +
                            " try{ window.deviceHash.%s = %s;}" +
                            "catch(e){ }" +
                            "}; FunctionOne()", paramName, paramValue), null);
        }
    }

    /**
     * Passes both values to the page as escaped string arguments.
     */
    public static void runJsMgCallback(String response, String action) {
        List<List<String>> args = new LinkedList<>();
        args.add(Arrays.asList("string", response));
        args.add(Arrays.asList("string", action));

        runGenericJSFunction("app.mgDriver.checkException", args);
    }

    /**
     * Each arg is a pair of type and value: "string" is escaped and single-quoted, "number" is
     * inserted raw, and any other type adds nothing but still gets a separator. For example,
     * [["string","a b"],["number","5"]] gives javascript:f('a b',5).
     */
    private static void runGenericJSFunction(String functionName, List<List<String>> args) {
        StringBuilder sb = new StringBuilder(50);
        sb.append("javascript:");
        sb.append(functionName);
        sb.append("(");

        for (List<String> arg : args) {
            if (arg.get(0).equals("string")) {
                sb.append("'");
                sb.append(jsString(arg.get(1)));
                sb.append("'");
            } else if (arg.get(0).equals("number")) {
                sb.append(arg.get(1));
            }
            // A comma goes after every argument except the one that is the same list object as the
            // last element.
            if (arg != args.get(args.size() - 1)) {
                sb.append(",");
            }
        }

        sb.append(")");

        Log.d("genericJSFunction", sb.toString());
        loadURLInMainActivity(sb.toString());
    }

    public static void runJsOnMgFound(String ip, String printerInfo) {
        StringBuilder sb = new StringBuilder(30);
        sb.append("javascript:");
        sb.append("app.mgDriver.onPrinterFound");
        sb.append("('");
        sb.append(jsString(ip));
        sb.append("','");
        sb.append(jsString(printerInfo));
        sb.append("');");

        Log.d("mgPrinterFound", sb.toString());
        loadURLInMainActivity(sb.toString());
    }

    /**
     * Draws the WebView's current content onto a new ARGB_8888 bitmap of the requested size;
     * anything outside width by height is clipped.
     */
    public static Bitmap getBitmap(int width, int height, WebView webView) {
        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        canvas.drawBitmap(ret, 0, ret.getHeight(), paint);
        webView.draw(canvas);
        Log.d("WebviewHelper", "processBitmap");
        return ret;
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Requires MainActivity.getActivity() to be non-null. The load is posted to the UI thread, and
     * it is dropped silently if the WebView is missing at that moment.
     */
    private static void loadURLInMainActivity(String url) {
        MainActivity activity = MainActivity.getActivity();
        activity.runOnUiThread(() -> {
            WebView mainWebView = activity.getWebViewMain();
            if (mainWebView != null) {
                mainWebView.loadUrl(url);
            }
        });
    }

    /**
     * The callback gets the script's result on the UI thread; if there is no WebView, it is never
     * called.
     */
    public static void evalJSWithResult(String js, final ValueCallback<String> callback) {
        MainActivity activity = MainActivity.getActivity();
        activity.runOnUiThread(() -> {
            WebView mainWebView = activity.getWebViewMain();
            if (mainWebView != null) {
                mainWebView.evaluateJavascript(js, callback);
            }
        });
    }

    /**
     * props is inserted as a raw JavaScript expression.
     */
    public static void answerTransport(String props) {
        loadURLInMainActivity("javascript:app.native.transport.onMessageCommonHandler(" + props + ");");
    }

    public static void setDevices(JSONArray devices) {
        loadURLInMainActivity("javascript:var devices = JSON.parse('" + jsString(devices.toJSONString()) + "');" +
                "console.debug('dbg', devices);" +
                "app.deviceManager.setDevices(devices);");
    }

    /**
     * The call runs only if window.app exists and the page defines processFASPRequest; request is
     * inserted raw.
     */
    public static void processFASPRequest(String request) {
        loadURLInMainActivity("javascript: if(window.app && app.deviceManager.processFASPRequest){" +
                "app.deviceManager.processFASPRequest(" + request + ");}");
    }
}
