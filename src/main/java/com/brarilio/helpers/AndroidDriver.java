/*
 * Connects script in the main activity's WebView to native features; each @JavascriptInterface
 * method below can be called by that script, and these calls arrive off the UI thread, so work
 * that touches views is posted to it with runOnUiThread. Actions are parsed by ActionFactory and
 * run on the activity. The supply form is filled by a chain of script evaluations that ends by
 * starting SupplyActivity. Other calls read the stored config and logs, pass SQL to the database
 * handler, test TCP reachability, hand requests and printer searches to MGDriver, and report the
 * build version.
 */
package com.brarilio.helpers;

import android.content.Intent;
import android.webkit.ValueCallback;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.brarilio.BuildConfig;
import com.brarilio.helpers.database.DatabaseHandler;
import com.brarilio.helpers.database.daos.LogsDao;
import com.brarilio.helpers.fiscal.MGDriver;
import com.brarilio.parser.model.ActionFactory;
import com.brarilio.parser.model.IAction;
import com.brarilio.ui.MainActivity;
import com.brarilio.ui.SupplyActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDriver {
    private MainActivity activity;
    /**
     * Used only by getDB to turn the config map into a JSON tree.
     */
    private Gson gson;

    public AndroidDriver(MainActivity activity) {
        this.activity = activity;
        this.gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
    }

    @android.webkit.JavascriptInterface
    public void action(final String actionParams) {
        // getAction can return null, and then the call does nothing.
        final IAction action = ActionFactory.INSTANCE.getAction(actionParams, activity);
        if (action != null) {
            // execute works on the activity, so it is posted to the UI thread rather than run on
            // the bridge thread.
            activity.runOnUiThread(() -> action.execute(activity));
        }
    }

    @android.webkit.JavascriptInterface
    public Boolean useTransport() {
        // Fixed answer; script always gets true here and from printTransport.
        return true;
    }

    @android.webkit.JavascriptInterface
    public Boolean printTransport() {
        return true;
    }

    @android.webkit.JavascriptInterface
    public String getLocalIp() {
        return ValuesHelper.INSTANCE.getLocalIp(activity);
    }

    @android.webkit.JavascriptInterface
    public void showSupplyForm() {
        // Starts the chain at "suppliers"; jsEval then asks for storages, ingredients and accounts
        // in turn and only then opens the form.
        String jsEvalArg = "suppliers";
        Intent intent = new Intent(activity, SupplyActivity.class);
        jsEval(jsEvalArg, intent);
    }

    @android.webkit.JavascriptInterface
    public void sendRequestToMg(String url, String body, String type, String action) {
        MGDriver mgDriver = new MGDriver();
        mgDriver.sendRequestAsync(url, body, type, action);
    }

    @android.webkit.JavascriptInterface
    public void findMGPrinter() {
        String ipAddress = ValuesHelper.INSTANCE.getLocalIp(activity);
        String subnetPrefix = ipAddress.substring(0, ipAddress.lastIndexOf(".") + 1);
        MGDriver mgDriver = new MGDriver();
        mgDriver.findPrinters(subnetPrefix);
    }

    /**
     * Evaluates app.views.supply.<eval> in the page, stores the result on the intent under the key
     * eval, then calls itself for the next key. The fixed order is suppliers, storages,
     * ingredients, accounts, and the activity starts only after accounts. A parse failure at any
     * step ends the chain, and the form is not opened.
     */
    private void jsEval(final String eval, final Intent intent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript must be called on the UI thread, hence the runOnUiThread
                // wrapper around it.
                activity.getWebViewMain().evaluateJavascript("app.views.supply." + eval,
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                try {
                                    HashMap<Integer, String> values = new HashMap<>();
                                    // value is the JSON-encoded result of the expression; anything
                                    // that is not an array, such as "null", throws JSONException
                                    // and lands in the catch below.
                                    JSONArray properties = new JSONArray(value);
                                    for (int i = 0; i < properties.length(); i++) {
                                        JSONObject prop = properties.getJSONObject(i);
                                        // Each element needs an "id" holding digits as a string
                                        // and a "name"; ids become Integer keys, and a duplicate
                                        // id keeps the last name.
                                        values.put(Integer.valueOf(prop.getString("id")), prop.getString("name"));
                                    }
                                    // HashMap is Serializable, so the map travels as a
                                    // Serializable extra.
                                    intent.putExtra(eval, values);
                                    switch (eval) {
                                        case "suppliers": {
                                            jsEval("storages", intent);
                                            break;
                                        }
                                        case "storages": {
                                            jsEval("ingredients", intent);
                                            break;
                                        }
                                        case "ingredients": {
                                            jsEval("accounts", intent);
                                            break;
                                        }
                                        case "accounts": {
                                            activity.startSuppliesActivityForResult(intent);
                                            break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    @android.webkit.JavascriptInterface
    public String getDB() {
        // Returns {"config":{...}}, or just {} when the handler has no config.
        JsonObject result = new JsonObject();
        HashMap<String, String> config = DatabaseHandler.getInstance().getConfig();
        if (config != null)
            result.add("config", gson.toJsonTree(config));
        return result.toString();
    }

    @android.webkit.JavascriptInterface
    public boolean connectToHost(String host, int port, int timeoutMs) {
        Socket socket = new Socket();
        boolean isConnected = false;
        try {
            // Waits at most timeoutMs; a refused, unreachable or timed-out connection throws
            // IOException and the method returns false.
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            if (socket.isConnected()) {
                isConnected = true;
                // The socket is only opened to prove reachability and is closed straight away.
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    @android.webkit.JavascriptInterface
    public void execSql(String sql) {
        // The string goes to DatabaseHandler unchanged; nothing is returned to the script.
        DatabaseHandler.getInstance().execSql(sql);
    }

    @android.webkit.JavascriptInterface
    public String getLogs(String params) {
        String result = null;
        try {
            // params is a JSON object with optional timeStart and timeEnd in milliseconds and an
            // optional type; missing keys mean from 0 until now, for any type.
            JSONObject filter = new JSONObject(params);
            long timeStart = 0;
            long timeEnd = System.currentTimeMillis();
            String type = null;
            if (filter.has("timeStart"))
                timeStart = filter.getLong("timeStart");
            if (filter.has("timeEnd"))
                timeEnd = filter.getLong("timeEnd");
            if (filter.has("type"))
                type = filter.getString("type");
            LogsDao logsDao = LogsDao.getInstance();
            result = logsDao.readLogs(timeStart, timeEnd, type);
        } catch (Exception e) {
            // On any failure the script gets the exception message in place of the log data, so it
            // always receives a string or null.
            result = e.getLocalizedMessage();
            e.printStackTrace();
        }
        return result;
    }

    @android.webkit.JavascriptInterface
    public int getVersionCode() {
        // Both version getters read BuildConfig, so script sees the installed build's values.
        return BuildConfig.VERSION_CODE;
    }

    @android.webkit.JavascriptInterface
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
