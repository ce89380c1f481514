/*
 * Signs a customer in with an email and password and reports the outcome to a Messenger as a
 * single Message whose what is the value given to the constructor. The flow is two chained
 * callback steps: createAccessToken turns the credentials into a cg, and fetchCustomer exchanges
 * that cg for a Customer. Only after both succeed are the customer and its token stored, renew
 * days recorded and the CleverTap profile updated. Both success and failure replies carry
 * REQUEST_STATUS and a text under the key read from the message string resource. Each instance
 * serves one attempt, since the credentials are fixed at construction.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.e.a.ah.cg;
import com.e.a.ah.ch;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.products.ProductFetcher;
import ecommerce.plobalapps.shopify.buy3.products.ShopFetcher;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.network.NetworkChecker;

import java.util.HashMap;
import java.util.Map;

public class LoginHandler {
    /**
     * Message code put on every reply, so the receiver can tell which request it answers.
     */
    private int what;
    private Messenger messenger = null;
    private Context context = null;
    private String email;
    private String password;
    private SDKUtility sdkUtility;
    Utility utility = null;

    public LoginHandler(int what, Messenger messenger, Context context, String email, String password) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.email = email;
        this.password = password;
        // Both helpers are obtained once through getInstance; sdkUtility receives the signed-in
        // customer and token, and utility the user details and renew days.
        sdkUtility = SDKUtility.getInstance(context);
        utility = Utility.getInstance(context);
    }

    public void login() {
        performLogin();
    }

    private void performLogin() {
        try {
            ch payload = new ch(email, password);
            ProductFetcher tokenCreator = new ProductFetcher(MainThreadHandler.create(), SDKUtility.graphClient());
            // On success the cg result is passed straight to fetchCustomer; on error the
            // throwable's message goes to sendLoginFailure.
            tokenCreator.createAccessToken(payload, new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    handleCustomer((cg) result);
                }

                public void handleCustomer(cg customer) {
                    fetchCustomer(customer);
                }

                @Override
                public void onError(Throwable throwable) {
                    String errorMessage = throwable.getMessage();
                    sendLoginFailure(errorMessage);
                }
            });
        }catch (Exception e){
            // This catch covers only building the request and the createAccessToken call; a
            // failure here is reported, but no reply message is sent, so the receiver gets no
            // answer.
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),  "", this.getClass().getSimpleName());
        }
    }

    /**
     * A null Customer counts as failure with an empty message, which sendLoginFailure turns into
     * unexpected_error.
     */
    private void fetchCustomer(cg accessToken) {
        ShopFetcher customerFetcher = new ShopFetcher(context, MainThreadHandler.create(), SDKUtility.graphClient());
        customerFetcher.fetchCustomer(accessToken, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                handleCustomerInfo((Customer) result);
            }

            public void handleCustomerInfo(Customer responseData) {
                if (responseData != null) {
                    Logger.log("Login success",responseData.email);
                    // storeCustomer also sends the success reply, so the receiver is told before
                    // renew days are stored and analytics run.
                    storeCustomer(responseData);
                    utility.storeRenewDays(responseData.accessToken);
                    trackAnalytics(responseData);
                } else {
                    sendLoginFailure("");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                String errorMessage = throwable.getMessage();
                sendLoginFailure(errorMessage);
            }
        });
    }


    /**
     * Reports the signed-in user to CleverTap through onUserLogin with name, email, id and opt-ins
     * for email, push and SMS, then logs each entry. Any exception, including a null value
     * reaching toString in the logging loop, is caught and reported so it cannot disturb the login
     * result.
     */
    private void trackAnalytics(Customer customer) {
        try {
            CleverTapAPI cleverTap = AppState.getCleverTapInstance(context);
            HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
            profileUpdate.put("Name", customer.firstName + " " + customer.lastName);    // String
            profileUpdate.put("Email", customer.email); // Email address of the user
            profileUpdate.put("Identity", customer.id);
            profileUpdate.put("MSG-email", true);
            profileUpdate.put("MSG-push", true);                 // Enable push notifications
            profileUpdate.put("MSG-sms", true);
            cleverTap.onUserLogin(profileUpdate);
            Logger.log("Analytics","Analytics : Clevertap");
            for (Map.Entry<String, Object> entry : profileUpdate.entrySet()) {
                Logger.log("Analytics",entry.getKey().toString() + " : " + entry.getValue().toString());
            }
        } catch (Exception exception) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(context, exception, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * The customer and token are saved before the reply goes out, so a receiver that reacts to it
     * can already read them from sdkUtility.
     */
    private void storeCustomer(Customer customer) {
        sdkUtility.setCustomer(customer);
        sdkUtility.setCustomerAccessToken(customer.accessToken);
        sendLoginSuccess(customer);
    }

    /**
     * Success is reported only when the customer has an email: then user details are stored and
     * the reply has REQUEST_STATUS true with login_success. With an empty or null email the reply
     * is REQUEST_STATUS false with unexpected_error, although storeCustomer has already saved the
     * customer.
     */
    private void sendLoginSuccess(Customer customer) {
        try {
            Message message = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            if(!TextUtils.isEmpty(customer.email)) {
                Utility.getInstance(context).storeUserDetails(customer.id, null, customer.email, customer.firstName, customer.lastName, customer);
                bundle.putString(context.getResources().getString(ShopifyStringResourceIds.message), context.getResources().getString(ShopifyStringResourceIds.login_success));
                bundle.putBoolean("REQUEST_STATUS", true);
            }else{
                bundle.putString(context.getResources().getString(ShopifyStringResourceIds.message), context.getResources().getString(ShopifyStringResourceIds.unexpected_error));
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            message.setData(bundle);
            messenger.send(message);

        } catch (Exception exception) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(context, exception, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Picks the text to show. A message equal, ignoring case, to graph_ql_http_fail becomes
     * check_internet when offline or unexpected_error when online, any other message passes
     * through, and an empty result becomes unexpected_error. For example, a null errorMessage
     * throws inside the inner try and also ends as unexpected_error.
     */
    private void sendLoginFailure(String errorMessage) {
        try {
            Logger.log("appdebug", "Failed to login");
            Message message = Message.obtain(null, what);
            Bundle bundle = new Bundle();
            String message_str = "";
            try {
                if (errorMessage.equalsIgnoreCase(context.getString(ShopifyStringResourceIds.graph_ql_http_fail))) {
                    if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                        message_str = context.getString(ShopifyStringResourceIds.check_internet);
                    }else{
                        message_str = context.getResources().getString(ShopifyStringResourceIds.unexpected_error);
                    }
                }else{
                    message_str = errorMessage;
                }
                if(TextUtils.isEmpty(message_str)) {
                    message_str = context.getResources().getString(ShopifyStringResourceIds.unexpected_error);
                }
            }catch (Exception e) {
                message_str = context.getResources().getString(ShopifyStringResourceIds.unexpected_error);
            }
            bundle.putString(context.getResources().getString(ShopifyStringResourceIds.message), message_str);
            bundle.putBoolean("REQUEST_STATUS", false);
            message.setData(bundle);
            messenger.send(message);

        } catch (Exception exception) {
            ExceptionReportTask exceptionReportTask = new ExceptionReportTask(context, exception, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());

        }
    }
}
