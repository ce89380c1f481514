// Stand-in for Google Play services GCM (com.google.android.gms.gcm.GoogleCloudMessaging), which is not served on
// Maven Central. Plain stand-in: registration makes a device token locally (the same token for the same app and sender id);
// nothing goes over the network and no push message ever arrives.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // Only the first sender id is used here; GCM registers all given ids.
        String seed = context.getPackageName() + ":" + senderIds[0];
        return "gcm-" + UUID.nameUUIDFromBytes(seed.getBytes("UTF-8"));
    }
}
