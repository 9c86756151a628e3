/*
 * Stand-in for an MG fiscal printer's HTTP interface: every path needs HTTP digest authentication
 * (user "1", password "0", as the app's defaults): without valid credentials it answers 401 with a
 * digest challenge. GET /cgi/state answers the printer's state JSON (model, name, serial, and the
 * number of documents it has taken); POST or GET on another /cgi/ path takes the request as a
 * document and answers its number. Not the printer's firmware.
 */
package fiscaldevices;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MgPrinterStandIn extends NanoHTTPD {
    private static final String REALM = "MG printer";
    private final String nonce = UUID.randomUUID().toString().replace("-", "");
    /** The bodies (POST) or query strings (GET) of the documents taken, in order. */
    public final List<String> documents = Collections.synchronizedList(new ArrayList<>());

    public MgPrinterStandIn(String address, int port) throws IOException {
        super(address, port);
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean authorized(IHTTPSession session) {
        String header = session.getHeaders().get("authorization");
        if (header == null || !header.startsWith("Digest ")) return false;
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header.substring(7));
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        if (!"1".equals(p.get("username")) || !nonce.equals(p.get("nonce"))) return false;
        String ha1 = md5("1:" + REALM + ":0");
        String ha2 = md5(session.getMethod().name() + ":" + p.get("uri"));
        String expected = p.containsKey("qop")
                ? md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
                : md5(ha1 + ":" + nonce + ":" + ha2);
        return expected.equals(p.get("response"));
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The body is read first, also when refused, so the next request on the connection starts clean.
        Map<String, String> files = new HashMap<>();
        if (session.getMethod() == Method.POST) {
            try {
                session.parseBody(files);
            } catch (Exception e) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.toString());
            }
        }
        if (!authorized(session)) {
            Response r = newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "Unauthorized");
            r.addHeader("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5");
            return r;
        }
        String uri = session.getUri();
        if (uri.equals("/cgi/state"))
            return newFixedLengthResponse(Response.Status.OK, "application/json",
                    "{\"model\":\"MG-T808\",\"name\":\"MG stand-in\",\"serial\":\"MG00000001\",\"documents\":" + documents.size() + "}");
        if (!uri.startsWith("/cgi/")) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
        String body = session.getMethod() == Method.POST ? files.get("postData") : session.getQueryParameterString();
        documents.add(uri + " " + body);
        return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"id\":" + documents.size() + "}");
    }
}
