// Stand-in for Google Play services base (com.google.android.gms.common.api.ApiException), which is not served on
// Maven Central. Plain stand-in: the failure of a Play services call, with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
