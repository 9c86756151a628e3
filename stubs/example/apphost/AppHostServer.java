// Stand-in for the app's web hosts (the settings host and the POS web page host): an HTTP server on
// this machine. "/" answers 200 (the reachability check), "/settings" gives the first-line JSON
// {"url":"<host:port>/pos"} that points the app at this server's POS page, "/pos" serves a page
// that only names itself. Point the app at it with the system property brarilio.server
// (com.brarilio.helpers.HostSettings), e.g. "http://127.0.0.1:" + server.getListeningPort().
package example.apphost;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

public class AppHostServer extends NanoHTTPD {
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

    @Override
    public Response serve(IHTTPSession session) {
        switch (session.getUri()) {
            case "/":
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
