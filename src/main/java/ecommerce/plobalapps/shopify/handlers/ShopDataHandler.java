/*
 * Downloads the shop's JSON over HTTP with basic auth and reports the outcome to a Messenger with
 * message code 9. fetchShopData hands this object to NetworkRequestSender as its response handler,
 * so the result arrives in onSuccess or onFailure. A non-empty response is saved to
 * SharedPreferences and loaded into Utility before the success reply, and failures reply with a
 * false status.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import cz.msebera.android.httpclient.Header;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class ShopDataHandler extends BaseResponseHandler {
    private Messenger replyMessenger = null;
    private Context context = null;
    private Utility utility;

    public ShopDataHandler(Messenger messenger, Context context) {
        this.replyMessenger = messenger;
        this.context = context;
        utility = Utility.getInstance(this.context);
    }

    public void fetchShopData() {
        NetworkRequestSender nrs = new NetworkRequestSender(this);
        nrs.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        nrs.get(utility.getURL(LibConstants.REQUEST_TYPE.SHOP_JSON_REQUEST));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (responseBody != null) {
            String response = new String(responseBody);
            Logger.log("TransactionHandler", "onFailure");
        }
        Message msg = Message.obtain(null, 9);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        msg.setData(bundle);
        try {
            replyMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // Bytes are decoded with the platform default charset; a null body throws here, is
            // reported, and no reply is sent.
            String response = new String(responseBody);
            // An empty response sends no reply at all.
            if (!TextUtils.isEmpty(response)) {
                // Saving happens before the reply, but saveShopResponse catches its own errors, so
                // a failed save still leads to a true status.
                saveShopResponse(response);
                Message msg = Message.obtain(null, 9);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                msg.setData(bundle);
                replyMessenger.send(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void saveShopResponse(String response) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE).edit();
            editor.putString("SHOP_RESPONSE", response);
            // commit writes synchronously, so the stored JSON is in place before initShopData runs
            // and before the reply is sent.
            editor.commit();
            // If initShopData throws, the raw JSON stays stored, because it was committed first.
            utility.initShopData(response);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
