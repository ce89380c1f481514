/*
 * Downloads the shop's pages list over HTTP and turns it into a Bundle for callers. fetchPages
 * builds a request whose URL ends with the app API key and token joined by a colon, and returns an
 * Observable that performs the call on subscription. parsePages wraps the result of
 * normalizePageUrls, which keeps only published pages and rewrites relative page URLs against the
 * shop URL. A non-2xx reply, an empty body or an exception inside parsePages ends in onError. A
 * reply that normalizes to nothing is still emitted, with REQUEST_STATUS false.
 */
package ecommerce.privaza.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;

public class SessionFetcher {
    private static final String TAG = SessionFetcher.class.getSimpleName();
    private Context context = null;
    private Utility utility;



    public SessionFetcher (Context context){
        this.context = context;
        utility = Utility.getInstance(context);
    }


    /**
     * The request is built when this method is called, but the HTTP call runs only when the
     * Observable is subscribed, on whatever thread subscription happens. StrictMode is relaxed
     * only on the calling thread.
     */
    public Observable<Bundle> fetchPages(){
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String url= utility.getURL(LibConstants.REQUEST_TYPE.PAGES_REQUEST) + utility.getApp_api_key() + ":" + utility.getApp_token();
        // the API key and token are kept out of the log
        Logger.log("Customer URL", utility.getURL(LibConstants.REQUEST_TYPE.PAGES_REQUEST));
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> e) throws Exception {
                try
                {
                    Response response = client.newCall(request).execute();
                    boolean isSuccessful = response.isSuccessful();
                    if (isSuccessful) {
                        String responseStr = response.body().string();
                        Bundle bundle = parsePages(responseStr);
                        if (bundle != null){
                            e.onNext(bundle);
                        }else{
                            isSuccessful = false;
                        }
                    }
                    if (!isSuccessful){
                        e.onError(new Throwable(""));
                    }
                }
                catch(Exception e1){
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }
        });

    }

   /**
    * Returns null for empty input or an exception, and fetchPages turns null into onError.
    * Otherwise it returns a bundle with the page JSON under TAG and REQUEST_STATUS true, or
    * REQUEST_STATUS false when normalization gave nothing.
    */
   public Bundle parsePages(String data){
       try
       {
           if(!TextUtils.isEmpty(data))
           {
               Bundle bundle = new Bundle();
               String response = normalizePageUrls(data);

               if(!TextUtils.isEmpty(response)){
                   bundle.putBoolean("REQUEST_STATUS", true);
                   bundle.putString("TAG", response);
                   return bundle;
               }else{
                   bundle.putBoolean("REQUEST_STATUS", false);
                   return bundle;
               }

           }
       }
       catch(Exception e1)
       {
           e1.printStackTrace();
           new ExceptionReportTask(context, e1, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
       }
       return null;
   }

    /**
     * Returns a JSON array string of the pages whose published_at is present and non-null. It
     * returns null if the pages key is missing or parsing fails. An empty pages array yields "[]",
     * which parsePages treats as success.
     */
    private String normalizePageUrls(String data) {
        try
        {
            JSONObject jsonObject    = new JSONObject(data);
            if(jsonObject.has("pages")) {
                JSONArray jsonArray      = jsonObject.getJSONArray("pages");
                JSONArray jsonArrayToSend   = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The kept object is the same instance that is updated below, so its rewritten
                    // url appears in the output even though it was added before the rewrite.
                    if(!jsonArray.getJSONObject(i).isNull("published_at"))
                        jsonArrayToSend.put(jsonArray.getJSONObject(i));
                    if(jsonArray.getJSONObject(i).has("url") && !jsonArray.getJSONObject(i).isNull("url")) {
                        String url = jsonArray.getJSONObject(i).getString("url");
                        if(url.startsWith("/")) {
                            url = utility.getShop_url() + url;
                            if (!url.contains("http"))
                                url = "http://" + url;
                            jsonArray.getJSONObject(i).put("url", url);
                        }
                    }
                }
                return jsonArrayToSend.toString();
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName());
        }
        return null;
    }

}
