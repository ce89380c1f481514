/*
 * Fetches the server base url in the background and saves it as "base_url" in the
 * "BaseUrlPreference" file, which ClickLogTask and ExceptionReportTask read. The GET carries the
 * app id and api version given at construction, plus fixed platform and environment values. When a
 * listener is set, it hears onStart before the request and then exactly one of onSuccess or
 * onFailure on the main thread.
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
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.listener.BaseUrlListener;
import privaza.android.baselib.network.HttpRequestHelper;

public class BaseUrlTask extends AsyncTask<String, Void, String> {
    private String TAG = "BaseUrlAsyncTask";
    private Context context;
    private HttpRequestHelper httpClient;
    private BaseUrlListener listener;
    private String appId;
    private String apiVersion;

    public BaseUrlTask(Context context, String appId, String apiVersion) {
        this.context = context;
        this.appId = appId;
        this.apiVersion = apiVersion;
        this.httpClient = HttpRequestHelper.getInstance(this.context);
    }

    public BaseUrlTask(Context context, String appId, String apiVersion, BaseUrlListener listener) {
        this(context, appId, apiVersion);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        return requestBaseUrl(params);
    }

    protected String requestBaseUrl(String... params) {
        // appId and apiVersion will be used as parameters
        List<NameValuePair> nameValue = new ArrayList<NameValuePair>();
        nameValue.add(new BasicNameValuePair("app_id", appId));
        nameValue.add(new BasicNameValuePair("api_version", apiVersion));
        nameValue.add(new BasicNameValuePair("platform", "ANDROID"));
        nameValue.add(new BasicNameValuePair("app_env", "LIVE"));

        // Logger.log has an empty body, so this line and the response log produce no output.
        Logger.log(TAG,"Request Parameter for GetBaseUrl https://baseurl.example/getBaseUrl.php app_id- "+appId+ " api_version :-"+apiVersion);

        String response = httpClient.executeGet("https://baseurl.example/getBaseUrl.php", nameValue,
            "", appId);

        Logger.log(TAG,"Response of GetBaseUrl" +response);

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        onBaseUrlResponse(result);
    }

    /**
     * Success needs a non-empty response that parses as JSON with an integer error of 0 and a
     * non-empty url; for example, {"error":0,"url":""} ends in onFailure. Bad JSON or a missing
     * field throws JSONException, which is printed and also ends in onFailure because hasError is
     * still true.
     */
    protected void onBaseUrlResponse(String response) {
        super.onPostExecute(response);
        boolean hasError = true;

        // A non-empty result has been received from the server
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject object = new JSONObject(response);
                int errorCode = object.getInt("error");

                // Extract data only when there is no error
                if (errorCode == 0) {

                    // Read the base url
                    String baseUrl = object.getString("url");

                    if (!TextUtils.isEmpty(baseUrl)) {

                        hasError = false;

                        // Save the base url in shared preference for future use
                        SharedPreferences sharedPreferences = context.getSharedPreferences("BaseUrlPreference",
                            Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("base_url", baseUrl);
                        // commit writes synchronously, so the url is stored before onSuccess runs
                        // and before any task started from that callback reads it.
                        editor.commit();

                        // Handle event in listener
                        if (listener != null) {
                            // Success passes null, so listeners reach the url only through the
                            // stored preference.
                            listener.onSuccess(null);
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // Check error
        if (hasError && listener != null) {
            listener.onFailure(null);
        }
    }
}
