// Stand-in for the app's web hosts (the settings host, the POS web page host and the file upload host): an
// HTTP server on this machine. "/" answers 200 (the reachability check); a POST to "/" keeps the multipart
// part "file" and answers {"success":true,"key":..,"name":..,"size":..} as the upload host does.
// "/settings" gives the first-line JSON {"url":"<host:port>/pos"} that points the app at this server's
// POS page, "/pos" serves a page that only names itself. Point the app at it with the system property
// brarilio.server (com.brarilio.helpers.HostSettings), e.g. "http://127.0.0.1:" + server.getListeningPort().
package example.apphost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;
import org.json.simple.JSONObject;

public class AppHostServer extends NanoHTTPD {
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    public AppHostServer(int port) {
        super("127.0.0.1", port);
    }

    /** Starts on a free port of 127.0.0.1. */
    public static AppHostServer startLocal() throws IOException {
        AppHostServer server = new AppHostServer(0);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** The contents of the file uploaded under this key, null if none. */
    public byte[] upload(String key) {
        return uploads.get(key);
    }

    /** A POST to "/": keeps the multipart part "file" under a new key and answers as the file host does. */
    private Response keepUpload(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
            byte[] contents = Files.readAllBytes(Paths.get(files.get("file")));
            String key = UUID.randomUUID().toString().substring(0, 12);
            uploads.put(key, contents);
            JSONObject answer = new JSONObject();
            answer.put("success", true);
            answer.put("key", key);
            answer.put("name", session.getParameters().get("file").get(0));
            answer.put("size", contents.length);
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toJSONString());
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.getMessage());
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        switch (session.getUri()) {
            case "/":
                if (session.getMethod() == Method.POST) return keepUpload(session);
                return newFixedLengthResponse(Response.Status.OK, "text/plain", "");
            case "/settings":
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        "{\"url\":\"127.0.0.1:" + getListeningPort() + "/pos\"}\n");
            case "/pos":
                return newFixedLengthResponse(Response.Status.OK, "text/html",
                        "<html><head><title>POS</title></head><body>POS</body></html>");
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
        }
    }
}
