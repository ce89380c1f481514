// Stand-in for Google Play services base (com.google.android.gms.common.ConnectionResult), which is not served
// on Maven Central. Plain stand-in: the result of a Play services connection (the stand-in client never fails).
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
