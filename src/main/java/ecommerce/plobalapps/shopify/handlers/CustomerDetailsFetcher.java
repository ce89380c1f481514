/*
 * Fetches the signed-in customer's details with the stored customer access token and replies to
 * the caller through a Messenger. start() runs fetchCustomer(), which sends a CustomerQuery whose
 * callback passes a non-null Customer to sendCustomerDetails(). Every other outcome (no token,
 * null customer, request error) goes to sendCustomerError(). Both senders build a Message with
 * what code 49 and a Bundle holding TAG, set to the customer_details string, and a REQUEST_STATUS
 * flag; a failure while building or sending is handed to ExceptionReportTask instead of being
 * thrown.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.products.CustomerQuery;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkChecker;

/**
 * This class is responsible to fetch the customer details from Shopify server
 * &
 * Send the response back through the reply messenger
 */

public class CustomerDetailsFetcher extends BaseResponseHandler {

    /**
     * Receives the single reply message that each fetch produces.
     */
    private Messenger replyMessenger = null;
    private Context context = null;
    private Utility utility;
    private int requestCode;
    private SDKUtility sdkUtility;

    public CustomerDetailsFetcher(int requestCode, Messenger replyMessenger, Context context) {
        this.requestCode = requestCode;
        this.replyMessenger = replyMessenger;
        this.context = context;
        utility = Utility.getInstance(this.context);
        sdkUtility = SDKUtility.getInstance(this.context); 
    }

    /**
     * This method will start fetching the customer details
     */
    public void start() {
        fetchCustomer();
    }

    /**
     * This method will call the customer details api from shopify
     */
    private void fetchCustomer() {
        // Without a stored access token no request is made, and the caller gets an error reply
        // whose empty text becomes an offline or access-denied message.
        if (sdkUtility.getCustomerAccessToken() != null) {
            sdkUtility.getCustomer();
           CustomerQuery customerQuery = new CustomerQuery(context, MainThreadHandler.create(), SDKUtility.graphClient());
           customerQuery.fetch(sdkUtility.getCustomerAccessToken(), new ResponseCallback() {
                @Override
                public void onResponse(Object o) {
                    Customer customerObject = (Customer) o;
                    handleCustomer(customerObject);
                }

                // A null customer counts as a failure with empty text, which sendCustomerError
                // turns into a user-facing message.
                public void handleCustomer(Customer customerData) {
                    if (customerData != null) {
                        Logger.log("Login success", customerData.email);
                        sendCustomerDetails(customerData);
                    } else {
                        sendCustomerError("");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // Throwable.getMessage() may return null; sendCustomerError then throws inside
                    // its mapping and falls back to unexpected_error.
                    sendCustomerError(error.getMessage());
                }
            });
        
        } else {
            sendCustomerError("");
        }
    }

    /**
     * This method will send the customer details to UI layer via message
     *
     * @param customerResponse : Customer model which need to be pass to UI layer
     */
    private void sendCustomerDetails(Customer customerResponse) {
        try {
            Message m = Message.obtain(null, 49);
            Bundle bundle = new Bundle();
            // The customer_details string is both the TAG value and, below, the key of the JSON
            // payload, so one resource serves both lookups.
            bundle.putString("TAG", context.getResources().getString(R.string.customer_details));
            if (customerResponse != null) {
                // The whole Customer model is serialized with Gson so it fits in a String extra;
                // the receiver has to parse it back into the same model.
                String customerDetails = new Gson().toJson(customerResponse);
                bundle.putString(context.getString(R.string.customer_details), customerDetails);
                bundle.putBoolean("REQUEST_STATUS", true);
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            m.setData(bundle);
            replyMessenger.send(m);

        } catch (Exception e) {
            // Failures in resource lookup or Messenger.send end here, and in that case the caller
            // gets no reply.
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * This method will send the failure message to UI layer
     *
     * @param errorString : failure message in string which need to display to user
     */
    private void sendCustomerError(String errorString) {
        try {
            Logger.log("appdebug", "Failed to get customer details");
            Message m = Message.obtain(null, 49);
            Bundle bundle = new Bundle();
            try {
                // Example: error text that equals graph_ql_http_fail, ignoring case, becomes
                // check_internet when NetworkChecker reports no network, and unexpected_error
                // otherwise.
                if (errorString.equalsIgnoreCase(context.getString(R.string.graph_ql_http_fail))) {
                    if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                        errorString = context.getString(R.string.check_internet);
                    } else {
                        errorString = context.getResources().getString(R.string.unexpected_error);
                    }
                }
                // Empty text comes from a missing token or a null customer; it becomes
                // check_internet when offline, and tag_access_denied otherwise.
                if (TextUtils.isEmpty(errorString)) {
                    if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                        errorString = context.getString(R.string.check_internet);
                    } else {
                        errorString = context.getResources().getString(R.string.tag_access_denied);
                    }
                }
            } catch (Exception e) {
                // A null errorString makes equalsIgnoreCase throw and lands here, so the reply
                // uses unexpected_error.
                errorString = context.getResources().getString(R.string.unexpected_error);
            }
            // Failure replies put the user text under the message string resource key and carry no
            // customer JSON.
            bundle.putString(context.getResources().getString(R.string.message), errorString);
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG", context.getResources().getString(R.string.customer_details));
            m.setData(bundle);
            replyMessenger.send(m);

        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
