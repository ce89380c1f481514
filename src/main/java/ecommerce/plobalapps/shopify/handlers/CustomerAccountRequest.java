/*
 * Fetches the customer account setting over HTTP and turns it into a result Bundle.
 * fetchCustomerAccount builds the request up front and returns an Observable; each subscription
 * runs the call synchronously on the subscribing thread and hands the body to
 * parseCustomerAccount. The parser stores the customer_account value through Utility and reads it
 * back. Depending on whether it matches optional, required or disabled, it then adds the login
 * flag or broadcasts a logout. The Observable emits the Bundle or an error.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;

public class CustomerAccountRequest {
    private Utility utility;
    private Messenger replyMessenger = null;
    private Context context     = null;
    private int     requestWhat;
    private static final String TAG = CustomerAccountRequest.class.getSimpleName();


    public CustomerAccountRequest(int requestWhat, Messenger replyMessenger,
                         Context context) {
        this.requestWhat = requestWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        utility = Utility.getInstance(this.context);
    }

    public Observable<Bundle> fetchCustomerAccount(){
        // The permit-all policy is set on the thread calling this method, before any subscription;
        // a subscription on another thread keeps that thread's own policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Logger.log("Customer URL", utility.getURL(LibConstants.REQUEST_TYPE.CUSTOMER_ACCOUNT_SETTINGS));
        final OkHttpClient client = new OkHttpClient();
        // The request is built once, and each subscription executes a fresh call for it through
        // client.newCall.
        final Request request = new Request.Builder().url(utility.getURL(LibConstants.REQUEST_TYPE.CUSTOMER_ACCOUNT_SETTINGS)).get().build();
        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean status = response.isSuccessful();
                    // A successful response whose parse returns null is downgraded to a failure,
                    // so the subscriber receives onError instead of onNext.
                    if (status){
                        String data = response.body().string();
                        Bundle bundle = parseCustomerAccount(data);
                        if (bundle != null)
                            emitter.onNext(bundle);
                        else status = false;
                    }
                    // Non-successful responses and null parse results both end in onError with an
                    // empty-message Throwable.
                    if(!status)
                        emitter.onError(new Throwable(""));
                }catch (Exception e){
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Returns a Bundle with REQUEST_STATUS false when data is empty, contains "html" in any case,
     * has no or a JSON-null customer_account, or leaves the stored setting empty. Returns null
     * only when an exception is thrown, for example on invalid JSON.
     */
    public Bundle parseCustomerAccount(String data){
        Bundle bundle = new Bundle();
        try {
            if (!TextUtils.isEmpty(data)){
                // Pattern.quote makes the text literal and CASE_INSENSITIVE also matches HTML or
                // Html, so an HTML page is rejected before JSON parsing; a JSON body containing
                // the word html anywhere is rejected as well.
                Pattern pattern = Pattern.compile(Pattern.quote("html"),Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(data);
                if (!matcher.find()){
                    JSONObject json = new JSONObject(data);

                    if (!json.isNull("customer_account")){
                        String customerAccount = json.getString("customer_account");
                        // The value is stored first and then read back through
                        // getCustomerAccountSettings, so the checks below use what Utility
                        // returns, not customerAccount directly.
                        utility.storeCustomerAccountSettings(customerAccount);
                        String settings = Utility.getInstance(context).getCustomerAccountSettings();
                        boolean isLogin = Utility.getInstance(context).IsUserLoggedIn();
                        if (!TextUtils.isEmpty(settings)){
                            // optional or required adds the current login flag; disabled sends the
                            // logout_broadcast intent only when a user is logged in; any other
                            // non-empty value adds nothing extra but still counts as success.
                            if ((settings.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.optional)))
                                    || (settings.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.required)))){
                                bundle.putBoolean(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.is_user_loged_in),isLogin);
                            }else if ((settings.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.disabled)))){
                                if (isLogin){
                                    Intent logoutIntent = new Intent("logout_broadcast");
                                    context.sendBroadcast(logoutIntent);
                                }
                            }
                            bundle.putBoolean("REQUEST_STATUS", true);
                            bundle.putString("TAG",customerAccount);
                        }else bundle.putBoolean("REQUEST_STATUS", false);
                    }else bundle.putBoolean("REQUEST_STATUS", false);
                }else bundle.putBoolean("REQUEST_STATUS", false);
            }else bundle.putBoolean("REQUEST_STATUS", false);

            // ID is set on every path that reaches this line, success or failure alike.
            bundle.putString("ID",context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.get_view_type));
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context,e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
            return null;
        }
        return bundle;
    }
}
