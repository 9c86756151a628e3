package com.brarilio;

import example.apphost.AppHostServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * The settings and POS page host that all app tests share: the app keeps the settings URL it
 * first read, so every test must point it at the same server. It also starts the ZalsaVel SDK, as
 * MainApplication does on a device (it skips it under Robolectric), since apploaded observes its user.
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
        try {
            Method initZalsavel = MainApplication.class.getDeclaredMethod("initZalsavel");
            initZalsavel.setAccessible(true);
            initZalsavel.invoke(RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return host;
    }
}
