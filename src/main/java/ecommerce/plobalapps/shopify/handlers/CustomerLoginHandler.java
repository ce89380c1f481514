/*
 * Refreshes the signed-in customer from the stored access token and reports the outcome to a
 * caller through a Messenger. login checks for a token and fetches the customer with
 * CustomerQuery. On success the customer is stored through SDKUtility and Utility before
 * sendAddresses publishes the address list to AppState. If the fetch fails, login falls back to
 * the addresses of the customer cached before the call. Each reply is a Message with the
 * constructor's messageWhat, the tag under "TAG" and a REQUEST_STATUS flag; the addresses travel
 * through AppState, not the bundle.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.products.CustomerQuery;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.network.NetworkChecker;

import java.util.Collections;
import java.util.List;

public class CustomerLoginHandler {
    
    private SDKUtility sdkUtility;
    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * Used as the what code of every reply, while tag is echoed back so the receiver can tell
     * which request a reply answers.
     */
    private int messageWhat;
    private String tag;

    public CustomerLoginHandler(int messageWhat, Messenger replyMessenger, Context context , String tag) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        this.tag=tag;
    }


    /**
     * Without a stored access token it fails at once with an empty error string. The cached
     * customer is read before the fetch so onError can still fall back to it.
     */
    public void login() {
        if (sdkUtility.getCustomerAccessToken() != null) {
            final Customer customer = sdkUtility.getCustomer();
            CustomerQuery customerQuery = new CustomerQuery(context, MainThreadHandler.create(), SDKUtility.graphClient());
            customerQuery.fetch(sdkUtility.getCustomerAccessToken(), new ResponseCallback() {
                @Override
                public void onResponse(Object o) {
                    Customer customerObject = (Customer) o;
                    handleCustomer(customerObject);
                }

                // A null response counts as failure with an empty message. Otherwise the call is
                // qualified with CustomerLoginHandler.this because this inner method shadows the
                // outer handleCustomer.
                public void handleCustomer(Customer customerData) {
                    if (customerData != null) {
                        Logger.log("Login success", customerData.email);
                        CustomerLoginHandler.this.handleCustomer(customerData);
                    } else {
                        sendFailure("");
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // Fall back to the cached customer's addresses when the fetch fails
                    if (customer != null) {
                        // Only a non-empty cached address list counts as a fallback, and then the
                        // reply reports success even though the fetch failed.
                        if (customer.addresses.addressList != null && customer.addresses.addressList.size() > 0) {
                            sendAddresses(customer.addresses.addressList, customer.defaultAddress);
                        } else {
                            sendFailure(error.getMessage());
                        }
                    } else {
                        sendFailure(error.getMessage());
                    }
                }
            });
        } else {
            sendFailure("");
        }
    }
    
    /**
     * The customer is saved in SDKUtility and its details stored through Utility before the
     * addresses are sent, so both are updated by the time the reply goes out.
     */
    private void handleCustomer(Customer customer)
    {
        sdkUtility.setCustomer(customer);
        Utility.getInstance(context).storeUserDetails(customer.id, null, customer.email, customer.firstName, customer.lastName,customer);
        sendAddresses(customer.addresses.addressList, customer.defaultAddress);
    }
    
    private void sendAddresses(List<AddressModel> list, AddressModel default_address) {
        try {
            // Flags the list entry matching the default address, comparing ids only up to the
            // first "/". For example, "a/b" and "a/c" both reduce to "a" and match. Only the first
            // match is flagged, and errors while matching are swallowed so the reply still goes
            // out.
            if(list!=null && default_address!=null && !TextUtils.isEmpty(default_address.getId())) {
                try{
                    String default_id = default_address.getId().split("/")[0];
                    for (int i = 0; i < list.size(); i++) {
                        AddressModel address = list.get(i);
                        if(default_id.equals(address.getId().split("/")[0])) {
                            address.setIsDefault(true);
                            break;
                        }
                    }
                }catch (Exception e){}
            }
            // Collections.reverse works in place, so the list passed in, such as the cached
            // customer's, changes order too. A null list throws here and ends in the outer catch
            // with no reply sent.
            if (list.size() > 0) {
                Collections.reverse(list);
            }

            Message m = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", tag);
            // The addresses are published to AppState before the success message is sent.
            AppState.getInstance(context).setAddressList(list);
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", tag);
            m.setData(bundle);
            replyMessenger.send(m);

        } catch (Exception e) {
            // Any exception, including a failed send, is reported through ExceptionReportTask
            // rather than propagated, so the caller then gets no reply.
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }

    }
    
    private void sendFailure(String errorString) {
        try {
            Logger.log("appdebug", "Failed to login");
            Message m = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();

            try {
                if (errorString.equalsIgnoreCase(context.getString(R.string.graph_ql_http_fail))) {
                    if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                        errorString = context.getString(R.string.check_internet);
                    } else {
                        errorString = context.getResources().getString(R.string.unexpected_error);
                    }
                }

            } catch (Exception e) {
            }

            // A failure reply carries only the false status and the tag.
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG", tag);
            m.setData(bundle);
            replyMessenger.send(m);

        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
