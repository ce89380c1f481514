/*
 * Application subclass that, at process start, sets up the CleverTap and Intercom SDKs with
 * credentials read first from private SharedPreferences and otherwise from string resources.
 * onCreate runs the CleverTap setup before super.onCreate and the Intercom setup after it, then
 * stores itself in a static context field. The four public getters each read one key from the
 * "clever_tap" or "intercom" preference file. The Intercom pair return a "NOT PRESENT" marker when
 * the key is absent, while the CleverTap pair return an empty string.
 */
package elvidor.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;

import io.intercom.android.sdk.Intercom;

import privaza.android.baselib.core.Logger;

public class MyApplication extends MultiDexApplication {

    /**
     * Set at the end of onCreate, so it is still null while the SDK setup calls run.
     */
    private static Context appContext;
    private String logTag = "Analytics";

    @Override
    public void onCreate() {
        // CleverTap setup, including its lifecycle callback registration, happens before
        // super.onCreate runs.
        initCleverTap();
        super.onCreate();
        initIntercom();
        MyApplication.appContext = this;
    }

    private void initIntercom() {
        try {
            String APP_ID = getIntercomAppId();
            String API_KEY = getIntercomApiKey();
            // Only an absent key triggers the resource fallback; a stored empty string is passed
            // to Intercom as is.
            if (APP_ID.equals("NOT PRESENT")) {
                APP_ID = getString(R.string.intercom_app_id);
            }
            if (API_KEY.equals("NOT PRESENT")) {
                API_KEY = getString(R.string.intercom_api_key);
            }
            // Any exception from reading resources or initialising Intercom is printed and
            // swallowed, so app start continues without Intercom.
            Intercom.initialize(this, API_KEY, APP_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initCleverTap(){
        String accountId = getClevertapAccountId();
        String accessToken = getClevertapAccessToken();
        //Fall back to the account id and access token from resources
        if (TextUtils.isEmpty(accountId)) {
            accountId = getString(R.string.clever_tap_account_id);
        }
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = getString(R.string.clever_tap_token);
        }
        // Credentials are applied and lifecycle tracking is registered only when both values are
        // non-empty after the fallback; otherwise CleverTap is left unconfigured.
        if (!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(accessToken)) {
            // pass the account id and token to CleverTap
            CleverTapAPI.changeCredentials(accountId, accessToken);
            Logger.log(logTag,"Clever Tap Initialized");
            // Logs the stored preference value, which is empty when the id came from resources.
            Logger.log(logTag,"Account ID " + getClevertapAccountId());
            com.clevertap.android.sdk.ActivityLifecycleCallback.register(this);
        }
    }

    public String getClevertapAccountId() {
        String accountID = "";
        SharedPreferences pref = getSharedPreferences("clever_tap",Context.MODE_PRIVATE);
        if (pref.contains("clever_tap_account_id")){
            accountID = pref.getString("clever_tap_account_id","");
        }
        return accountID;
    }

    public String getClevertapAccessToken() {
        String accountID = "";
        SharedPreferences pref = getSharedPreferences("clever_tap",Context.MODE_PRIVATE);
        if (pref.contains("clever_tap_access_token")){
            accountID = pref.getString("clever_tap_access_token","");
        }
        return accountID;
    }

    public String getIntercomAppId() {
        String APP_ID = "";
        SharedPreferences pref = getSharedPreferences("intercom", Context.MODE_PRIVATE);
        if (pref.contains("intercom_app_id")) {
            APP_ID = pref.getString("intercom_app_id", "");
        } else {
            // The marker lets initIntercom tell a missing key apart from a stored empty value.
            APP_ID = "NOT PRESENT";
        }

        return APP_ID;
    }

    public String getIntercomApiKey() {
        String API_KEY = "";
        SharedPreferences pref = getSharedPreferences("intercom", Context.MODE_PRIVATE);
        if (pref.contains("intercom_api_key")) {
            API_KEY = pref.getString("intercom_api_key", "");
        } else {
            API_KEY = "NOT PRESENT";
        }
        return API_KEY;
    }
}
