/*
 * Removes the applied discount code from the current checkout through a GraphQL mutation and
 * reports the result to a Messenger. The constructor reads the code from the bundle; removeCoupon
 * keeps the stored discount amount, picks the input type by whether the checkout has a shipping
 * address, and runs CheckoutDiscountMutation against the current checkout id. The result is
 * observed on the Android main thread: success replaces the stored checkout, clears the local
 * discount, sends analytics and then a success reply; an error sends a failure reply carrying the
 * error text or a default text. It depends on SDKUtility already holding a current checkout and a
 * local discount.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutInput;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutUpdateInput;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Discount;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.handlers.mutations.CheckoutDiscountMutation;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;

public class CouponRemoveTask {
    private int what;
    private Messenger messenger = null;
    private Context context = null;
    private com.e.a.ah.bl checkoutInput;
    private int retryCount = 0;
    private String couponCode;
    private SDKUtility sdkUtility;
    /**
     * Stays null unless the stored discount has a non-empty amount, and is passed as is to
     * analytics.
     */
    private String discountPrice;

    public CouponRemoveTask(int what, Messenger messenger, Context context, Bundle bundle) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(this.context);
        // Bundle.getString returns null when the key is absent, so couponCode may be null in
        // analytics and in the failure reply.
        couponCode = bundle.getString(this.context.getString(ShopifyStringResourceIds.tag_code));
        // The default input; removeCoupon swaps it for a CheckoutUpdateInput when the checkout has
        // no shipping address.
        checkoutInput = new CheckoutInput();
    }

    public void removeCoupon() {
        Discount coupon = sdkUtility.getLocalDiscount();
        // getLocalDiscount must return a non-null Discount here, or reading amount throws before
        // any mutation is sent.
        if (!TextUtils.isEmpty(coupon.amount)) {
            discountPrice = coupon.amount;
        }
        if (sdkUtility.getCheckoutNew().shippingAddress == null)
            checkoutInput = new CheckoutUpdateInput();
        // The mutation runs with the current checkout id, and observeOn moves every callback to
        // the main thread, where the reply messages are posted.
        new CheckoutDiscountMutation(SDKUtility.graphClient())
                .execute(sdkUtility.getCheckoutNew().id, "", checkoutInput).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Checkout>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Checkout checkout) {
                        // A null checkout still reports success, but leaves the stored checkout
                        // and the local discount as they were.
                        if (checkout != null) {
                            sdkUtility.setCheckoutNew(checkout);
                            sdkUtility.setLocalDiscount(null);
                        }
                        sendSuccess();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A null error or an empty message falls through to null, so sendFailure
                        // substitutes its default text.
                        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                            sendFailure(error.getMessage());
                        } else {
                            sendFailure(null);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void sendSuccess() {
        try {
            // Analytics go out before the reply; trackRemoval catches its own exceptions, so a
            // failed event still lets the success message be sent.
            trackRemoval();
            Message returnMessage = Message.obtain(null, what);
            Bundle b = new Bundle();
            b.putString("TAG", this.context.getString(ShopifyStringResourceIds.remove));
            b.putBoolean("REQUEST_STATUS", true);
            returnMessage.setData(b);
            messenger.send(returnMessage);
        } catch (Exception e) {
            new ExceptionReportTask(this.context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    private void trackRemoval() {
        try {
            AppFunctions sdkFns = AppFunctions.getInstance(this.context);
            HashMap<String, Object> eventDetails = new HashMap<>();
            // Event fields go into a HashMap, while the feature and action names go into a
            // separate JSONObject; sendAnalytics receives both.
            eventDetails.put(context.getString(ShopifyStringResourceIds.tag_analytics_macro_discount_code), couponCode);
            eventDetails.put(context.getString(ShopifyStringResourceIds.tag_analytics_macro_coupon_discount_price), discountPrice);
            eventDetails.put(this.context.getString(ShopifyStringResourceIds.tag_analytics_macro_action), context.getString(ShopifyStringResourceIds.tag_clever_tap_favourite_removed));
            JSONObject analyticsDetails = new JSONObject();
            analyticsDetails.put(context.getString(ShopifyStringResourceIds.tag_analytics_feature_name), context.getString(ShopifyStringResourceIds.tag_analytics_payment));
            analyticsDetails.put(context.getString(ShopifyStringResourceIds.tag_analytics_action), context.getString(ShopifyStringResourceIds.action_discount));
            sdkFns.sendAnalytics(eventDetails, analyticsDetails);
        } catch (Exception e) {
            new ExceptionReportTask(this.context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    private void sendFailure(String errorMsg) {
        try {
            Message returnMessage = Message.obtain(null, what);
            Bundle b = new Bundle();
            // For example, a null or empty errorMsg becomes the msg_remove_coupon_failure text,
            // and any other text is sent unchanged.
            String result = TextUtils.isEmpty(errorMsg) ? this.context.getString(ShopifyStringResourceIds.msg_remove_coupon_failure) : errorMsg;
            b.putString(this.context.getString(ShopifyStringResourceIds.tag_error_message), result);
            // The failure reply echoes the coupon code; the success reply does not include it.
            b.putString(this.context.getString(ShopifyStringResourceIds.tag_code), couponCode);
            b.putString("TAG", this.context.getString(ShopifyStringResourceIds.remove));
            b.putBoolean("REQUEST_STATUS", false);
            returnMessage.setData(b);
            messenger.send(returnMessage);
        } catch (Exception e) {
            new ExceptionReportTask(this.context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
