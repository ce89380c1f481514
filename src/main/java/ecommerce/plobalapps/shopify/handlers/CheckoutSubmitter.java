/*
 * Turns a cart JSON string, taken from a Bundle at construction, into a checkout request and
 * reports the outcome through a Messenger. submitCart deserializes the cart with Gson and hands
 * it, with the shop's card vault URL, to a payment object whose callback yields either an
 * IOException or a string. A non-empty string goes to createCheckout as the cart token.
 * createCheckout builds its request from the checkout held in SDKUtility, calls
 * CollectionDetailLoader.completeCheckoutWithCreditCard, stores any returned checkout and replies
 * with success after a delay. Exceptions, an empty token and loader errors call sendError instead,
 * and every reply uses the what code given to the constructor.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutInput;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutUpdateInput;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.products.CollectionDetailLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.network.NetworkChecker;

public class CheckoutSubmitter {

    private SDKUtility sdkUtility;
    private Messenger replyMessenger = null;
    private Context context = null;
    private int requestWhat;
    /**
     * Raw cart JSON, read in the constructor under the key named by the tag_model_json string
     * resource; it is null when the bundle lacks that key.
     */
    private String cartJson;

    public CheckoutSubmitter(int requestWhat, Messenger replyMessenger, Context context, Bundle bundle) {
        this.requestWhat = requestWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(this.context);
        cartJson = bundle.getString(this.context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_model_json));
    }

    /**
     * Reports its outcome only through replyMessenger: exceptions thrown while setting up the
     * request are caught here and turned into an error reply.
     */
    public void submitCart() {

        try {

            com.e.a.a_2 ccPayment = new com.e.a.a_2();

            com.e.a.c_2 cardRequest = new Gson().fromJson(cartJson, com.e.a.c_2.class);

            // The vault URL comes from the shop held by SDKUtility, and the callback's string
            // result is treated as the cart token.
            ccPayment.a(cardRequest, sdkUtility.getShop().cardVaultUrl).a(new com.e.a.d.a_2() {
                @Override
                public void a(IOException exception) {
                    sendError(exception.getMessage());
                }

                @Override
                public void a(String cartToken) {

                    // A null or empty token is reported as an invalid cart and checkout is never
                    // started.
                    if (!TextUtils.isEmpty(cartToken))
                        createCheckout(cartToken);
                    else
                        sendError("Cart is Invalid");
                }
            });
        } catch (Exception e) {
            // Passing null lets sendError choose the fallback text: check_internet when offline,
            // otherwise unexpected_error.
            sendError(null);
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName());
        }
    }

    /**
     * Needs SDKUtility to hold a checkout with a shipping address; if either is null, the
     * dereference throws and the catch below sends a generic error.
     */
    private void createCheckout(final String cartToken) {

        try {

            Checkout checkoutNew = sdkUtility.getCheckoutNew();
            Checkout.CheckoutShippingAddress shippingAddress = checkoutNew.shippingAddress;

            // Every field comes from the stored shipping address, so the address sent with the
            // payment always equals the shipping address.
            com.e.a.ah.ep billingAddress = new com.e.a.ah.ep()
                    .a(shippingAddress.address1)//address1
                    .b(shippingAddress.address2)//address2
                    .c(shippingAddress.city)//city
                    .d(shippingAddress.company)//company
                    .e(shippingAddress.country)//country
                    .f(shippingAddress.firstName)//firstName
                    .g(shippingAddress.lastName)//last name
                    .h(shippingAddress.phone)//phone
                    .i(shippingAddress.province)//province
                    .j(shippingAddress.zip);//zip

            @SuppressLint("NewApi") Calendar cal = Calendar.getInstance();
            @SuppressLint("NewApi") Date d = cal.getTime();
            // The key is the current time as Date.toString text, and the same key goes both into
            // the payment object and into completeCheckoutWithCreditCard.
            String idempotencyKey = d.toString();

            com.e.a.ah.cc payment = new com.e.a.ah.cc(new java.math.BigDecimal(checkoutNew.paymentDue), idempotencyKey, billingAddress, cartToken);

            // CheckoutInput is the default; a checkout without a shipping line uses
            // CheckoutUpdateInput instead.
            com.e.a.ah.bl checkoutQuery = new CheckoutInput();

            if (checkoutNew.shippingLine == null) {
                checkoutQuery = new CheckoutUpdateInput();
            }

            CollectionDetailLoader loader = new CollectionDetailLoader(MainThreadHandler.create(), SDKUtility.graphClient());

            loader.completeCheckoutWithCreditCard(new com.e.b.a.d(checkoutNew.id), idempotencyKey, payment, checkoutQuery, new ResponseCallback() {
                @Override
                public void onResponse(Object o) {
                    // The loader's result is cast to Checkout; a null result passes the cast and
                    // is handled in handleCheckout.
                    Checkout checkout = (Checkout) o;

                    handleCheckout(checkout);
                }

                public void handleCheckout(final Checkout checkout) {

                    try {

                        // new Handler() binds to the current thread's Looper, so this must run on
                        // a thread with a Looper; otherwise the constructor throws and sendError
                        // runs.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                try {
                                    // A null checkout still produces a success reply; the stored
                                    // checkout is simply left as it was.
                                    if (checkout != null)
                                        sdkUtility.setCheckoutNew(checkout);

                                    // This success reply is posted 4000 ms after the response
                                    // arrives, with TAG set to the add string.
                                    Message message = Message.obtain(null, requestWhat);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("TAG", context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.add));
                                    bundle.putBoolean("REQUEST_STATUS", true);
                                    message.setData(bundle);
                                    replyMessenger.send(message);
                                } catch (Exception e) {

                                }

                            }
                        }, 4000);
                    } catch (Exception e) {
                        sendError(null);
                        new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName());
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // A null error becomes an empty message, which sendError then replaces with a
                    // fallback.
                    if (error != null)
                        sendError(error.getMessage());
                    else
                        sendError("");
                }
            });
        } catch (Exception e) {
            sendError(null);
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName());
        }
    }

    /**
     * Uses the check_internet text when errorMessage equals the graph_ql_http_fail text or no
     * network is available, otherwise errorMessage itself, and replaces a null or empty result
     * with unexpected_error. For example, "Cart is Invalid" while online is sent as is, while the
     * same text offline becomes the check_internet text.
     */
    private void sendError(String errorMessage) {
        try {
            Message message = Message.obtain(null, requestWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG", context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.add));

            NetworkChecker networkChecker = NetworkChecker.getInstance(context);
            String message_id = "";
            if ((errorMessage == null || !errorMessage.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.graph_ql_http_fail))) &&
                    networkChecker.isNetworkAvailable()) {

                message_id = errorMessage;
            } else {
                message_id = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.check_internet);
            }

            if (TextUtils.isEmpty(message_id))
                message_id = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);

            // The chosen text goes under the key named by tag_error_message, next to TAG and
            // REQUEST_STATUS false.
            bundle.putString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_error_message), message_id);
            message.setData(bundle);
            replyMessenger.send(message);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName());
        }
    }
}
