/*
 * Renews the logged-in customer's access token when its expiry is near, and broadcasts a logout
 * when renewal fails. renewSession compares the days between now and the stored token's expiresAt
 * with a threshold saved under renew_days; at or below the threshold it asks
 * ProductByHandleFetcher to renew the token, with callbacks on a main-thread handler. A response
 * with a non-empty token is stored as JSON under CUSTOMERNEWTOKEN, passed to storeRenewDays and
 * set as the in-memory token. A null or empty response, an error, or an exception while storing
 * sends the logout_broadcast intent.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer.CustomerAccessToken;
import ecommerce.plobalapps.shopify.buy3.products.ProductByHandleFetcher;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.privaza.shopify.cache.ProductParser;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;

public class SessionRenewTask {
    private static final String TAG = SessionRenewTask.class.getSimpleName();
    private int what;
    private Messenger messenger = null;
    private Context context = null;
    private Utility utility;

    public SessionRenewTask(int what, Messenger messenger, Context context) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(this.context);
    }

    public void renewSession() {
        // Nothing happens for a logged-out user; for a logged-in one, a stored access token must
        // exist, since expiresAt is read from it directly.
        if (utility.IsUserLoggedIn()) {
            CustomerAccessToken accessToken = SDKUtility.getCustomerAccessToken();
            String lastRenewDays = utility.getUserDetailsByKey("renew_days");
            // The elapsed time in days is cast to int before it is compared with the threshold.
            int days = (int) ProductParser.elapsedTime(Calendar.getInstance().getTime(), accessToken.expiresAt, TimeUnit.DAYS);
            Logger.log(TAG, "Day Difference From Today : " + days);
            Logger.log(TAG, "Half Days Count : " + lastRenewDays);
            // renew_days must hold a numeric string, or parseInt throws out of renewSession; for
            // example, 10 days against "15" sends a renewal, while 20 days skips it.
            if (days <= Integer.parseInt(lastRenewDays)) {
                Logger.log(TAG, "Sent Renew token request");
                ProductByHandleFetcher tokenRenewer = new ProductByHandleFetcher(MainThreadHandler.create(), SDKUtility.graphClient());
                tokenRenewer.renewAccessToken(accessToken.accessToken, new ResponseCallback<CustomerAccessToken>() {
                    @Override
                    public void onResponse(CustomerAccessToken re_token) {
                        // Both a null token and an empty accessToken count as a failed renewal.
                        if (re_token != null && !TextUtils.isEmpty(re_token.accessToken)) {
                            try {
                                Logger.log(TAG, "Token renewed successfully");
                                String json = new Gson().toJson(re_token);
                                // The token is stored before the in-memory token is swapped; if
                                // any of these steps throws, the user is logged out, even though
                                // the server returned a token.
                                utility.storeUserDetailsByKeyValuePair("CUSTOMERNEWTOKEN", json);
                                utility.storeRenewDays(re_token);
                                SDKUtility.setCustomerAccessToken(re_token);
                            } catch (Exception e) {
                                broadcastLogout();
                            }
                        } else {
                            broadcastLogout();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        broadcastLogout();
                    }
                });
            } else {
                Logger.log(TAG, "Renewed token ignored as not required");
            }
        }
    }

    /**
     * Sends a broadcast with the action logout_broadcast; a failure to send is passed to
     * ExceptionReportTask and not rethrown.
     */
    private void broadcastLogout() {
        try {
            Logger.log(TAG, "Failed to renew session");
            Intent logoutIntent = new Intent("logout_broadcast");
            context.sendBroadcast(logoutIntent);
        } catch (Exception e) {
            new ExceptionReportTask(this.context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
