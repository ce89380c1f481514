/*
 * Fetches analytics settings from the backend with a GET and reports the outcome to the caller's
 * Messenger as message what 41, carrying REQUEST_STATUS and RESPONSE in its data bundle. The
 * request sender is handed this handler, and the onSuccess and onFailure overrides receive the
 * reply. Call sendAnalytics after construction. On success the raw response is cached in
 * preferences, and the credential fields in each entry of the "analytics" array are saved through
 * AppFunctions.
 */
package elvidor.android.app.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class AnalyticsHandler extends BaseResponseHandler {

    /**
     * Receives the result messages. It is used without a null check, so it must be set to a live
     * Messenger.
     */
    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * Must hold "api_key" and "app_id". If either is missing, getString throws inside
     * sendAnalytics, the empty catch swallows it, and no request is sent.
     */
    private JSONObject appDetails;
    /**
     * Optional, and set only by the four-argument constructor. When it is non-empty it is sent as
     * the analytics_access_token query parameter.
     */
    private String accessToken;

    public AnalyticsHandler(Messenger replyMessenger, Context context, JSONObject appDetails)
    {
        this.appDetails = appDetails;
        this.replyMessenger = replyMessenger;
        this.context = context;
    }

    public AnalyticsHandler(Messenger replyMessenger, Context context, JSONObject appDetails, String accessToken)
    {
        this.appDetails = appDetails;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.accessToken = accessToken;
    }

    /**
     * Adds the fixed headers, then sends a GET. With base URL B and token T the URL is B +
     * "analytics?analytics_access_token=T", and without a token it is B + "analytics". The token
     * is appended as is, without encoding.
     */
    public void sendAnalytics(){
        try {
            NetworkRequestSender networkRequestSender = new NetworkRequestSender(this);
            networkRequestSender.addHeader("Api-Key",appDetails.getString("api_key"));
            networkRequestSender.addHeader("App-Id", appDetails.getString("app_id"));
            networkRequestSender.addHeader("Code-Version", AppGlobals.clientInfo.getCode_version());
            networkRequestSender.addHeader("Platform", "ANDROID");
            networkRequestSender.addHeader("Version-No", String.valueOf(1));

            // If no base URL has been stored, the string is empty and nothing is sent, so
            // replyMessenger never receives a message.
            SharedPreferences pref = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
            String baseUrl = pref.getString("base_url", "");
            if(!TextUtils.isEmpty(baseUrl)){
                String url = "";
                if(!TextUtils.isEmpty(accessToken)){
                    url = baseUrl+"analytics?analytics_access_token="+accessToken;
                } else {
                    url = baseUrl+"analytics";
                }

                networkRequestSender.get(url);
            }
        }catch(Exception e){

        }
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try{
            // A failure with a null body sends no message at all, so the caller only hears about
            // failures for which the server returned a body.
            if(responseBody != null){
                String response = new String(responseBody);
                Logger.log("AnalyticsHandler", "onFailure");
                // Uses the same what value as onSuccess, so the receiver tells success from
                // failure only by REQUEST_STATUS.
                Message msg = Message.obtain(null, 41);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putString("RESPONSE", response);
                msg.setData(bundle);
                replyMessenger.send(msg);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        try{

            String response = new String(responseBody);

            // An empty body skips everything below: no message, no caching and no credential
            // saving.
            if(!TextUtils.isEmpty(response)){

                Message msg = Message.obtain(null, 41);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("RESPONSE", response);
                // Caches the raw response under GOOGLE_ANALYTICS_RESPONSE in the preferences file
                // named after the package. commit writes synchronously on the current thread.
                SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                sp.edit().putString("GOOGLE_ANALYTICS_RESPONSE", response).commit();
                msg.setData(bundle);

                // The message is sent before the JSON is parsed, so the caller still gets the
                // reply if parsing below throws.
                replyMessenger.send(msg);

                AppFunctions plobalFunctions = AppFunctions.getInstance(context);

                JSONObject jsonObject = new JSONObject(response);
                // The "analytics" array is optional; if it is absent or JSON null, no credentials
                // are saved.
                if(!jsonObject.isNull("analytics")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("analytics");

                    String clevertapAccountId = null, clevertapToken = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // jsonObject is reused for each array entry, so the top-level response
                        // object is not reachable after this point.
                        jsonObject = jsonArray.getJSONObject(i);
                        // A missing or JSON-null key becomes Java null here.
                        clevertapAccountId = (!jsonObject.isNull("clevertap_account_id")) ? jsonObject.getString("clevertap_account_id") : null;
                        clevertapToken = (!jsonObject.isNull("clevertap_token")) ? jsonObject.getString("clevertap_token") : null;

                        // Called once per entry, in array order.
                        plobalFunctions.saveCleverTapCredentials(clevertapAccountId, clevertapToken);

                        // Unlike the pair above, missing intercom keys default to empty strings
                        // rather than null.
                        String intercomId = "";
                        String intercomApiKey = "";

                        if (!jsonObject.isNull("intercom_app_id")) {
                            intercomId = jsonObject.getString("intercom_app_id");
                        }

                        if (!jsonObject.isNull("intercom_api_key")) {
                            intercomApiKey = jsonObject.getString("intercom_api_key");
                        }

                        plobalFunctions.saveIntercomCredentials(intercomId, intercomApiKey);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
