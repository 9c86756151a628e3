package com.brarilio.helpers;

/**
 * Where the fixed addresses the code names point. On a device nothing is set and every address
 * stays as written. System properties:
 * "brarilio.server" (e.g. "http://127.0.0.1:8080") takes the requests to the fixed hosts (settings,
 * POS page, file upload), with its scheme; "brarilio.host.NAME" does so for host NAME alone;
 * "brarilio.localIp" is the address the app reports and scans from, in place of the interface's;
 * "brarilio.broadcast" replaces the broadcast address 255.255.255.255 (and leaves out the Star
 * library's LAN search, which broadcasts there itself);
 * "brarilio.multicast" = "off" leaves the multicast group unjoined (a loopback run has none);
 * "brarilio.grpc.plaintext" = "true" opens gRPC channels without TLS;
 * "brarilio.port.N" is the port a server of the app listens on in place of port N (0: any free one).
 */
public final class HostSettings {
    public static final String SERVER = "brarilio.server";
    public static final String LOCAL_IP = "brarilio.localIp";

    private HostSettings() {
    }

    /** The URL as given, or with its scheme and host replaced by the set server. */
    public static String url(String url) {
        int hostStart = url.indexOf("://") + 3;
        int path = url.indexOf('/', hostStart);
        String server = System.getProperty("brarilio.host." + url.substring(hostStart, path < 0 ? url.length() : path),
                System.getProperty(SERVER));
        if (server == null) return url;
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

    /** The broadcast address to send to in place of the given one. */
    public static String broadcast(String address) {
        return System.getProperty("brarilio.broadcast", address);
    }

    /** The multicast group to join, or null when joining is off. */
    public static String multicastGroup(String group) {
        return "off".equals(System.getProperty("brarilio.multicast")) ? null : group;
    }

    /** Whether gRPC channels go without TLS. */
    public static boolean grpcPlaintext() {
        return Boolean.getBoolean("brarilio.grpc.plaintext");
    }

    /** The port to listen on in place of the given one. */
    public static int port(int port) {
        return Integer.getInteger("brarilio.port." + port, port);
    }

    /** The set local address, or null to take the network interface's. */
    public static String localIp() {
        return System.getProperty(LOCAL_IP);
    }
}
