/*
 * Applies a coupon code to the stored checkout through a GraphQL discount mutation and replies to
 * a Messenger with the outcome. applyDiscount chooses the input type and calls
 * fetchCheckoutDiscount. The discount counts as applied only when the returned checkout's total is
 * lower than the stored one; then a local Discount is saved, a success message is sent and
 * analytics are recorded. On a mutation error the code is retried once with a suffix from shared
 * preferences appended; otherwise sendError replies with a failure and first resends the mutation
 * with an empty code, storing the checkout that comes back. Checkouts and the local discount live
 * in the shared SDKUtility instance.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.buy3.queries.CheckoutInput;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutUpdateInput;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Discount;
import ecommerce.plobalapps.shopify.handlers.mutations.CheckoutDiscountMutation;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.network.NetworkChecker;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import org.json.JSONObject;

public class DiscountApplier {

    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * Coupon read from the incoming bundle; it can be extended by the preference suffix on error
     * and is cleared by refreshCheckout.
     */
    private String couponCode;

    /**
     * Starts as CheckoutInput and is swapped in applyDiscount when the checkout has no shipping
     * address; passed to every discount mutation this object sends.
     */
    private com.e.a.ah.bl requestParams;
    private int messageWhat;

    private int retryCount = 0;

    private SDKUtility sdkUtility;

    /**
     * Set true when a mutation errors and cleared once a retry with the preference suffix is
     * started; while true, a non-positive discount result sends no error reply.
     */
    boolean discountFailed;

    public DiscountApplier(int what, Messenger replyMessenger, Context context, Bundle bundle) {
        this.messageWhat = what;
        this.replyMessenger = replyMessenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(this.context);
        // Null if the bundle has no value under the tag_code key.
        couponCode = bundle.getString(this.context.getString(ShopifyStringResourceIds.tag_code));
        requestParams = new CheckoutInput();
    }

    /**
     * Does nothing, and sends no reply, when no checkout is stored.
     */
    public void applyDiscount() {
        Checkout checkout = sdkUtility.getCheckoutNew();
        // Without a shipping address the update input type is used for the mutation instead of the
        // default one.
        if (checkout != null && checkout.shippingAddress == null) {
            requestParams = new CheckoutUpdateInput();
        }
        if (checkout != null) {
            fetchCheckoutDiscount();
        }
    }

    /**
     * Replies with success only when a stored local Discount exists and is marked applied;
     * otherwise nothing is sent.
     */
    private void sendAppliedDiscount() {
        try {
            Discount discount = sdkUtility.getLocalDiscount();
            if (discount != null) {
                if (discount.applied) {
                    Message msg = Message.obtain(null, messageWhat);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", context.getString(ShopifyStringResourceIds.tag_apply));
                    bundle.putString(context.getString(ShopifyStringResourceIds.tag_code), couponCode);
                    bundle.putBoolean("REQUEST_STATUS", true);
                    msg.setData(bundle);
                    replyMessenger.send(msg);

                    // Analytics run after the reply, and trackDiscount catches its own exceptions,
                    // so tracking cannot stop the success message.
                    trackDiscount(discount);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * track discount applied for the user
     *
     * @param discount
     */
    private void trackDiscount(Discount discount) {
        try {
            AppFunctions functions = AppFunctions.getInstance(context);
            HashMap<String, Object> macro = new HashMap<>();
            // discount.amount is the total difference stored as a string by handleCheckout, for
            // example "10.0".
            macro.put(context.getString(ShopifyStringResourceIds.tag_analytics_macro_discount_code), discount.code);
            macro.put(context.getString(ShopifyStringResourceIds.tag_analytics_macro_coupon_discount_price), discount.amount);
            macro.put(context.getString(ShopifyStringResourceIds.tag_analytics_macro_action), context.getString(ShopifyStringResourceIds.tag_clever_tap_favourite_added));
            JSONObject event = new JSONObject();
            event.put(context.getString(ShopifyStringResourceIds.tag_analytics_feature_name), context.getString(ShopifyStringResourceIds.tag_analytics_payment));
            event.put(context.getString(ShopifyStringResourceIds.tag_analytics_action), context.getString(ShopifyStringResourceIds.action_discount));
            functions.sendAnalytics(macro, event);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Resends the discount mutation with an empty coupon and stores any returned checkout; errors
     * are ignored and no reply is sent. Called from sendError.
     */
    private void refreshCheckout() {

        // couponCode is cleared on the object itself, so it stays empty for any later use by this
        // instance.
        couponCode = "";

        CheckoutDiscountMutation mutation = new CheckoutDiscountMutation(SDKUtility.graphClient());

        mutation.applyDiscountCode(sdkUtility.getCheckoutNew().id, couponCode, requestParams).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleCheckout((Checkout) o);
                    }

                    public void handleCheckout(Checkout checkout) {
                        if (checkout != null) {
                            sdkUtility.setCheckoutNew(checkout);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Applies couponCode to the stored checkout's id and handles the result on the Android main
     * thread.
     */
    private void fetchCheckoutDiscount() {

        CheckoutDiscountMutation mutation = new CheckoutDiscountMutation(SDKUtility.graphClient());

        mutation.applyDiscountCode(sdkUtility.getCheckoutNew().id, couponCode, requestParams).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleCheckout((Checkout) o);
                    }

                    public void handleCheckout(Checkout checkout) {
                        if (checkout != null) {
                            // Computed before setCheckoutNew below, because calculateDiscount
                            // compares against the stored checkout; storing the returned checkout
                            // first would make the difference zero.
                            float difference = calculateDiscount(checkout);

                            // Example: a stored total of 100.00 and a returned total of 90.00 give
                            // 10.0, saved as Discount("10.0", true, couponCode) before the success
                            // reply. A result of 0 or less means the code did not lower the total.
                            if (difference > 0f) {
                                Discount discount = new Discount(String.valueOf(difference), true, couponCode);
                                sdkUtility.setLocalDiscount(discount);
                                sendAppliedDiscount();
                            } else if(!discountFailed) {
                                sendError(null);
                            }
                            // The returned checkout becomes the stored one whether or not the
                            // discount was applied.
                            sdkUtility.setCheckoutNew(checkout);
                        } else {
                            // A null checkout from the mutation is reported as a failure with the
                            // default message.
                            sendError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        discountFailed = true;
                        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        // Optional suffix kept in the app's private preferences under the
                        // tag_mobile_discount key; empty when absent.
                        String discount = pref.getString(context.getString(ShopifyStringResourceIds.tag_mobile_discount), "");
                        // Retries with the suffix appended only if the code does not already
                        // contain it, which allows one retry per suffix. Example: code "SAVE" with
                        // suffix "X" is retried as "SAVEX"; if that also errors, "SAVEX" already
                        // contains "X", so an error is sent.
                        if (!TextUtils.isEmpty(discount) && !couponCode.contains(discount)) {
                            couponCode += discount;
                            // The retry goes through applyDiscount again, which re-reads the
                            // stored checkout and may switch the input type.
                            applyDiscount();
                            discountFailed = false;
                        }
                        if (discountFailed) {
                            // The exception's message is passed on when present; otherwise
                            // sendError substitutes the default failure text.
                            if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                                sendError(e.getMessage());
                            } else {
                                sendError(null);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns the stored total minus the given checkout's total as a float. Returns 0 if either
     * checkout is null or reading a total throws, for example on a null totalPrice.
     */
    private float calculateDiscount(Checkout checkout) {
        float discount;
        if (sdkUtility.getCheckoutNew() != null && checkout != null) {
            try {
                discount = sdkUtility.getCheckoutNew().totalPrice.floatValue() - checkout.totalPrice.floatValue();
            } catch (Exception e) {
                discount = 0;
            }
        } else {
            discount = 0;
        }
        return discount;
    }

    /**
     * Builds a failure reply with REQUEST_STATUS false. It first calls refreshCheckout, which
     * clears couponCode and resends the mutation with an empty code.
     */
    private void sendError(String errorMsg) {
        try {
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            refreshCheckout();
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = context.getString(ShopifyStringResourceIds.msg_apply_coupon_failure);
            }
            // A GraphQL HTTP failure message, compared ignoring case, becomes a connectivity
            // message when the network is down and a generic error otherwise.
            if (errorMsg.equalsIgnoreCase(context.getString(ShopifyStringResourceIds.graph_ql_http_fail))) {
                if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                    errorMsg = context.getString(ShopifyStringResourceIds.check_internet);
                } else {
                    errorMsg = context.getResources().getString(ShopifyStringResourceIds.unexpected_error);
                }
            }
            bundle.putString(context.getString(ShopifyStringResourceIds.tag_error_message), errorMsg);
            bundle.putString(context.getString(ShopifyStringResourceIds.tag_code), couponCode);
            bundle.putString("TAG", context.getString(ShopifyStringResourceIds.tag_apply));
            bundle.putBoolean("REQUEST_STATUS", false);
            msg.setData(bundle);
            replyMessenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

}
