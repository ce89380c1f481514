/*
 * Logs the customer out locally, clears the SDK checkout and customer, sends a logout analytics
 * event, and replies to a Messenger with message code what. execute wraps logout. logout calls
 * trackLogoutAnalytics first, so the analytics payload reads the stored customer name, email and
 * id before logoutLocally and the SDK clears run.
 */
package ecommerce.privaza.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import ecommerce.privaza.shopify.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;

public class LogoutHandler {
    private Messenger messenger = null;
    private Context context = null;
    private int what;
    private SDKUtility sdkUtility;
    /**
     * Compared against the my-profile source tag to choose the analytics feature name; it is also
     * sent as a macro value.
     */
    private String sourceScreen;

    public LogoutHandler(int what, Messenger messenger, Context context, String sourceScreen) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.sdkUtility = SDKUtility.getInstance(this.context);
        this.sourceScreen = sourceScreen;
    }

    public void execute(){
        runLogoutSafely();
    }

    private void runLogoutSafely() {
        try {
            logout();
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * The reply carries REQUEST_STATUS true and the login flag. If any step throws, the exception
     * is caught here and no reply is sent.
     */
    public void logout() {
        try {
            Message msg = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            Logger.log("appdebug", "Logout Successful");
            Utility utility = Utility.getInstance(context);
            trackLogoutAnalytics();
            utility.logoutLocally();
            // Read after logoutLocally, so the flag reflects the state after the local logout.
            bundle.putBoolean(context.getString(R.string.is_user_loged_in), utility.IsUserLoggedIn());
            sdkUtility.clearCheckOut();
            sdkUtility.clearCustomer();
            bundle.putBoolean("REQUEST_STATUS", true);
            msg.setData(bundle);
            messenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    private void trackLogoutAnalytics(){
        try{
            AppFunctions plobalFunctions = AppFunctions.getInstance(context);
            JSONObject data   =  new JSONObject();
            // A null sourceScreen throws here. The catch below takes it, so no analytics event is
            // sent, but logout still goes on.
            if (sourceScreen.equalsIgnoreCase(context.getString(R.string.tag_source_screen_my_profile))){
                data.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_my_profile));
            } else {
                data.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_more));
            }
            data.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_logout));
            Utility u = Utility.getInstance(context);
            HashMap<String, Object> macroMap = new HashMap<>();
            // The customer name macro joins FIRSTNAME and LASTNAME with one space between them.
            macroMap.put(context.getString(R.string.tag_analytics_macro_cust_name), u.getKeyValuePair("FIRSTNAME") + " " + u.getKeyValuePair("LASTNAME"));
            macroMap.put(context.getString(R.string.tag_analytics_macro_cust_email), u.getKeyValuePair("EMAIL"));
            macroMap.put(context.getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            macroMap.put(context.getString(R.string.tag_analytics_macro_cust_id), u.getKeyValuePair("ID"));
            plobalFunctions.sendAnalytics(macroMap, data);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
