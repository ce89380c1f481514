// Stand-in for the CleverTap Android SDK (com.clevertap.android.sdk.ActivityLifecycleCallback), which is not served
// on Maven Central. Plain stand-in: registering does nothing.
package com.clevertap.android.sdk;

import android.app.Application;

public class ActivityLifecycleCallback {

    /**
     * Empty here; CleverTap registers activity lifecycle callbacks.
     */
    public static void register(Application application) {
    }
}
