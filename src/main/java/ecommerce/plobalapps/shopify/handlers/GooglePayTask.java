/*
 * Completes the checkout stored in `SDKUtility` with a tokenized Google Pay payment and reports
 * the result to `replyTo`. `runGooglePayCheckout` builds a billing address from the stored
 * checkout's shipping address. It then builds the payment input from `paymentDue`, a time-based
 * idempotency key, "google_pay", `tag` and the Android pay key, picks one of two query objects,
 * and calls `completeCheckoutWithTokenizedPayment`. On a response it waits four seconds on a
 * Handler before storing the returned checkout and replying true. Errors are answered through
 * `sendError`.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutInput;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutUpdateInput;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.products.ProductDetailLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.util.Calendar;
import java.util.Date;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.network.NetworkChecker;

public class GooglePayTask {

    private int what;
    private Messenger replyTo = null;
    private Context context = null;
    private SDKUtility sdkUtility;
    private String tag;

    public GooglePayTask(int what, Messenger replyTo, Context context, Bundle extras) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(this.context);
        // `extras` must be non-null. A missing "TAG" entry leaves `tag` null.
        tag = extras.getString("TAG");
    }

    public void runGooglePayCheckout() {
        try {

            // A checkout must already be stored, for example by `CheckoutTask2` through
            // `setCheckoutNew`. If it is null, the dereference throws, the outer catch reports it,
            // and no reply is sent.
            Checkout checkoutNew = sdkUtility.getCheckoutNew();
            Checkout.CheckoutShippingAddress shippingAddress = checkoutNew.shippingAddress;

            // Uses the same ten-slot order as `CheckoutTask2`, with phone, province and zip in the
            // slots that mobile, state and pincode take there.
            com.e.a.ah.ep billingAddress = new com.e.a.ah.ep()
                    .a(shippingAddress.address1)
                    .b(shippingAddress.address2)
                    .c(shippingAddress.city)
                    .d(shippingAddress.company)
                    .e(shippingAddress.country)
                    .f(shippingAddress.firstName)
                    .g(shippingAddress.lastName)
                    .h(shippingAddress.phone)
                    .i(shippingAddress.province)
                    .j(shippingAddress.zip);
            Date now = Calendar.getInstance().getTime();
            // The key is the current time from `Date.toString`, which has one-second resolution,
            // so two calls within the same second get the same key.
            String idempotencyKey = now.toString();
            com.e.a.ah.hq input = new com.e.a.ah.hq(
                    new java.math.BigDecimal(checkoutNew.paymentDue), idempotencyKey, billingAddress, "google_pay", tag)
                    .a(AppGlobals.clientInfo.getAndroid_pay_key());

            com.e.a.ah.bl checkoutQuery = new CheckoutInput();
            // without a shipping line the update query is used instead
            com.e.a.ah.bl updateInput = checkoutNew.shippingLine == null ? new CheckoutUpdateInput() : checkoutQuery;
            ProductDetailLoader paymentRequest = new ProductDetailLoader(MainThreadHandler.create(),
                    SDKUtility.graphClient());

            paymentRequest.completeCheckoutWithTokenizedPayment(new com.e.b.a.d(checkoutNew.id), idempotencyKey,
                    input, updateInput, new ResponseCallback() {

                        @Override
                        public void onError(Throwable error) {
                            if (error != null) {
                                sendError(error.getMessage());
                            } else {
                                sendError("");

                            }
                        }

                        public void handleCheckoutResponse(final Checkout checkout) {

                            try {
                                // `new Handler()` binds to the calling thread's Looper. On a
                                // thread without one the constructor throws, and the catch below
                                // answers with `sendError(null)`.
                                android.os.Handler handler = new android.os.Handler();
                                // The success reply is sent 4000 ms later. A null checkout still
                                // produces a true reply but leaves the stored checkout unchanged.
                                // An exception inside `run` is swallowed, and no reply is sent.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (checkout != null) {
                                                sdkUtility.setCheckoutNew(checkout);
                                            }
                                            Message msg = Message.obtain(null, what);
                                            Bundle data = new Bundle();
                                            data.putBoolean("REQUEST_STATUS", true);
                                            msg.setData(data);
                                            replyTo.send(msg);
                                        } catch (Exception e) {

                                        }
                                    }
                                }, 4000);

                            } catch (Exception e) {
                                try {
                                    // With a null message, `sendError` keeps null while the
                                    // network is up and then falls back to unexpected_error. With
                                    // no network it uses check_internet.
                                    sendError(null);
                                    new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                                            getClass().getSimpleName());

                                } catch (Exception ex) {

                                    sendError(null);
                                    new ExceptionReportTask(context, ex, AppGlobals.clientInfo.getApp_id(), "",
                                            getClass().getSimpleName());
                                }
                            }
                        }

                        @Override
                        public void onResponse(final Object response) {
                            handleCheckoutResponse((Checkout) response);
                        }
                    });
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }

    /**
     * No network always gives check_internet, and the graph_ql_http_fail text gives check_internet
     * even when online. Any other message is kept, and an empty one becomes unexpected_error.
     */
    private void sendError(String message) {
        try {
            Message msg = Message.obtain(null, what);
            Bundle data = new Bundle();
            data.putBoolean("REQUEST_STATUS", false);
            // "TAG" is always the add string here, not the `tag` field read in the constructor.
            data.putString("TAG",
                    context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.add));
                NetworkChecker networkChecker = NetworkChecker.getInstance(context);
                if (!(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.graph_ql_http_fail).equalsIgnoreCase(message)) && networkChecker.isNetworkAvailable()) {
                    message = message;
                } else {
                    message = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.check_internet);
                }

            if (TextUtils.isEmpty(message)) {
                message = context.getResources().getString(
                        ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
            }

            // The error text goes under the tag_error_message key, not the message key that
            // `CheckoutTask2` uses.
            data.putString(
                    context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_error_message),
                    message);
            msg.setData(data);
            replyTo.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }

}
