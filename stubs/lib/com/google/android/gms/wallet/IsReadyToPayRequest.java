// Stand-in for Google Play services Wallet (com.google.android.gms.wallet.IsReadyToPayRequest), which is not
// served on Maven Central. Plain stand-in: the request JSON.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

    final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }
}
