/*
 * Removes a gift card from the current checkout through a GraphQL mutation and reports the result
 * to a Messenger with the caller's message code. The gift card arrives as JSON in the
 * constructor's bundle and is parsed with Gson. removeGiftCard runs the mutation on the checkout
 * held by SDKUtility. handleCheckout then re-applies the checkout's shipping line when shipping
 * rates exist. Every successful path stores the resulting checkout back into SDKUtility before
 * sendSuccess replies and logs an analytics event, while failures go through sendFailure, which
 * picks a user-facing error message.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutInput;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutUpdateInput;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.handlers.graphql.GiftCardMutation;
import ecommerce.plobalapps.shopify.handlers.graphql.ShippingLineMutation;

import io.reactivex.Observer;

import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.network.NetworkChecker;

public class RemoveGiftCardHandler {
    private int messageWhat;
    private Messenger replyMessenger = null;
    private Context context = null;
    private SDKUtility sdkUtility;
    /**
     * Gift card parsed from the bundle's JSON. Its id selects the card to remove, and its
     * lastCharacters, amountUsed and balance feed the analytics event.
     */
    private Checkout.CheckoutAttribute giftCard;
    /**
     * Input passed along with the gift card mutation. It starts as a CheckoutInput, and
     * removeGiftCard swaps it for a CheckoutUpdateInput when the stored checkout has no shipping
     * line.
     */
    private com.e.a.ah.bl requestBody;

    public RemoveGiftCardHandler(int messageWhat, Messenger messenger, Context context, Bundle bundle) {
        this.messageWhat = messageWhat;
        this.replyMessenger = messenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        // The bundle must carry the gift card JSON under the tag_model_json key; Gson turns a null
        // string into a null giftCard.
        String json = bundle.getString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_model_json));
        giftCard = new Gson().fromJson(json, Checkout.CheckoutAttribute.class);
        requestBody = new CheckoutInput();

    }

    public void removeGiftCard() {
        Checkout currentCheckout = sdkUtility.getCheckoutNew();
        // With no stored checkout there is nothing to change, so the default removal failure
        // message is sent.
        if (currentCheckout == null) {
            sendFailure(null);
            return;
        }
        // Which input type goes with the mutation depends on whether the stored checkout already
        // has a shipping line.
        if (currentCheckout.shippingLine == null)
            requestBody = new CheckoutUpdateInput();

        // The mutation targets the stored checkout's id and the parsed card's id. Results are
        // observed on the Android main thread, so the callbacks below run there.
        new GiftCardMutation(SDKUtility.graphClient()).execute(currentCheckout.id, giftCard.id, requestBody)
                .toObservable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleCheckout((Checkout) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The throwable's message is passed on so sendFailure can map the GraphQL
                        // HTTP failure text to a network or generic message.
                        sendFailure(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleCheckout(final Checkout checkout) {
        if (checkout != null) {
            // Shipping line is applied again once the gift card has been removed
            if (checkout.availableShippingRates != null && checkout.availableShippingRates.rates.size() > 0 && checkout.shippingLine != null) {
                // The checkout id comes from SDKUtility, which still holds the checkout from
                // before the removal at this point; only the handle comes from the returned
                // checkout.
                new ShippingLineMutation(SDKUtility.graphClient())
                        .execute(sdkUtility.getCheckoutNew().id, checkout.shippingLine.handle)
                        .toObservable()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                            }

                            @Override
                            public void onNext(Object o) {
                                handleShippingUpdate((Checkout) o, checkout);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed re-apply does not fail the removal: the checkout
                                // returned by the gift card mutation is stored, and success is
                                // still reported.
                                sdkUtility.setCheckoutNew(checkout);
                                sendSuccess(checkout);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                sdkUtility.setCheckoutNew(checkout);
                sendSuccess(checkout);
            }
        } else {
            sendFailure(null);
        }
    }

    /**
     * Prefers the checkout returned by the shipping mutation and falls back to the one from the
     * gift card mutation when it is null.
     */
    private void handleShippingUpdate(Checkout updatedCheckout, Checkout checkout) {
        if (updatedCheckout != null) {
            sdkUtility.setCheckoutNew(updatedCheckout);
            sendSuccess(updatedCheckout);
        } else {
            sdkUtility.setCheckoutNew(checkout);
            sendSuccess(checkout);
        }
    }

    /**
     * The reply holds only the remove tag and a true status; every caller has already stored the
     * new checkout in SDKUtility before this runs.
     */
    private void sendSuccess(Checkout checkout) {
        try {
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.remove));
            bundle.putBoolean("REQUEST_STATUS", true);
            msg.setData(bundle);
            replyMessenger.send(msg);
            // Tracking runs only after the reply has been sent, and it catches its own errors.
            trackRemoval(giftCard);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    private void trackRemoval(Checkout.CheckoutAttribute giftCard) {
        try {
            // Only a masked code is tracked: four asterisks followed by the card's last
            // characters, e.g. lastCharacters "ab12" gives "****ab12".
            String giftCardTracked = "****" + giftCard.lastCharacters;
            AppFunctions plobalFunctions = AppFunctions.getInstance(context);
            HashMap<String, Object> tagEvent = new HashMap<>();
            tagEvent.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_gift_card_code), giftCardTracked);
            tagEvent.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_amount_used), String.valueOf(giftCard.amountUsed));
            tagEvent.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_balance), String.valueOf(giftCard.balance));
            tagEvent.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_action), context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_clever_tap_favourite_removed));

            JSONObject custom = new JSONObject();
            custom.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_feature_name), context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_payment));
            custom.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_action), context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.action_gift_card));

            plobalFunctions.sendAnalytics(tagEvent, custom);

        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * An empty message becomes the default removal failure text. The GraphQL HTTP failure text is
     * replaced by a check-internet message when the network is down, or by an unexpected-error
     * message otherwise.
     */
    private void sendFailure(String msg) {
        try {
            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            try {
                // The empty check comes first, so equalsIgnoreCase below never runs on a null
                // message.
                if (TextUtils.isEmpty(msg)) {
                    msg = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.msg_remove_giftcard_failure);
                }

                if (msg.equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.graph_ql_http_fail))) {
                    if (!NetworkChecker.getInstance(context)
                            .isNetworkAvailable()) {
                        msg = context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.check_internet);
                    } else {
                        msg = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
                    }
                }
                bundle.putString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_error_message), msg);

            } catch (Exception e) {
                // If resolving the message throws, the reply is still sent, just without the error
                // message entry.
                new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
            }
            // TAG is the same remove string as in the success reply, so the receiver handles both
            // in one flow.
            bundle.putString("TAG", context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.remove));
            bundle.putBoolean("REQUEST_STATUS", false);
            message.setData(bundle);
            replyMessenger.send(message);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
