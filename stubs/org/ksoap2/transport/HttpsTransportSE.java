// Stand-in for ksoap2-android (org.ksoap2.transport.HttpsTransportSE), which Maven Central does not
// serve: HttpTransportSE to https://host:port/file.
package org.ksoap2.transport;

public class HttpsTransportSE extends HttpTransportSE {
    public HttpsTransportSE(String host, int port, String file, int timeout) {
        super("https://" + host + ":" + port + file, timeout);
    }
}
