/*
 * Posts a JSON payload to a given url and discards the outcome. The object is its own response
 * handler for NetworkRequestSender, and both callbacks are empty. Any exception raised while
 * building or starting the request is reported through ExceptionReportTask and does not reach the
 * caller.
 */
package privaza.android.baselib.core;

import android.content.Context;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

public class ApiPostRequest extends BaseResponseHandler {

    private Context context;
    private final String url;
    private final JSONObject payload;
    private String apiKey;
    private String appId;


    public ApiPostRequest(Context context, String url, JSONObject payload, String apiKey, String appId) {
        this.context = context;
        this.url = url;
        this.payload = payload;
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public void send() {
        try {
            // Passing this registers the empty onSuccess and onFailure below as the handlers, so
            // the caller gets no result back.
            NetworkRequestSender requestSender = new NetworkRequestSender(this);
            requestSender.addHeader("Api-Key", apiKey);
            requestSender.addHeader("App-Id", appId);
            requestSender.addHeader("Platform", "ANDROID");
            requestSender.addHeader("Content-Type", "application/json");
            requestSender.addHeader("Accept-Charset", "utf8");
            requestSender.postJson(url, payload, context);
        } catch (Exception e) {
            // The report carries the app id from AppGlobals.clientInfo, an empty api key, and this
            // class's simple name as the layout id.
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        //Do nothing
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
        // do nothing
    }
}
