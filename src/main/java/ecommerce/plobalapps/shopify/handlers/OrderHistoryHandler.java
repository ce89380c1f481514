/*
 * Loads the signed-in customer's order history and sends it to a Messenger as one Message with
 * what 48 and TAG set to the order_list string. When SDKUtility holds an access token with a
 * non-empty accessToken string, orders are fetched remotely through CustomerOrderFetcher.
 * Otherwise the orders kept on the stored customer are used, and the request fails if there are
 * none. sendOrders and sendOrdersFailure build the reply, and each reply carries REQUEST_STATUS.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.products.CustomerOrderFetcher;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkChecker;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class OrderHistoryHandler extends BaseResponseHandler {
    private int what;
    private Messenger messenger = null;
    private Context context = null;
    private Utility utility;
    private SDKUtility sdkUtility;

    public OrderHistoryHandler(int what, Messenger messenger, Context context) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
        sdkUtility = SDKUtility.getInstance(context);
    }

    public void start() {
        fetchOrders();
    }

    private void fetchOrders() {
        // A remote fetch needs both a token object and a non-empty accessToken string; a token
        // object whose string is empty takes the fallback path below.
        if (sdkUtility.getCustomerAccessToken() != null && !TextUtils.isEmpty(sdkUtility.getCustomerAccessToken().accessToken)) {
            CustomerOrderFetcher orderFetcher = new CustomerOrderFetcher(MainThreadHandler.create(), SDKUtility.graphClient());
            orderFetcher.fetchOrders(sdkUtility.getCustomerAccessToken(), new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    // Unchecked cast: the fetcher's result is taken to be a list of CustomerOrder.
                    handleOrders((List<Customer.CustomerOrder>) result);
                }

                public void handleOrders(List<Customer.CustomerOrder> orders) {
                    sendOrders(orders);
                }

                @Override
                public void onError(Throwable throwable) {
                    String errorMessage = throwable.getMessage();
                    sendOrdersFailure(errorMessage);
                }
            });
        } else {
            // Without an access token, fall back to the orders kept on the stored customer
            if (sdkUtility.getCustomer() != null && sdkUtility.getCustomer().orders != null) {
                sendOrders(sdkUtility.getCustomer().orders);
            }else{
                sendOrdersFailure("");
            }
        }
    }

    /**
     * Replies with REQUEST_STATUS true and the orders as a Serializable under the order_history
     * key. A non-empty list is reversed in place before sending, so the list object passed in is
     * itself reordered; for example [A, B, C] is sent as [C, B, A]. An empty list is sent
     * unchanged, still with status true.
     */
    private void sendOrders(List<Customer.CustomerOrder> orders) {
        try {
            Message message = Message.obtain(null, 48);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getString(ShopifyStringResourceIds.order_list));
            bundle.putBoolean("REQUEST_STATUS", true);
            if(orders.size()>0) {
                Collections.reverse(orders);
            }
            // The cast throws if the list is not Serializable; that and any send failure are
            // caught and reported, and then no reply goes out.
            bundle.putSerializable(context.getString(ShopifyStringResourceIds.order_history), (Serializable) orders);
            message.setData(bundle);
            messenger.send(message);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());

        }
    }

    /**
     * equalsIgnoreCase is called on the resource string, so a null status_message is accepted.
     * graph_ql_http_fail maps to check_internet offline or unexpected_error online, and other text
     * passes through. An empty or null result then becomes check_internet offline or
     * tag_access_denied online, which is what the no-token, no-stored-orders path produces with
     * its empty message.
     */
    private void sendOrdersFailure(String status_message) {
        try {
            Logger.log("appdebug", "Failed to get order history");
            Message message = Message.obtain(null, 48);
            Bundle bundle = new Bundle();
            String message_str = "";
            if (context.getString(ShopifyStringResourceIds.graph_ql_http_fail).equalsIgnoreCase(status_message)) {
                if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                    message_str = context.getString(ShopifyStringResourceIds.check_internet);
                }else{
                    message_str = context.getResources().getString(ShopifyStringResourceIds.unexpected_error);
                }
            }else{
                message_str = status_message;
            }
            if(TextUtils.isEmpty(message_str)) {
                if(!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                    message_str = context.getString(ShopifyStringResourceIds.check_internet);
                }else{
                    message_str = context.getResources().getString(ShopifyStringResourceIds.tag_access_denied);
                }
            }
            bundle.putString(context.getResources().getString(ShopifyStringResourceIds.message), message_str);
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG", context.getString(ShopifyStringResourceIds.order_list));
            message.setData(bundle);
            messenger.send(message);

        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());

        }
    }

}
