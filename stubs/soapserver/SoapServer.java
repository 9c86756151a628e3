// Stand-in for the card SDK's SOAP back end (the AppWS endpoints /service, /ikhokha, /merchant and
// /payments), which can't be had: a plain HTTP server on 127.0.0.1 (ephemeral port) that parses each
// SOAP request with the ksoap2 stand-in, dispatches on the local name of the Body's first child to
// the Operation registered for it (namespaces, paths and SOAPAction are ignored) and answers
// <opResponse><return>{what the operation returns}</return></opResponse>, or a SOAP Fault (HTTP 500)
// when the operation throws one or none is registered.
package soapserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SoapServer extends NanoHTTPD {

    /** One SOAP operation: gets the operation element, returns the children of <return>. */
    public interface Operation {
        SoapObject answer(SoapObject request, String path) throws SoapFault;
    }

    private final Map<String, Operation> operations = new HashMap<String, Operation>();
    /** Operation elements received, in order. */
    public final List<SoapObject> received = new ArrayList<SoapObject>();

    public SoapServer() {
        super("127.0.0.1", 0);
    }

    public SoapServer on(String operation, Operation handler) {
        operations.put(operation, handler);
        return this;
    }

    public SoapServer begin() throws IOException {
        start(SOCKET_READ_TIMEOUT, true);
        return this;
    }

    /** Base URL, e.g. http://127.0.0.1:41234 */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        try {
            String length = session.getHeaders().get("content-length");
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
            InputStream in = session.getInputStream();
            for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0; off += n) {
            }
            envelope.parse(body);
            if (!(envelope.bodyIn instanceof SoapObject)) {
                throw new SoapFault("soap:Client", "No operation in the request", null, null);
            }
            SoapObject request = (SoapObject) envelope.bodyIn;
            synchronized (this) {
                received.add(request);
            }
            Operation op = operations.get(request.getName());
            if (op == null) {
                throw new SoapFault("soap:Client", "Unknown operation " + request.getName(), null, null);
            }
            SoapObject result = op.answer(request, session.getUri());
            SoapObject reply = new SoapObject(request.getNamespace(), request.getName() + "Response");
            reply.addProperty("return", result);
            envelope.bodyOut = reply;
            return xml(Response.Status.OK, envelope.createRequestData());
        } catch (SoapFault fault) {
            envelope.bodyOut = fault;
        } catch (Exception e) {
            envelope.bodyOut = new SoapFault("soap:Server", String.valueOf(e), null, null);
        }
        try {
            return xml(Response.Status.INTERNAL_ERROR, envelope.createRequestData());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
    }

    private static Response xml(Response.Status status, byte[] data) {
        return newFixedLengthResponse(status, "text/xml;charset=utf-8", new ByteArrayInputStream(data), data.length);
    }

    /** A complex element with the given name/value pairs as children (null values are left out). */
    public static SoapObject obj(Object... nameValues) {
        SoapObject o = new SoapObject("", "");
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                o.addProperty((String) nameValues[i], nameValues[i + 1]);
            }
        }
        return o;
    }

    /** The child at a slash-separated path ("request/request/email"), or null. */
    public static Object get(SoapObject o, String path) {
        Object cur = o;
        for (String part : path.split("/")) {
            if (!(cur instanceof SoapObject) || !((SoapObject) cur).hasProperty(part)) {
                return null;
            }
            cur = ((SoapObject) cur).getProperty(part);
        }
        return cur;
    }

    /** The text at a path; null when absent or complex. */
    public static String text(SoapObject o, String path) {
        Object v = get(o, path);
        return v instanceof SoapPrimitive ? v.toString() : null;
    }

    /** All complex children of o named name, in order. */
    public static List<SoapObject> all(SoapObject o, String name) {
        List<SoapObject> list = new ArrayList<SoapObject>();
        for (int i = 0; o != null && i < o.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            o.getPropertyInfo(i, info);
            if (name.equals(info.name) && info.value instanceof SoapObject) {
                list.add((SoapObject) info.value);
            }
        }
        return list;
    }
}
