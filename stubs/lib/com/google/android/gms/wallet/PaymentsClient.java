// Stand-in for Google Play services Wallet (com.google.android.gms.wallet.PaymentsClient), which is not served on
// Maven Central. Plain stand-in for a payment service: no network and no payment sheet. A well-formed request
// (JSON with allowedPaymentMethods) is answered ready / with a test token; anything else fails.
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.UUID;

public class PaymentsClient {

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return new Task<>(hasPaymentMethods(request.json), null);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!hasPaymentMethods(request.json)) {
            return new Task<>(null, new ApiException(8, "Invalid payment data request"));
        }
        Intent data = new Intent().putExtra(PaymentData.EXTRA_TOKEN, "{\"environment\":" + environment
                + ",\"token\":\"" + UUID.randomUUID() + "\"}");
        return new Task<>(PaymentData.getFromIntent(data), null);
    }

    private static boolean hasPaymentMethods(String json) {
        try {
            return new JSONObject(json).getJSONArray("allowedPaymentMethods").length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
