// Stand-in for the Intercom Android SDK (io.intercom.android.sdk.push.IntercomPushClient), which is not served on
// Maven Central. Plain stand-in: the push token is kept, not sent anywhere.
package io.intercom.android.sdk.push;

import android.app.Application;

public class IntercomPushClient {

    private static String pushToken;

    public void sendTokenToIntercom(Application application, String token) {
        pushToken = token;
    }
}
