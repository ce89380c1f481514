// Stand-in for Google Play services base (com.google.android.gms.common.GoogleApiAvailability), which is not
// served on Maven Central. Plain stand-in: the stand-in Play services (gcm, wallet) are always present, so the
// check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
