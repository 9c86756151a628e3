package com.brarilio;

import example.apphost.AppHostServer;

/**
 * The settings and POS page host that all app tests share: the app keeps the settings URL it
 * first read, so every test must point it at the same server.
 */
final class AppTestHost {
    private static AppHostServer host;

    private AppTestHost() {
    }

    static synchronized AppHostServer start() throws java.io.IOException {
        if (host == null) host = AppHostServer.startLocal();
        System.setProperty("brarilio.server", host.baseUrl());
        System.setProperty("brarilio.localIp", "127.0.0.1");
        // The activity's offline-sync server gets a port of its own: another JVM may hold 8846.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            System.setProperty("brarilio.port.8846", String.valueOf(s.getLocalPort()));
        }
        return host;
    }
}
