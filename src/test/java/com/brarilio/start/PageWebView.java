package com.brarilio.start;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the page in the WebView (the POS page and the hidden printing page): records every loadUrl,
 * loaded HTML and evaluateJavascript the app sends, in order, and answers evaluateJavascript
 * callbacks from a table of page values (a script that contains a key gets that key's value; any
 * other script gets "null", as for an undefined value). Loaded HTML finishes loading and a visual
 * state callback completes, as on a device; Robolectric lays out no HTML, so the printing page's
 * height comes from the page value "content-wrapper".
 */
@Implements(android.webkit.WebView.class)
public class PageWebView extends ShadowWebView {
    /** Everything the app sent to a page, as "loadUrl: ..." or "evaluateJavascript: ...". */
    public static final List<String> SENT = new ArrayList<>();
    /** Page values by a part of the script that asks for them. */
    public static final Map<String, String> PAGE_VALUES = new LinkedHashMap<>();

    @RealObject private WebView real;

    private static synchronized void record(String line) {
        SENT.add(line);
    }

    public static synchronized List<String> sent() {
        return new ArrayList<>(SENT);
    }

    /** ShadowWebView's loadUrl(url) comes here too. */
    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        record("loadUrl: " + url);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        record("loadData: " + data);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        record("loadDataWithBaseURL: " + data);
        new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(real, "about:blank"));
    }

    @Implementation
    protected void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(requestId));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        record("evaluateJavascript: " + script);
        if (callback == null) return;
        String value = "null";
        synchronized (PageWebView.class) {
            for (Map.Entry<String, String> e : PAGE_VALUES.entrySet()) {
                if (script.contains(e.getKey())) {
                    value = e.getValue();
                    break;
                }
            }
        }
        final String answer = value;
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(answer));
    }
}
