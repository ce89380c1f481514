// Stand-in for Google Play services Wallet (com.google.android.gms.wallet.PaymentData), which is not served on
// Maven Central. Plain stand-in: the payment token the payment sheet hands back in the activity result.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    static final String EXTRA_TOKEN = "com.google.android.gms.wallet.PaymentData.token";

    private final PaymentMethodToken token;

    private PaymentData(PaymentMethodToken token) {
        this.token = token;
    }

    public static PaymentData getFromIntent(Intent data) {
        return data == null || !data.hasExtra(EXTRA_TOKEN) ? null
                : new PaymentData(new PaymentMethodToken(data.getStringExtra(EXTRA_TOKEN)));
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return token;
    }
}
