// Stand-in for Google Play services Wallet (com.google.android.gms.wallet.PaymentDataRequest), which is not
// served on Maven Central. Plain stand-in: the request JSON.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {

    final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }
}
