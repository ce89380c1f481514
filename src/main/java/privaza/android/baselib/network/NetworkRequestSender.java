/*
 * Wraps a single loopj AsyncHttpClient and a single BaseResponseHandler, so every request sent
 * through one instance reports to the same handler callbacks asynchronously. Headers added with
 * addHeader or setBasicAuth stay on the client for all later requests, so they must be set before
 * sending. get sends a plain GET; post and postJson send a UTF-8 JSON body with content type
 * application/json.
 */
package privaza.android.baselib.network;

import android.content.Context;
import android.util.Base64;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONObject;

import privaza.android.baselib.core.Logger;

public class NetworkRequestSender {


    private final String logTag ="NetworkRequestSender";

    com.loopj.android.http.AsyncHttpClient client =null;
    BaseResponseHandler responseHandler=null;


    public NetworkRequestSender(BaseResponseHandler responseHandler) {

        client = new com.loopj.android.http.AsyncHttpClient();
        // 120000 ms, two minutes, applied to every request from this client.
        client.setTimeout(120000); // set timeout

        this.responseHandler = responseHandler;

    }




    public void get(String url) {
        Logger.log("appdebug", "GET "+url);
        client.get(url, responseHandler);

    }

    /**
     * jsonStr is sent unchanged; if building the entity throws, the error is only printed and the
     * handler never receives a callback.
     */
    public void post(Context context,  String url, String jsonStr) {
        try {
            Logger.log("appdebug", "POST "+url);
            HttpEntity entity = new StringEntity(jsonStr, "UTF-8");
            client.post(context, url, entity, "application/json", responseHandler);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Same as post but serializes the JSONObject with toString first; a failure is printed and no
     * handler callback fires.
     */
    public void postJson(String url, JSONObject jsonParams, Context context) {
        Logger.log("appdebug", "POST "+url);
        try {
            HttpEntity httpEntity = new StringEntity(jsonParams.toString(), "UTF-8");
            client.post(context, url, httpEntity, "application/json", responseHandler);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void addHeader(String headerName, String headerValue) {
        client.addHeader(headerName, headerValue);
    }

    /**
     * Joins the username and password with a colon and Base64-encodes the result with NO_WRAP so
     * the header has no line breaks; for example "ab" and "cd" give "ab:cd" and the header value
     * "Basic YWI6Y2Q=". getBytes uses the platform default charset.
     */
    public void setBasicAuth(String username, String password) {
        String credentials = username + ":" + password;
        String basicAuth = "Basic " +Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        client.addHeader("Authorization", basicAuth);
    }


}
