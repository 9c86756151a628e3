package com.brarilio.helpers;

/**
 * Where the fixed hosts the code names point. On a device nothing is set and every address stays
 * as written. The system property "brarilio.server" (e.g. "http://127.0.0.1:8080") sends the
 * settings, reachability and POS page requests to that server instead, with its scheme;
 * "brarilio.localIp" gives the address the app reports and scans from, in place of the network
 * interface's.
 */
public final class HostSettings {
    public static final String SERVER = "brarilio.server";
    public static final String LOCAL_IP = "brarilio.localIp";

    private HostSettings() {
    }

    /** The URL as given, or with its scheme and host replaced by the set server. */
    public static String url(String url) {
        String server = System.getProperty(SERVER);
        if (server == null) return url;
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /** "host/path" as given, or with the host replaced by the set server's host and port. */
    public static String domain(String domain) {
        String server = System.getProperty(SERVER);
        if (server == null) return domain;
        int path = domain.indexOf('/');
        return server.substring(server.indexOf("://") + 3) + (path < 0 ? "" : domain.substring(path));
    }

    /** The scheme put before a "host/path": https, or the set server's. */
    public static String scheme() {
        String server = System.getProperty(SERVER);
        return server == null ? "https://" : server.substring(0, server.indexOf("://") + 3);
    }

    /** The set local address, or null to take the network interface's. */
    public static String localIp() {
        return System.getProperty(LOCAL_IP);
    }
}
