// Stand-in for Google Play services Wallet (com.google.android.gms.wallet.AutoResolveHelper), which is not served
// on Maven Central. Plain stand-in: the task's outcome goes straight back to the activity's onActivityResult
// (RESULT_OK with the payment data, or RESULT_ERROR), as the payment sheet would return it.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<PaymentData>() {
            @Override
            public void onComplete(Task<PaymentData> task) {
                Intent data = new Intent();
                int resultCode = Activity.RESULT_OK;
                try {
                    PaymentData paymentData = task.getResult(Exception.class);
                    data.putExtra(PaymentData.EXTRA_TOKEN, paymentData.getPaymentMethodToken().getToken());
                } catch (Exception e) {
                    resultCode = RESULT_ERROR;
                    data.putExtra(EXTRA_STATUS, e.getMessage());
                }
                try {
                    activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT).send(resultCode);
                } catch (PendingIntent.CanceledException e) {
                    // the activity is gone; nobody waits for the result
                }
            }
        });
    }

    /**
     * Gives the failure message; Play services returns a Status object instead.
     */
    public static String getStatusFromIntent(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_STATUS);
    }
}
