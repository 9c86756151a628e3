/*
 * Fetches a one-line JSON settings document over HTTP on the AsyncTask's background thread, then
 * switches to the UI thread of the passed MainActivity. There it reads the "url" field, stores it
 * and its scheme-prefixed form on the activity, and loads the prefixed address into the main
 * WebView if one exists. Failures are printed or logged and leave the activity unchanged.
 */
package com.brarilio.helpers;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.brarilio.ui.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadAsyncTask extends AsyncTask<MainActivity, String, Void> {
    /**
     * Computed once when the class is loaded, so the address is fixed for the life of the process.
     */
    private static String SETTINGS_PATH = HostSettings.url("https://app-host.example/settings");

    @Override
    protected Void doInBackground(MainActivity... list) {
        try {
            // Only the first activity given to execute() is used; with no arguments this throws,
            // and the catch below swallows it.
            final MainActivity webViewActivity = list[0];
            final String settingsString = loadSettings();
            // The WebView and activity setters are touched only on the UI thread, so parsing and
            // loading are posted there.
            webViewActivity.runOnUiThread(() -> loadSettingsIntoWebView(webViewActivity, settingsString));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String loadSettings() throws MalformedURLException {
        HttpURLConnection urlConnection = null;
        URL url = new URL(SETTINGS_PATH);
        String resultString = "";

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // Only the first line of the body is read; an empty body gives null, which makes the
            // UI step return early, while an IOException leaves "", which then fails JSON parsing
            // and is logged.
            resultString = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultString;
    }

    private void loadSettingsIntoWebView(MainActivity webViewActivity, String settingsString) {
        // A null result means the response had no lines, so nothing is changed.
        if (settingsString == null) {
            return;
        }

        try {
            JSONObject resultObject = new JSONObject(settingsString);
            // Throws JSONException if "url" is absent; any JSON type is accepted and turned into
            // text.
            String mainDomainUrl = resultObject.get("url").toString();
            // The stored main domain stays without the scheme, while the default and loaded
            // address carry it.
            String url = HostSettings.scheme() + mainDomainUrl;
            webViewActivity.setMainDomainUrl(mainDomainUrl);
            webViewActivity.setDefaultUrl(url);
            WebView mainWebView = webViewActivity.getWebViewMain();
            if (mainWebView != null) {
                mainWebView.loadUrl(url);
            }
        } catch (JSONException e) {
            Log.e("JSONException", "Error: " + e.toString());
        }
    }
}
