/*
 * Posts one user click (page, action, label, user id and mac id) to the log-user-click path under
 * the stored base url, with the request run on the AsyncTask background thread. The response
 * string goes to onResult, which only calls AsyncTask's default onPostExecute.
 */
package privaza.android.baselib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import privaza.android.baselib.model.UserBasicInfo;
import privaza.android.baselib.network.HttpRequestHelper;

/**
 * This asynchronous task sends a user's click to the server.
 */
public class ClickLogTask extends AsyncTask<String, Void, String> {
    private String TAG = "AnalyticsAsyncTask";
    private Context context;
    private HttpRequestHelper httpClient;
    private String page;
    private String label;
    private String action;
    private AppFunctions deviceInfo;
    private String apiKey;
    private String appId;

    public ClickLogTask(Context context, String page, String action, String label, String apiKey, String appId) {
        this.context = context;
        this.label = label;
        this.action = action;
        this.httpClient = HttpRequestHelper.getInstance(context);
        this.page = page;
        this.deviceInfo = AppFunctions.getInstance(this.context);
        this.apiKey = apiKey;
        this.appId = appId;
    }

    @Override
    protected String doInBackground(String... args) {
        return sendClick(args);
    }

    protected String sendClick(String... args) {

        // Read the base url from shared preference
        SharedPreferences sharedPreferences = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
        // The url is built by plain concatenation, so the stored base url must end with its own
        // separator. The default is an empty string when BaseUrlTask has not saved one yet.
        String baseUrl = sharedPreferences.getString("base_url", "");

        String url = baseUrl + "log-user-click";
        List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
        nameValue.add(new BasicNameValuePair("platform", "android"));
        // Prefixing an empty string turns a null page into the text "null" instead of a null
        // value.
        nameValue.add(new BasicNameValuePair("page", "" + page));
        nameValue.add(new BasicNameValuePair("label", label));
        nameValue.add(new BasicNameValuePair("action", action));
        // TextUtils.isEmpty treats null and empty alike, so an absent user id is sent as "0".
        if (!TextUtils.isEmpty(UserBasicInfo.getPlobalUserId()))
            nameValue.add(new BasicNameValuePair("user_id", UserBasicInfo.getPlobalUserId()));
        else
            nameValue.add(new BasicNameValuePair("user_id", "0"));
        nameValue.add(new BasicNameValuePair("mac_id", deviceInfo.getMacId()));

        return httpClient.executePost(url, nameValue, apiKey, appId);
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }

    protected void onResult(String result) {
        super.onPostExecute(result);
    }
}
