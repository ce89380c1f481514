/*
 * Posts a capture transaction for the order whose id is the stored coupon's code and reports the
 * result to a Messenger with what code 5. requestOrderCapture reads the coupon from AppCache, puts
 * its code into the transaction URL and builds the body with buildCaptureJson.
 * NetworkRequestSender then calls onSuccess or onFailure on this handler. onSuccess reads
 * transaction.status through TransactionParser and replies with it under ID, while onFailure
 * replies with REQUEST_STATUS false.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.privaza.shopify.cache.AppCache;
import ecommerce.privaza.shopify.cache.Coupon;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class OrderCaptureRequest extends BaseResponseHandler {
    private final static String TAG = OrderCaptureRequest.class.getSimpleName();
    private Utility utility;
    private Messenger replyMessenger = null;
    private Context context     = null;

    public OrderCaptureRequest(Messenger replyMessenger,
                             Context context) {
        this.replyMessenger = replyMessenger;
        this.context = context;
        utility = Utility.getInstance(this.context);
    }

    public void requestOrderCapture(){
        NetworkRequestSender requestSender = new NetworkRequestSender(this);
        requestSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        String url = utility.getURL(LibConstants.REQUEST_TYPE.TRANSACTION_REQUEST);
        AppCache cache = new AppCache(context);
        Coupon coupon = cache.getCoupon();
        // Every @order_id placeholder in the URL becomes the coupon code, and the same code is
        // used as order_id in the body.
        url = url.replaceAll("@order_id",coupon.getCouponCode());

        String data = buildCaptureJson(coupon.getCouponCode());
        requestSender.post(context, url, data);
    }

    /**
     * Builds {"transaction":{amount, gateway, kind, order_id, test}} with every value as a string;
     * amount is the coupon discount read again from a new AppCache. If a put throws, the object
     * built so far is still returned.
     */
    String buildCaptureJson(String transaction_id) {
        JSONObject capture = new JSONObject();
        JSONObject transaction = new JSONObject();
        try {
            transaction.put("amount", String.valueOf(new AppCache(context).getCoupon().getDiscount()));
            transaction.put("gateway", "bogus");
            transaction.put("kind", "capture");
            transaction.put("order_id", transaction_id);
            transaction.put("test", "true");
            capture.put("transaction", transaction);
        } catch (JSONException e) {
            e.printStackTrace();
            new ExceptionReportTask(context,e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
        return capture.toString();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (responseBody != null){
            String data = new String(responseBody);
            Logger.log(TAG,"onFailure");
        }
        // Both replies in this class use the fixed what code 5, not a value passed to the
        // constructor.
        Message message = Message.obtain(null,5);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        message.setData(bundle);


        try {
            replyMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();

            new ExceptionReportTask(context,e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String data = new String(responseBody);
            TransactionParser transactionParser = new TransactionParser(data);
            String status = transactionParser.getStatus();

            Message message = Message.obtain(null,5);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            // status can be null when the body has no usable transaction object; it is still sent
            // with REQUEST_STATUS true.
            bundle.putString("ID",status);
            message.setData(bundle);
            replyMessenger.send(message);
        }catch (Exception e){
            e.printStackTrace();

            new ExceptionReportTask(context,e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * This class will parse the transaction json.
     */
    class TransactionParser extends CheckoutIdHolder {
        String json = null;
        TransactionParser (String json){
            super(json);
            this.json = json;
        }

        public String getStatus() {
            return readStatus();
        }

        /**
         * Returns transaction.status, an empty string when the transaction has no status (the
         * optString default), and null when json is empty, has no transaction key, or its
         * transaction value is not an object or fails to parse.
         */
        String readStatus (){
            try {
                if (!TextUtils.isEmpty(json)){
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("transaction")){
                        JSONObject transactionJson =  jsonObject.optJSONObject("transaction");
                        return transactionJson.optString("status");
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                new ExceptionReportTask(context,e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
            }
            return null;
        }
    }
}
