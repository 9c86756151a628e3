// Stand-in for ksoap2-android (org.ksoap2.transport.HttpTransportSE), which Maven Central does not
// serve: posts the envelope's request document to the URL over HttpURLConnection (SOAPAction
// header, extra headers) and parses the reply (also a Fault sent with HTTP 500) into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
    protected final String url;
    protected final int timeout;
    public boolean debug;
    public String requestDump;
    public String responseDump;
    private ServiceConnection pending;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** The connection the next call uses; headers set on it are sent with that call. */
    public ServiceConnection getServiceConnection() throws IOException {
        if (pending == null) {
            pending = new ServiceConnection(url, timeout);
        }
        return pending;
    }

    public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope) throws IOException {
        return call(soapAction, envelope, null);
    }

    /** Sends the request and fills envelope.bodyIn; returns the reply's HTTP headers. */
    public List<HeaderProperty> call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException {
        // In this stub, any envelope other than a SoapSerializationEnvelope fails this cast with a
        // ClassCastException, whereas ksoap2's transport writes any SoapEnvelope.
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] request = env.createRequestData();
        if (debug) {
            requestDump = new String(request, "UTF-8");
        }
        ServiceConnection sc = getServiceConnection();
        pending = null;
        if (envelope.version == SoapEnvelope.VER12) {
            sc.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=" + soapAction);
        } else {
            sc.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            sc.setRequestProperty("SOAPAction", soapAction);
        }
        if (headers != null) {
            for (HeaderProperty h : headers) {
                sc.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        sc.connection.setFixedLengthStreamingMode(request.length);
        OutputStream os = sc.connection.getOutputStream();
        os.write(request);
        os.close();
        int status = sc.connection.getResponseCode();
        InputStream is = status >= 400 ? sc.connection.getErrorStream() : sc.connection.getInputStream();
        byte[] reply = is == null ? new byte[0] : readAll(is);
        if (debug) {
            responseDump = new String(reply, "UTF-8");
        }
        List<HeaderProperty> replyHeaders = new ArrayList<HeaderProperty>();
        for (Map.Entry<String, List<String>> e : sc.connection.getHeaderFields().entrySet()) {
            for (String v : e.getValue()) {
                replyHeaders.add(new HeaderProperty(e.getKey(), v));
            }
        }
        sc.connection.disconnect();
        if (status >= 400 && status != 500) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        env.parse(reply);
        return replyHeaders;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = is.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }
}
