// Stand-in for the Intercom chat SDK (a hosted messaging service; its served AAR needs Material 1.6
// and Compose resources that this build's aapt cannot link). It keeps the client state the app sets
// (the registered user, launcher and in-app message visibility) and reaches no server.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    public enum Visibility { VISIBLE, GONE }

    private static Intercom client;

    private final String apiKey;
    private final String appId;
    private Registration user;
    private Visibility launcherVisibility = Visibility.GONE;
    private Visibility inAppMessageVisibility = Visibility.VISIBLE;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (application == null || apiKey == null || appId == null) throw new IllegalArgumentException("Intercom needs an application, api key and app id");
        client = new Intercom(apiKey, appId);
    }

    public static synchronized Intercom client() {
        if (client == null) throw new IllegalStateException("Please call Intercom.initialize() before requesting the client.");
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
    }

    public void logout() {
        user = null;
    }

    public Registration getUser() {
        return user;
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    public Visibility getLauncherVisibility() {
        return launcherVisibility;
    }

    public void setInAppMessageVisibility(Visibility visibility) {
        inAppMessageVisibility = visibility;
    }

    public Visibility getInAppMessageVisibility() {
        return inAppMessageVisibility;
    }
}
