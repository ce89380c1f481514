// Stand-in for the CleverTap Android SDK (com.clevertap.android.sdk.CleverTapAPI), which is not served on Maven
// Central. Plain stand-in: it keeps the credentials and drops profiles and events, nothing goes over the network.
package com.clevertap.android.sdk;

import android.content.Context;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CleverTapAPI {

    private static CleverTapAPI instance;
    private static String accountId;
    private static String accountToken;

    /**
     * Never throws and ignores the context here, while CleverTap throws when the account metadata
     * is missing.
     */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null)
            instance = new CleverTapAPI();
        return instance;
    }

    public static void changeCredentials(String id, String token) {
        accountId = id;
        accountToken = token;
    }

    public void registerToken(String token, boolean register) {
    }

    public void onUserLogin(Map<String, Object> profile) {
    }

    public void pushEvent(String eventName) {
    }

    public void pushEvent(String eventName, Map<String, Object> properties) {
    }

    public void pushChargedEvent(HashMap<String, Object> chargeDetails, ArrayList<HashMap<String, Object>> items) {
    }
}
