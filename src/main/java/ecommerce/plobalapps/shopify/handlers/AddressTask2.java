/*
 * Runs one customer-address operation, chosen by the action string (add, update or delete),
 * through the SDK graph client and reports the outcome to the caller through a Messenger.
 * performAction compares the action with localized string resources and checks that a customer
 * access token exists. It then issues a save or delete request whose callback ends in sendSuccess
 * or sendError. Both replies use messageWhat as the Message what and put the action under "TAG",
 * so the receiver can tell which operation finished. Add and update build the request body from
 * the address currently selected in AppState, and a confirmed delete also removes that address
 * from AppState.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.e.a.ah;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.requests.AddressDeleteRequest;
import ecommerce.plobalapps.shopify.buy3.requests.AddressSaveRequest;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.network.NetworkChecker;

public class AddressTask2 {



    /**
     * Copied into every reply Message's what field so the receiving Handler can route the reply.
     */
    private int messageWhat;
    /**
     * Destination of every reply; a failed send is handed to ExceptionReportTask and is not
     * rethrown to the caller.
     */
    private Messenger replyMessenger = null;
    private Context context = null;
    private AddressModel address;
    /**
     * Compared case-insensitively against the add, tag_update and delete string resources; it is
     * also the Bundle key for the reply text and the value stored under "TAG".
     */
    private String action;
    private SDKUtility sdkUtility;

    public AddressTask2(int messageWhat, Messenger replyMessenger, Context context, AddressModel address, String action) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.action = action;
        this.address = address;
        // The SDKUtility instance supplies the customer access token that every branch checks
        // before making a request.
        sdkUtility = SDKUtility.getInstance(context);
    }

    /**
     * If the action matches none of the three resources, no request is made and the caller never
     * gets a reply. The selected address is read once, before any request, and captured by the
     * callbacks, so the delete callback removes the same id it sent even if the selection changes
     * while the request runs.
     */
    public void performAction() {
        final AppState appState = AppState.getInstance(context);
        final AddressModel selectedAddress = appState.getSelectedAddress();
        // Add passes an empty string as the address id argument, where update passes the selected
        // address's id.
        if (action.equalsIgnoreCase(context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.add))) {
            // Without a token the request is skipped, and the empty error text makes sendError
            // fall back to the unexpected_error message.
            if (sdkUtility.getCustomerAccessToken() != null) {
                AddressSaveRequest request = new AddressSaveRequest(MainThreadHandler.create(), SDKUtility.graphClient());
                request.saveAddress(sdkUtility.getCustomerAccessToken().accessToken, "", buildAddressInput(selectedAddress), new ResponseCallback() {
                    @Override
                    public void onError(Throwable e) {
                        sendError(e.getMessage());
                    }

                    @Override
                    public void onResponse(Object model) {
                        // Any non-null result counts as success; the contents of the response are
                        // not inspected.
                        ah.ei c = (ah.ei) model;
                        handleResult(c);
                    }

                    public void handleResult(ah.ei result) {
                        if (result != null) {
                            sendSuccess();
                        } else {
                            sendError("");
                        }
                    }
                });

            } else {
                sendError("");
            }
        } else if (action.equalsIgnoreCase(context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_update))) {
            // The early return keeps the request from running when there is no token; the reply is
            // the generic unexpected_error text.
            if (sdkUtility.getCustomerAccessToken() == null) {
                sendError("");
                return;
            }

            AddressSaveRequest request = new AddressSaveRequest(MainThreadHandler.create(), SDKUtility.graphClient());
            // Same save call as the add branch, but with the selected address's id, so the request
            // targets that existing address.
            request.saveAddress(sdkUtility.getCustomerAccessToken().accessToken, selectedAddress.getId(), buildAddressInput(selectedAddress), new ResponseCallback() {
                @Override
                public void onError(Throwable e) {
                    sendError(e.getMessage());
                }

                @Override
                public void onResponse(Object model) {
                    ah.ei c = (ah.ei) model;
                    handleResult(c);
                }

                public void handleResult(ah.ei result) {
                    if (result != null) {
                        sendSuccess();
                    } else {
                        sendError("");
                    }
                }
            });

        } else if (action.equalsIgnoreCase(context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.delete))) {
            // Delete needs the token for the same reason as the other branches and fails the same
            // way without it.
            if (sdkUtility.getCustomerAccessToken() == null) {
                sendError("");
                return;
            }
            AddressDeleteRequest deleteRequest = new AddressDeleteRequest(MainThreadHandler.create(), SDKUtility.graphClient());

            deleteRequest.deleteAddress(sdkUtility.getCustomerAccessToken().accessToken, selectedAddress.getId(), new ResponseCallback() {
                @Override
                public void onError(Throwable e) {
                    sendError(e.getMessage());
                }

                @Override
                public void onResponse(Object model) {
                    // The delete response is read as a String; only a non-empty value is treated
                    // as a confirmed deletion.
                    handleDeleteResult((String) model);

                }

                public void handleDeleteResult(String deleted) {
                    if (!TextUtils.isEmpty(deleted)) {
                        // The local copy is removed only after the server confirms, so a failed or
                        // empty response leaves AppState unchanged.
                        appState.removeAddressById(selectedAddress.getId());
                        sendSuccess();
                    } else {
                        sendError("");
                    }
                }
            });

        }
    }

    /**
     * Success reply: an empty string under the action key, REQUEST_STATUS true and TAG set to the
     * action.
     */
    private void sendSuccess() {
        try {

            Message msg = Message.obtain(null, this.messageWhat);
            Bundle b = new Bundle();
            b.putString(action, "");
            b.putBoolean("REQUEST_STATUS", true);
            b.putString("TAG", action);
            msg.setData(b);
            replyMessenger.send(msg);
        } catch (Exception e) {
            ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Maps the error to user-facing text. Empty or null text becomes unexpected_error. Text equal,
     * ignoring case, to graph_ql_http_fail becomes check_internet when the network is unavailable
     * and unexpected_error otherwise. Any other text is passed through unchanged. For example, an
     * exception with a null message becomes unexpected_error.
     */
    private void sendError(String error) {
        try {
            Logger.log("appdebug", "Failed to login");
            Message msg = Message.obtain(null, this.messageWhat);
            Bundle b = new Bundle();
            String message = "";

            try {
                if (TextUtils.isEmpty(error)) {
                    message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
                } else {
                    message = error;
                }

                if (message.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.graph_ql_http_fail))) {
                    boolean connected = false;
                    connected = NetworkChecker.getInstance(context).isNetworkAvailable();
                    if (!connected) {
                        message = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.check_internet);
                    } else {
                        message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
                    }
                }
            } catch (Exception e) {
                // Any failure while choosing the text, such as a failed network check, still
                // yields the generic message, so a reply is always built.
                message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
            }

            // The text is stored under the action key, so the receiver reads it back with the same
            // action string it started the task with.
            b.putString(action, message);
            b.putBoolean("REQUEST_STATUS", false);
            b.putString("TAG", action);
            msg.setData(b);

            try {
                replyMessenger.send(msg);
            } catch (Exception e) {
                ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            }
        } catch (Exception e) {
            ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }


    }

    /**
     * Passes ten AddressModel fields through the chained calls a to j, in this order: address1,
     * address2, city, company, country, first name, last name, mobile, state, pincode.
     */
    private ah.ep buildAddressInput(AddressModel address) {


        return new ah.ep().a(address.getAddress1())
                .b(address.getAddress2())
                .c(address.getCity())
                .d(address.getCompany())
                .e(address.getCountry())
                .f(address.getFirst_name())
                .g(address.getLast_name())
                .h(address.getMobile())
                .i(address.getState())
                .j(address.getPincode());

    }
}
