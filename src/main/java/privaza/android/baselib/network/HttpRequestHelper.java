/*
 * Single shared helper for blocking HTTP calls, which Android requires to run off the main thread.
 * executeGet and executePost use the Apache client with Api-Key, App-Id, Platform and Code-Version
 * headers and return the body as text. sendRequest uses HttpURLConnection with a caller-chosen
 * method, content type, authorization and extra headers, and returns a ResponseModel with status
 * code and body. All three read bodies through readStream and report failures with
 * ExceptionReportTask, using the Context captured by the first getInstance call.
 */
package privaza.android.baselib.network;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.ResponseModel;

public class HttpRequestHelper {


    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static HttpRequestHelper ourInstance = null;
    /**
     * Set only when the instance is first created; later getInstance calls leave it unchanged.
     */
    private static Context context;
    private String logTag ="HttpConnectRequest";

    private String codeVersionHeader = "Code-Version";

    /**
     * Only the first call's Context is kept; every later call returns the same instance whatever
     * Context it passes.
     */
    public static HttpRequestHelper getInstance(Context g_context) {
        if (ourInstance == null) {
            context = g_context;
            ourInstance = new HttpRequestHelper();
        }

        return ourInstance;
    }

    /**
     * Appends params as a UTF-8 query string, for example q=red shoe and page=2 become
     * url?q=red+shoe&page=2, then returns the whole body. If anything throws, the failure is
     * reported and the initial empty string is returned.
     */
    public String executeGet(String url, List<NameValuePair> params, String apiKey, String appID) {

        String data = "";
        try {
            HttpParams httpParameters = new BasicHttpParams();
            // Both connect and socket timeouts are 25000 ms, far longer than the 7000 ms used by
            // sendRequest.
            int timeoutConnection = 25000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 25000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            // A new client is built on every call, so no connections or cookies carry over between
            // requests.
            HttpClient client = new DefaultHttpClient(httpParameters);
            String paramString ="";
            if(params!=null){
                paramString = URLEncodedUtils.format(params, "utf-8");
                url +="?"+paramString;
            }

            Logger.log("appdebug", "POST");
            Logger.log("appdebug", "Url "+url);
            if(params!=null) {
                for (NameValuePair arg : params) {
                    Logger.log("appdebug", arg.getName() + " " + arg.getValue());
                }
            }
            HttpGet request = new HttpGet(url);
            request.setHeader("Api-Key", apiKey);
            request.setHeader("App-Id", appID);
            request.setHeader("Platform", "ANDROID");
            // Reads AppGlobals.clientInfo, which must already be populated before any GET is sent.
            request.setHeader(codeVersionHeader, AppGlobals.clientInfo.getCode_version());

            HttpResponse response = null;
            if(client != null) {
                response = client.execute(request);

                // readStream joins the body lines without line breaks.
                data = readStream(response.getEntity().getContent());
                data.contains("Undefined index:");


            }else
                data = null;




        } catch (Exception ioe) {
            // Report carries the Context from getInstance along with the app id and api key of
            // this request.
            new ExceptionReportTask(context, ioe, appID, apiKey, "").execute();
        }
        return data;
    }


    /**
     * Sends params as a UTF-8 form-encoded body with the same four headers as executeGet, using a
     * client with default timeouts. Unknown-host and host-connect failures return the empty string
     * without a report; any other exception is reported and also yields the empty string.
     */
    public String executePost(String url, List<NameValuePair> params, String apiKey, String appID) {
        String data = "";
        try {

            if(params!=null) {
                Logger.log("appdebug", "POST");
                Logger.log("appdebug", "Url " + url);
                for (NameValuePair arg : params) {
                    Logger.log("appdebug", arg.getName() + " " + arg.getValue());
                }
            }
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);

            post.setHeader("Api-Key", apiKey);
            post.setHeader("App-Id", appID);
            post.setHeader("Platform", "ANDROID");
            post.setHeader(codeVersionHeader, AppGlobals.clientInfo.getCode_version());
            // UrlEncodedFormEntity sets the form content type, so no Content-Type header is added
            // by hand.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            data = readStream(response.getEntity().getContent());


        } catch(UnknownHostException unknownHostException){


        }catch(HttpHostConnectException httpHostConnectException){

        }catch (Exception ioe) {
            new ExceptionReportTask(context, ioe, appID,apiKey, "").execute();
            data = "";
        }
        return data;
    }


    /**
     * Reads the stream line by line with the platform default charset and appends the lines
     * without separators, so "a\nb" becomes "ab". On an IOException it returns whatever was read
     * so far; closing the reader in finally also closes the underlying stream. istream must be
     * non-null: a null stream throws NullPointerException from the InputStreamReader constructor,
     * which the IOException handler does not catch.
     */
    public String readStream(InputStream istream) {

        StringBuffer sbuffer = null;
        BufferedReader in = null;
        sbuffer = new StringBuffer("");
        String line = "";
        try {
            in = new BufferedReader(new InputStreamReader(istream));
            while ((line = in.readLine()) != null) {
                sbuffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sbuffer.toString();
    }

    /**
     * Returns a ResponseModel holding the status code and body text. A status of 400 or more reads
     * the error stream, so a 404 still returns its error body, and a timeout returns code 408 with
     * an empty body. Any other failure returns null, so callers must check for null.
     * extraDataToSend is iterated directly and must not be null.
     */
    public ResponseModel sendRequest(String url, String contentType, String request_type, String authorization, String data, ContentValues extraDataToSend){
        Logger.log("appdebug", "request_type "+request_type);
        Logger.log("appdebug", "URL "+url);
        if(!TextUtils.isEmpty(data))
            Logger.log("appdebug", "Data "+data);
        if(!TextUtils.isEmpty(authorization))
            Logger.log("appdebug", "Authorization header set");
        HttpURLConnection urlConnection = null;
        ResponseModel responseModel=null;
        try{
            responseModel = new ResponseModel();
            URL m_url=new URL(url);
            urlConnection=(HttpURLConnection)m_url.openConnection();
            // 7000 ms for both connect and read.
            urlConnection.setConnectTimeout(7000);
            urlConnection.setReadTimeout(7000);
            // Output is enabled up front so a body can be written whenever data is non-empty.
            urlConnection.setDoOutput(true);

            if(!TextUtils.isEmpty(contentType))
                urlConnection.setRequestProperty("Content-Type", contentType);

            if(!TextUtils.isEmpty(authorization))
                urlConnection.setRequestProperty("Authorization", authorization);

            urlConnection.setRequestMethod(request_type);

            // addRequestProperty adds a value rather than replacing one, so an extra key matching
            // an earlier header is sent alongside it.
            for (String key : extraDataToSend.keySet())
                urlConnection.addRequestProperty(key, extraDataToSend.get(key).toString());

            DataOutputStream wr=null;
            if(!TextUtils.isEmpty(data)) {
                wr = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes writes only the low byte of each char, so data should contain only
                // characters below 256; two CRLF pairs follow the body.
                wr.writeBytes(data + "\r\n\r\n");
            }

            // Requesting the status code sends the request, including any body already written,
            // and waits for the reply.
            int response_code = urlConnection.getResponseCode();
            Logger.log("appdebug", "response_code "+response_code);
            responseModel.setResponse_code(response_code);
            InputStream iStream = null;
            if(response_code >= 400){
                iStream = urlConnection.getErrorStream();
            }else{
                iStream = urlConnection.getInputStream();
            }
            responseModel.setResponse(readStream(iStream));
            if(wr!=null) {
                wr.flush();
                wr.close();
            }
        }catch(SocketTimeoutException e){
            Logger.log("appdebug", "SocketTimeout");
            responseModel = new ResponseModel();
            responseModel.setResponse_code(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
            responseModel.setResponse("");

        }catch(Exception e){
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            responseModel = null;
        }
        return responseModel;
    }
}
