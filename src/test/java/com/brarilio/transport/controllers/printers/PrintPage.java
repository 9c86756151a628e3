package com.brarilio.transport.controllers.printers;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Plays the POS page and the hidden printing page: records the URLs the app loads (its answers to
 * the page) and the HTML it loads to print; a loaded HTML page finishes, its visual state completes,
 * and the height script gets `contentHeight` (Robolectric lays out no HTML).
 */
@Implements(WebView.class)
public class PrintPage extends ShadowWebView {
    static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());
    static volatile String contentHeight = "null";

    @RealObject private WebView real;

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        SENT.add(url);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        SENT.add("html: " + data);
        onMain(() -> getWebViewClient().onPageFinished(real, "about:blank"));
    }

    @Implementation
    protected void postVisualStateCallback(long requestId, WebView.VisualStateCallback callback) {
        onMain(() -> callback.onComplete(requestId));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        if (callback != null) onMain(() -> callback.onReceiveValue(script.contains("content-wrapper") ? contentHeight : "null"));
    }
}
