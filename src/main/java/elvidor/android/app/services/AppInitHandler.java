/*
 * Sends the app's init GET request, carrying the device registration id and mac id, and reports
 * the result to the caller's Messenger as message what 1. On a successful reply it first starts a
 * country list fetch. If the body is non-empty, it then sends the local broadcast
 * "init_update_broadcast" and forwards the body. Every caught exception goes to
 * ExceptionReportTask, using the app_id and api_key string resources rather than appDetails, so
 * reporting does not depend on appDetails holding those keys.
 */
package elvidor.android.app.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import elvidor.android.app.R;

import ecommerce.plobalapps.shopify.handlers.CountryListTask;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class AppInitHandler extends BaseResponseHandler {

    private static final String TAG = AppInitHandler.class.getSimpleName();

    private Messenger replyMessenger = null;
    private Context context = null;
    private JSONObject appDetails;
    /**
     * Optional. When it is non-empty it becomes the first query parameter, "code".
     */
    private String code;

    public AppInitHandler(Messenger replyMessenger, Context context, JSONObject appDetails) {
        this.appDetails = appDetails;
        this.replyMessenger = replyMessenger;
        this.context = context;
    }

    public AppInitHandler(Messenger replyMessenger, Context context, JSONObject appDetails, String code) {
        this.appDetails = appDetails;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.code = code;
    }

    public void sendInitRequest() {
        try {

            NetworkRequestSender networkRequestSender = new NetworkRequestSender(this);
            networkRequestSender.addHeader("Api-Key", appDetails.getString("api_key"));
            networkRequestSender.addHeader("App-Id", appDetails.getString("app_id"));
            networkRequestSender.addHeader("sdk", "true");
            networkRequestSender.addHeader("Code-Version", AppGlobals.clientInfo.getCode_version());
            networkRequestSender.addHeader("Version-No", String.valueOf(1));
            networkRequestSender.addHeader("Platform", "ANDROID");

            // getInstallerPackageName returns null when no installer is recorded. That case, like
            // any installer other than the installed_from_google resource, sends the
            // source_testing value as the Source header.
            String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (installerPackageName != null && installerPackageName.equals(context.getResources().getString(R.string.installed_from_google))) {
                networkRequestSender.addHeader("Source", context.getResources().getString(R.string.source_store));
            } else {
                networkRequestSender.addHeader("Source", context.getResources().getString(R.string.source_testing));
            }

            AppFunctions plobalFunctions = AppFunctions.getInstance(context);
            // Both values are concatenated into the URL without encoding, so a null becomes the
            // text "null".
            String regId = plobalFunctions.getRegistrationId();
            String mac_id = plobalFunctions.getMacId();

            SharedPreferences pref = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
            String baseUrl = pref.getString("base_url", "");

            // With no stored base URL nothing is sent, and the caller gets no message.
            if (!TextUtils.isEmpty(baseUrl)) {
                String url = "";
                // With code C, registration id R and mac id M the URL is base +
                // "init?code=C&device_token=R&mac_id=M". Without a code it is base +
                // "init?device_token=R&mac_id=M". The else branch therefore has to open the query
                // with '?' instead of '&'.
                if (!TextUtils.isEmpty(code)) {
                    url = baseUrl + "init?code=" + code;
                    url = url + "&device_token=" + regId + "&mac_id=" + mac_id;
                } else {
                    url = baseUrl + "init";
                    url = url + "?device_token=" + regId + "&mac_id=" + mac_id;
                }
                networkRequestSender.get(url);
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), "").execute();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            Logger.log(TAG, "onFailure");
            Message msg = Message.obtain(null, 1);
            Bundle bundle = new Bundle();
            if (responseBody != null) {
                if (!TextUtils.isEmpty(new String(responseBody))) {
                    try {
                        bundle.putString("RESPONSE", new String(responseBody));
                    } catch (Exception e) {
                        new ExceptionReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), "").execute();
                    }
                } else {
                    bundle.putString("RESPONSE", context.getResources().getString(R.string.preview_fail_msg));
                }

            }
            bundle.putBoolean("REQUEST_STATUS", false);
            msg.setData(bundle);

            replyMessenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), "").execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        try {
            Bundle b = new Bundle();
            // The bundle's key and its value are both the tag_all_countries_api string resource.
            b.putString(context.getResources().getString(R.string.tag_all_countries_api), context.getResources().getString(R.string.tag_all_countries_api));
            CountryListTask countryListTask = new CountryListTask(51, null, context, b);
            // Runs before the body is checked, so the country fetch starts on every success, even
            // when the body is empty.
            countryListTask.fetchCountries();

            String response = new String(responseBody);
            // For an empty body neither the broadcast nor the reply message is sent.
            if (!TextUtils.isEmpty(response)) {
                Intent broadcastIntend = new Intent("init_update_broadcast");
                // LocalBroadcastManager delivers only to receivers inside this app's process. The
                // broadcast is sent before the reply message.
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntend);


                Message msg = Message.obtain(null, 1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("RESPONSE", response);
                msg.setData(bundle);
                replyMessenger.send(msg);

            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), "").execute();
        }
    }
}
