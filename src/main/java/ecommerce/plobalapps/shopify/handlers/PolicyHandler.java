/*
 * Fetches the store's policies over HTTP and reports them to a Messenger as a Message with what
 * 38. requestPolicies sends a GET with basic auth, built from Utility's API key and token, to the
 * POLICIES_REQUEST URL. The result comes back through the BaseResponseHandler callbacks onSuccess
 * and onFailure. On success only policies with a non-empty body are kept, and they are forwarded
 * as a JSON array string under TAG.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PolicyHandler extends BaseResponseHandler {

    private static final String TAG = PolicyHandler.class.getSimpleName();

    private Messenger messenger = null;
    private Context context = null;
    private Utility utility;

    public PolicyHandler(Messenger messenger, Context context) {
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
    }

    /**
     * This object is given to NetworkRequestSender as the handler, so the result arrives in its
     * onSuccess or onFailure rather than as a return value.
     */
    public void requestPolicies() {
        NetworkRequestSender requestSender = new NetworkRequestSender(this);
        requestSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        requestSender.get(utility.getURL(LibConstants.REQUEST_TYPE.POLICIES_REQUEST));
    }


    /**
     * Called when the network request fails. Sends a failed status to the messenger.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Status code, headers and body are ignored; every failure gives the same bare
        // REQUEST_STATUS false, with no TAG.
        Message message = Message.obtain(null, 38);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        message.setData(bundle);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),  "",this.getClass().getSimpleName());
            exceptionReportTask.execute();
        }

    }


    /**
     * Called when the network request is successful. Parses the response body and sends the
     * valid policies to the messenger.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        try {
            // Decoded with the platform default charset. An empty body sends no message at all,
            // and a null body throws and is caught, also without a reply.
            String response_str = new String(responseBody);
            if (!TextUtils.isEmpty(response_str)) {
                Message message = Message.obtain(null, 38);
                Bundle bundle = new Bundle();
                String validpolicies_str = parsePolicies(response_str);
                // parsePolicies returns null for a missing policies key or bad JSON, which gives
                // status false. A policies array with no usable entry returns "[]", which is not
                // empty, so the reply has status true with TAG "[]".
                if (!TextUtils.isEmpty(validpolicies_str)) {
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", validpolicies_str);
                } else {
                    bundle.putBoolean("REQUEST_STATUS", false);
                }
                message.setData(bundle);
                messenger.send(message);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(context, exception, AppGlobals.clientInfo.getApp_id(),  "",this.getClass().getSimpleName());
            exceptionReportTask.execute();
        }
    }

    /**
     * Keeps only the policies that have a non-empty body and returns them as a JSON array
     * string. Returns null when the response has no policies or cannot be parsed.
     */
    private String parsePolicies(String response_str) {
        try {
            JSONObject response_obj = new JSONObject(response_str);
            if (response_obj.has("policies")) {
                JSONArray policies_arr = response_obj.getJSONArray("policies");
                JSONArray validpolicies_arr = new JSONArray();
                for (int p = 0; p < policies_arr.length(); p++) {
                    // Entries without a body key, or with an empty body, are dropped; for example
                    // [{body:"x"},{body:""},{title:"y"}] keeps only the first.
                    if (policies_arr.getJSONObject(p).has("body")) {
                        if (!TextUtils.isEmpty(policies_arr.getJSONObject(p).getString("body")))
                            validpolicies_arr.put(policies_arr.getJSONObject(p));
                    }
                }
                return validpolicies_arr.toString();
            }
        }catch (Exception e){
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),  "",this.getClass().getSimpleName());
        }
        return null;
    }
}
