// Stand-in for the Intercom Android SDK (io.intercom.android.sdk.Intercom), which is not served on Maven Central.
// Plain stand-in: it keeps the workspace keys, the registered user and the launcher visibility in memory;
// nothing goes over the network.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    public enum Visibility {
        VISIBLE, GONE
    }

    private static Intercom client;

    private final String apiKey;
    private final String appId;
    private Registration user;
    private boolean unidentified;
    private Visibility launcherVisibility = Visibility.GONE;

    private Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static void initialize(Application application, String apiKey, String appId) {
        // The application is ignored here, while the SDK uses it to set itself up.
        client = new Intercom(apiKey, appId);
    }

    public static Intercom client() {
        if (client == null) {
            client = new Intercom(null, null);
        }
        return client;
    }

    public void registerUnidentifiedUser() {
        user = null;
        unidentified = true;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
        unidentified = false;
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }

    public void logout() {
        user = null;
        unidentified = false;
        launcherVisibility = Visibility.GONE;
    }
}
