/*
 * Lists the shipping rates of the current checkout or applies one of them, replying to a Messenger
 * with the caller's message code. Each constructor sets up one flow: one keeps cart order details
 * for listing, the other keeps the chosen rate for applying. execute picks the flow from the
 * action string. Applying runs ShippingLineMutation and then CheckoutUpdateMutation on the
 * resulting checkout, and stores the latest checkout it obtained in SDKUtility before reporting
 * success. Both flows read the current checkout from SDKUtility, receive results on the main
 * thread, and send every failure through sendShippingFailure.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutInput;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.handlers.mutation.CheckoutUpdateMutation;
import ecommerce.plobalapps.shopify.handlers.graphql.ShippingLineMutation;
import ecommerce.plobalapps.shopify.handlers.graphql.ShippingRatesQuery;

import io.reactivex.Observer;

import java.io.Serializable;
import java.util.List;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.network.NetworkChecker;

public class ShippingChargeHandler {
    private int messageWhat;
    private Messenger replyMessenger = null;
    private Context context = null;
    private SDKUtility sdkUtility;
    /**
     * Operation selector that execute compares with the list string; failure replies also echo it
     * as their TAG.
     */
    private String action;
    /**
     * Passed back untouched in the rates reply and in failure replies; null when the rate
     * constructor was used.
     */
    private Bundle cartOrderDetails;
    /**
     * Rate to apply; null when the cart details constructor was used.
     */
    private Checkout.ShippingRate shippingOption;

    public ShippingChargeHandler(int messageWhat, Messenger messenger, Context context, String action, Bundle cartOrderDetails) {
        this.messageWhat = messageWhat;
        this.replyMessenger = messenger;
        this.context = context;
        this.sdkUtility = SDKUtility.getInstance(context);
        this.action = action;
        this.cartOrderDetails = cartOrderDetails;
    }

    public ShippingChargeHandler(int messageWhat, Messenger messenger, Context context, String action, Checkout.ShippingRate shippingOption) {
        this.messageWhat = messageWhat;
        this.replyMessenger = messenger;
        this.context = context;
        this.sdkUtility = SDKUtility.getInstance(this.context);
        this.action = action;
        this.shippingOption = shippingOption;
    }

    public void execute() {
        // Any action other than the list string, compared ignoring case, is treated as a request
        // to apply shippingOption.
        if (action.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list))) {
            fetchShippingRates();
        } else {
            applyShippingCharge(shippingOption);
        }
    }

    private void fetchShippingRates() {
        // Without a stored checkout the query is skipped, and the default failure message is sent.
        if (sdkUtility.getCheckoutNew() != null) {

            new ShippingRatesQuery(SDKUtility.graphClient())
                    .execute(sdkUtility.getCheckoutNew().id)
                    .toObservable()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object o) {
                            handleShippingRates((Checkout.ShippingRates) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            sendShippingFailure(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else {
            sendShippingFailure(null);
        }
    }

    private void handleShippingRates(Checkout.ShippingRates response) {
        // A null response or an empty rate list counts as failure, so a true status always comes
        // with at least one rate.
        if (response != null && response.rates.size() > 0) {
            sendShippingRates(response.rates);
        } else {
            sendShippingFailure(null);
        }
    }

    private void sendShippingRates(List<Checkout.ShippingRate> list) {
        try {
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list));
            // The cast needs the rate list to be Serializable; if it is not, the catch reports the
            // error and no reply is sent.
            bundle.putSerializable(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list), (Serializable) list);
            // The cart order details given to the constructor are returned next to the rates,
            // unchanged.
            bundle.putBundle(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cart_order_details), cartOrderDetails);
            bundle.putBoolean("REQUEST_STATUS", true);
            msg.setData(bundle);
            replyMessenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    private void applyShippingCharge(Checkout.ShippingRate shippingRate) {
        if (sdkUtility.getCheckoutNew() != null) {
            // Only the rate's handle is sent; the checkout id comes from the checkout stored in
            // SDKUtility.
            new ShippingLineMutation(SDKUtility.graphClient())
                    .execute(sdkUtility.getCheckoutNew().id, shippingRate.handle)
                    .toObservable()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object o) {
                            handleShippingApplied((Checkout) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            sendShippingFailure(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else {
            sendShippingFailure(null);
        }
    }

    private void handleShippingApplied(final Checkout checkout) {
        if (checkout != null) {
            // Once the shipping line is set, the checkout is updated once more with a new
            // CheckoutInput, and the result of that call is what gets stored.
            new CheckoutUpdateMutation(SDKUtility.graphClient())
                    .execute(checkout.id, new CheckoutInput())
                    .toObservable()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object o) {
                            handleCheckoutUpdated((Checkout) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // If that follow-up update fails, the checkout from the shipping
                            // mutation is stored, and success is still reported.
                            sdkUtility.setCheckoutNew(checkout);
                            sendShippingSuccess();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // A null result from the shipping mutation is reported with the invalid-shipping
            // message rather than the default one.
            sendShippingFailure(context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.shipping_invalid_msg));
        }
    }

    private void handleCheckoutUpdated(Checkout checkout) {
        // The update's result replaces the stored checkout before the success reply goes out.
        sdkUtility.setCheckoutNew(checkout);
        sendShippingSuccess();
    }

    private void sendShippingSuccess() {
        try {
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            // Success replies carry the set_shipping_charge tag while failures carry the action
            // string, so the receiver can tell them apart.
            bundle.putString("TAG", context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.set_shipping_charge));
            bundle.putBoolean("REQUEST_STATUS", true);
            msg.setData(bundle);
            replyMessenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    private void sendShippingFailure(String msg) {
        try {
            Logger.log("appdebug", "Failed to get shipping charge");
            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            try {
                // Order matters. First the GraphQL HTTP failure text is mapped to a network or
                // generic message, and the null check guards that comparison. Then a message that
                // is still empty falls back to msg_apply_coupon_failure. Example: an onError with
                // the HTTP failure text while offline ends as the check-internet message, and a
                // null message ends as the fallback.
                if (msg != null && msg.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.graph_ql_http_fail))) {
                    if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                        msg = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.check_internet);
                    } else {
                        msg = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
                    }
                }
                if (TextUtils.isEmpty(msg)) {
                    msg = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.msg_apply_coupon_failure);
                }
            } catch (Exception e) {
                // If resolving the message throws, the generic unexpected-error message is used
                // instead.
                msg = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
            }
            bundle.putBundle(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cart_order_details), cartOrderDetails);
            bundle.putString(context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), msg);
            bundle.putBoolean("REQUEST_STATUS", false);
            // TAG is the action string, so the receiver learns which operation failed.
            bundle.putString("TAG", action);
            message.setData(bundle);
            replyMessenger.send(message);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

}
