/*
 * Sends a free-trial request as a JSON POST to the stored base URL + "userrequest", and reports
 * the outcome to the caller's Messenger under a what code the caller chooses. The params bundle
 * supplies the email, phone and preview code under string-resource keys, plus an "app_details"
 * JSON string that must hold "api_key" and "app_id" for the headers. Any error while building the
 * request is only printed, and then no reply message follows.
 */
package elvidor.android.app.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import elvidor.android.app.R;

import ecommerce.plobalapps.shopify.common.Utility;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class FreeTrialRequestHandler extends BaseResponseHandler {

    private Messenger replyMessenger = null;
    private Context context = null;
    private Utility utility;
    private Bundle params = null;
    /**
     * The what value for both success and failure replies; the caller picks it so its handler can
     * tell this reply apart.
     */
    private int messageWhat;

    public FreeTrialRequestHandler(int messageWhat, Messenger replyMessenger, Context context, Bundle params) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.utility = Utility.getInstance(this.context);
        this.params = params;
    }

    public void sendFreeTrialRequest() {
        try {
            // Missing values default to empty strings. A missing "app_details" yields "", which
            // the JSONObject constructor rejects; that throws, and no request is sent.
            String email = params.getString(context.getString(R.string.email), "");
            String idPhone = params.getString(context.getString(R.string.id_phone), "");
            String previewCode = params.getString(context.getString(R.string.preview_activity_preview_code), "");
            String appDetailsstring = params.getString("app_details", "");

            JSONObject appDetails = new JSONObject(appDetailsstring);

            NetworkRequestSender networkRequestSender = new NetworkRequestSender(this);
            networkRequestSender.addHeader("Api-Key", appDetails.getString("api_key"));
            networkRequestSender.addHeader("App-Id", appDetails.getString("app_id"));
            networkRequestSender.addHeader("sdk", "true");
            networkRequestSender.addHeader("Code-Version", AppGlobals.clientInfo.getCode_version());
            networkRequestSender.addHeader("Version-No", String.valueOf(1));
            networkRequestSender.addHeader("Platform", "ANDROID");

            // Chooses the Source header the same way as the init request: store source only when
            // the installer matches the installed_from_google resource.
            String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installerPackageName != null && installerPackageName.equals(context.getResources().getString(R.string.installed_from_google))) {
                networkRequestSender.addHeader("Source", context.getResources().getString(R.string.source_store));
            } else {
                networkRequestSender.addHeader("Source", context.getResources().getString(R.string.source_testing));
            }

            SharedPreferences pref = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
            String baseUrl = pref.getString("base_url", "");

            // No stored base URL means nothing is posted and no reply message is sent.
            if (!TextUtils.isEmpty(baseUrl)) {
                String url = "";

                url = baseUrl + "userrequest";

                // The body uses the same resource strings as keys that the params bundle is read
                // with, so changing those resources changes both the input keys and the JSON body.
                // For example, it yields {email, id_phone, "type":"free_trial_request", "code"}
                // with the resource-named keys.
                JSONObject postParams = new JSONObject();
                postParams.put(context.getString(R.string.email), email);
                postParams.put(context.getString(R.string.id_phone), idPhone);
                postParams.put("type", "free_trial_request");
                postParams.put("code", previewCode);


                networkRequestSender.post(context, url, postParams.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        try {
            String response = new String(responseBody);
            Logger.log("Contact US - ", response);
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("RESPONSE", response);
            msg.setData(bundle);
            // A null replyMessenger is allowed; the result is then only logged.
            if(replyMessenger != null)
                replyMessenger.send(msg);

        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context,e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try{
            Logger.log("CountryHandler faileure - ", responseBody != null ? new String(responseBody) : "");
            // The failure message carries only REQUEST_STATUS false, with no RESPONSE, even when
            // the server sent a body.
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            msg.setData(bundle);
            if(replyMessenger != null)
                replyMessenger.send(msg);
        }catch(Exception e){
            e.printStackTrace();
            new ExceptionReportTask(context,e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName());
        }
    }
}
