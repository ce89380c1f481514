/*
 * Creates a checkout from the cart lines and a shipping address, then reports the outcome to the
 * caller's Messenger as a Message carrying the `what` code given at construction. `submitCheckout`
 * clears the local discount, builds the address input through `buildCheckoutInput` and calls
 * `CheckoutCreateRequest.createCheckout`. When `tag` matches the login string, the third argument
 * is the customer's access token; otherwise it is the tag itself. Results are observed on the
 * Android main thread. A non-null checkout is stored through `setCheckoutNew` before `sendSuccess`
 * runs, while errors and null results go through `sendError`.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.handlers.requests.CheckoutCreateRequest;

import io.reactivex.Observer;

import java.util.ArrayList;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.network.NetworkChecker;

public class CheckoutTask2 {
    /**
     * Message code put on every reply, success or error, so the receiver can match the reply to
     * this request.
     */
    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    private SDKUtility sdkUtility;
    private AddressModel address;
    /**
     * Compared against the login string to pick both the token argument and the address source,
     * and returned under "TAG" in error replies.
     */
    private String tag;
    private ArrayList<IntegrationsModel> integrations;

    public CheckoutTask2(int what, Messenger replyTo, Context context,
                        AddressModel address, String tag, ArrayList<IntegrationsModel> integr) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.address = address;
        this.tag = tag;
        this.integrations = integr;
        // Obtained once and reused for clearing the local discount and for storing the new
        // checkout.
        sdkUtility = SDKUtility.getInstance(this.context);
    }

    /**
     * Starts one asynchronous create request and returns at once; the reply arrives later through
     * `replyTo`. The two branches differ only in the third argument to `createCheckout`.
     */
    public void submitCheckout() {
        sdkUtility.setLocalDiscount(null);
        if (tag.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.login))) {
            // Both `getCustomer()` and its `accessToken` object must be non-null, because they are
            // dereferenced before the emptiness check. A null or empty token string leaves this as
            // "".
            String customerAcceseToken = "";
            if (!TextUtils.isEmpty(SDKUtility.getCustomer().accessToken.accessToken)) {
                customerAcceseToken = SDKUtility.getCustomer().accessToken.accessToken;
            }
            CheckoutCreateRequest mutation =
                    new CheckoutCreateRequest(SDKUtility.graphClient());
            // Sends the cart lines held in the static `SDKUtility.CartLineItemList` together with
            // the freshly built address input.
            mutation.createCheckout(SDKUtility.CartLineItemList,
                    buildCheckoutInput(), customerAcceseToken, integrations)
                    .toObservable()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                }

                @Override
                public void onError(Throwable e) {
                    // A null throwable becomes an empty message, which `sendError` replaces with a
                    // default text.
                    if (e != null) {
                        sendError(e.getMessage());
                    } else {
                        sendError("");
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onNext(Object response) {
                    onCheckoutReceived((Checkout) response);
                }

                // Stores the checkout before replying, so when the receiver gets the success
                // message the stored checkout is already the new one.
                public void onCheckoutReceived(Checkout checkoutNew) {
                    if (checkoutNew != null) {
                        sdkUtility.setCheckoutNew(checkoutNew);
                        sendSuccess(checkoutNew);
                    } else {
                        // A null checkout is reported as a failure with an empty message.
                        sendError("");
                    }
                }
            });

        } else {

            CheckoutCreateRequest mutation =
                    new CheckoutCreateRequest(SDKUtility.graphClient());
            // The non-login branch passes the tag string where the login branch passes the access
            // token.
            mutation.createCheckout(SDKUtility.CartLineItemList,
                    buildCheckoutInput(), tag, integrations)
                    .toObservable()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                }

                @Override
                public void onError(Throwable e) {
                    if (e != null) {
                        sendError(e.getMessage());
                    } else {
                        sendError("");
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onNext(Object response) {
                    onCheckoutReceived((Checkout) response);
                }

                public void onCheckoutReceived(Checkout checkoutNew) {
                    if (checkoutNew != null) {
                        sdkUtility.setCheckoutNew(checkoutNew);
                        sendSuccess(checkoutNew);
                    } else {
                        sendError("");
                    }
                }
            });
        }

    }

    /**
     * Feeds ten address fields into the chained calls `a` through `j` in a fixed order: address1,
     * address2, city, company, country, first name, last name, mobile, state, pincode.
     * `GooglePayTask` fills the same chain in the same order, so both must change together.
     */
    private com.e.a.ah.ep buildCheckoutInput() {
        // logged-in users use the selected address, guests the one passed in
        com.e.a.ah.ep input;
        if (tag.equals(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.login))) {
            // `getSelectedAddress()` must return non-null here, or the first getter throws.
            AddressModel shippingAddress = AppState.getInstance(context)
                    .getSelectedAddress();
            input = new com.e.a.ah.ep()
                    .a(shippingAddress.getAddress1())
                    .b(shippingAddress.getAddress2())
                    .c(shippingAddress.getCity())
                    .d(shippingAddress.getCompany())
                    .e(shippingAddress.getCountry())
                    .f(shippingAddress.getFirst_name())
                    .g(shippingAddress.getLast_name())
                    .h(shippingAddress.getMobile())
                    .i(shippingAddress.getState())
                    .j(shippingAddress.getPincode());
        } else {

            // Uses the `address` passed to the constructor, which must be non-null for any tag
            // that is not the login string.
            input = new com.e.a.ah.ep()
                    .a(address.getAddress1())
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
        return input;
    }

    /**
     * Replies with REQUEST_STATUS true. The shipping-charge key is written only when the flag is
     * true, so a receiver reading it with `Bundle.getBoolean` gets false whenever it is absent.
     */
    private void sendSuccess(Checkout result) {
        try {
            Message msg = Message.obtain(null, what);
            Bundle data = new Bundle();
            if (result != null) {
                if (result.shippingChargeRequired) {
                    data.putBoolean(
                            context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.shipping_charge_req),
                            true);
                }
            }
            data.putBoolean("REQUEST_STATUS", true);
            msg.setData(data);
            replyTo.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Turns the raw error text into a user message. For example, the graph_ql_http_fail text
     * becomes check_internet when there is no network and unexpected_error otherwise, and ""
     * becomes cart_validate_fail_message. A null message, which `e.getMessage()` can return,
     * throws inside `equalsIgnoreCase` and lands in the catch below as unexpected_error.
     */
    private void sendError(String message) {
        try {
            Logger.log("appdebug", "Failed to checkout");
            Message msg = Message.obtain(null, what);
            Bundle data = new Bundle();
            try {
                if (message.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.graph_ql_http_fail))) {
                    if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                        message = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.check_internet);
                    } else {
                        message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
                    }
                }
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cart_validate_fail_message);
                }
            } catch (Exception e) {
                message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
            }
            // Covers the case where a replacement resource string itself is empty, so the reply
            // never carries an empty message.
            if (TextUtils.isEmpty(message)) {
                message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
            }
            data.putString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), message);
            data.putBoolean("REQUEST_STATUS", false);
            // Returns the tag so the receiver can tell whether the login or the guest flow failed.
            data.putString("TAG", tag);
            msg.setData(data);
            replyTo.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

}
