// Stand-in for ksoap2-android (org.ksoap2.transport.ServiceConnection), which Maven Central does
// not serve: the HTTP connection of the next call, open to request headers before it is sent.
package org.ksoap2.transport;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceConnection {
    final HttpURLConnection connection;

    ServiceConnection(String url, int timeout) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
    }

    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }
}
