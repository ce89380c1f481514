// Stand-in for Google Play services Wallet (com.google.android.gms.wallet.PaymentMethodToken), which is not
// served on Maven Central. Plain stand-in: the payment token string.
package com.google.android.gms.wallet;

public final class PaymentMethodToken {

    private final String token;

    PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
