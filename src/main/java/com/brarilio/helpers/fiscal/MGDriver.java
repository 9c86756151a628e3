/*
 * Sends HTTP requests with digest authentication to devices and scans a local subnet for them.
 * sendRequestSync builds a fresh authenticating client for each call, using the credentials given
 * to the constructor. sendRequestAsync runs that call on its own thread and passes the body to a
 * WebView callback. findPrinters sends port-80 probes across a ten-thread pool, and each host that
 * answers gets an HTTP state probe whose matching JSON is reported through
 * WebViewHelper.runJsOnMgFound. The public methods return nothing, so results arrive only through
 * these callbacks.
 */
package com.brarilio.helpers.fiscal;

import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.DispatchingAuthenticator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.brarilio.helpers.WebViewHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.IllegalCharsetNameException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MGDriver {
    private List<String> suspectedIPs;
    private String username;

    private String password;



    public MGDriver(String login, String password) {
        this.username = login;
        this.password = password;
    }

    /**
     * Delegates to the two-argument constructor with fixed default credentials.
     */
    public MGDriver() {
        this("1", "0");
    }

    // HTTP
    private String sendRequestSync(String url, String body, String type) throws IOException {
        // A new client, auth cache and digest authenticator are built on every call. The cache map
        // is shared by the decorator and the interceptor, but only within this one client.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        final Map<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
        final Credentials credentials = new Credentials(username, password);
        final DigestAuthenticator digestAuthenticator = new DigestAuthenticator(credentials);
        final DispatchingAuthenticator authenticator = new DispatchingAuthenticator.Builder()
                .with("digest", digestAuthenticator)
                .build();

        OkHttpClient client = okBuilder
                .authenticator(new CachingAuthenticatorDecorator(authenticator, authCache))
                .addInterceptor(new AuthenticationCacheInterceptor(authCache))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();

        Request request = null;
        // The type is matched case-insensitively. For GET, a non-null body is appended raw as the
        // query string and is not encoded here: a url ending /cgi/state with body a=1 becomes
        // /cgi/state?a=1.
        if ("get".equals(type.toLowerCase())) {
            if (body != null) url = url.concat("?").concat(body);
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
        }
        if ("post".equals(type.toLowerCase())) {
            // POST always sends a JSON body; a null body becomes an empty object.
            if (body == null) body = "{}";
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(mediaType, body);

            request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
        }

        // Network failures surface to the caller as IOException; a 4xx or 5xx status is not an
        // error here, and its body is returned like any other.
        Response response = client.newCall(request).execute();
        String result = "";
        // An unrecognised charset in the response yields an empty string instead of an exception.
        try {
            result = response.body().string();
        } catch (IllegalCharsetNameException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void sendRequestAsync(String url, String body, String type, String action) {
        // Each call gets its own single-thread pool; shutdown right after submit lets the queued
        // task finish and then releases the thread.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String result = "";
                try {
                    result = sendRequestSync(url, body, type);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                WebViewHelper.runJsMgCallback(result, action);
                return true;
            }
        });
        executor.shutdown();
    }

    // PRINTERS IN LOCAL NETWORK FIND
    public void findPrinters(String subnetPrefix) {
        // These ten threads serve both the socket probes and the follow-up HTTP probes, which are
        // queued on the same pool.
        ExecutorService executor = Executors.newFixedThreadPool(10);
        suspectedIPs = new LinkedList<>();

        // Host numbers 1 to 254 are appended directly, so the prefix must end with its separator:
        // prefix a.b.c. yields a.b.c.1 through a.b.c.254. The futures are not awaited, so this
        // returns before the scan ends.
        for (int i = 1; i < 255; ++i) {
            String host = subnetPrefix + i;
            checkSocketIP(executor, host);
        }
    }

    private Future<Boolean> checkSocketIP(ExecutorService executor, final String ip) {
        // The timeout is in milliseconds, so a host counts as live only if it accepts on port 80
        // within 15 ms.
        final int timeout = 15;
        return executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, 80), timeout);
                    // A successful connect only queues the HTTP probe; the boolean stays in a
                    // future that findPrinters does not read.
                    checkIPAddress(executor, ip);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        });
    }

    private Future<Void> checkIPAddress(ExecutorService executor, final String ip) {
        return executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String url = "http://" + ip + "/cgi/state";

                OkHttpClient client = new OkHttpClient();
                Request request_test = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                // This first request carries no credentials. Only a 401 challenge marks the host
                // as a candidate; any other status ends the probe without a report.
                Response response = client.newCall(request_test).execute();

                if (response.code() == 401) {
                    // The repeat goes through sendRequestSync to answer the digest challenge. If
                    // the reply is not a JSON object, the task throws and no report is made.
                    final String mgResponse = sendRequestSync(url, null, "get");
                    JSONParser parser = new JSONParser();
                    JSONObject objResp = (JSONObject) parser.parse(mgResponse);

                    // A device is reported only when its state JSON has all three keys: model,
                    // name and serial.
                    boolean checkModel = objResp.containsKey("model")
                            && objResp.containsKey("name")
                            && objResp.containsKey("serial");
                    if (checkModel) {
                        WebViewHelper.runJsOnMgFound(ip, objResp.toJSONString());
                    }
                }

                return null;
            }
        });
    }
}
