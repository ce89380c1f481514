/*
 * Applies one gift card code to the stored checkout through a GraphQL mutation and replies to a
 * Messenger with the outcome. applyGiftCard picks the input type from the checkout's shipping
 * address, notes how many gift cards are already applied, and sends the mutation. A returned
 * checkout is stored, the card at the noted position is tracked for analytics when present, and a
 * success message follows. A missing checkout, a null result or a mutation error each lead to
 * sendError, which sends REQUEST_STATUS false with an error message and the code.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.buy3.queries.CheckoutInput;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutUpdateInput;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.CheckoutAttribute;
import ecommerce.plobalapps.shopify.handlers.mutations.CheckoutGiftCardMutation;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.network.NetworkChecker;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GiftCardApplier {

    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * Code read from the incoming bundle under tag_code, null if the key is missing; sent as a
     * one-element list and echoed in every reply.
     */
    private String giftCardCode;

    /**
     * Default CheckoutInput, replaced by CheckoutUpdateInput when the checkout has no shipping
     * address.
     */
    private com.e.a.ah.bl requestParams;
    private int messageWhat;

    private SDKUtility sdkUtility;

    public GiftCardApplier(int what, Messenger replyMessenger, Context context, Bundle bundle) {
        this.messageWhat = what;
        this.replyMessenger = replyMessenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(this.context);
        giftCardCode = bundle.getString(this.context.getString(ShopifyStringResourceIds.tag_code));
        requestParams = new CheckoutInput();
    }

    /**
     * Replies with an error at once when no checkout is stored; otherwise the reply comes from the
     * mutation callbacks.
     */
    public void applyGiftCard() {
        if (sdkUtility.getCheckoutNew() != null) {
            Checkout checkout = sdkUtility.getCheckoutNew();
            if (checkout.shippingAddress == null) {
                requestParams = new CheckoutUpdateInput();
            }
            List<String> codes = new ArrayList<>();
            codes.add(giftCardCode);
            // A null applied gift card list counts as empty, so index becomes 0.
            List<CheckoutAttribute> attributes = sdkUtility.getCheckoutNew().appliedGiftCards != null ? sdkUtility.getCheckoutNew().appliedGiftCards : new ArrayList<CheckoutAttribute>();
            // index is the number of cards applied before this request. Example: with one card
            // already applied, index is 1, and if the returned checkout lists two cards, the card
            // at position 1 is tracked.
            int index = attributes.size();
            CheckoutGiftCardMutation mutation = new CheckoutGiftCardMutation(SDKUtility.graphClient());

            mutation.applyGiftCards(checkout.id, codes, requestParams).toObservable()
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
                                // The returned checkout is stored before tracking and before the
                                // success reply.
                                sdkUtility.setCheckoutNew(checkout);
                                // Tracking is skipped when the returned list is not longer than
                                // index, but the success reply is still sent.
                                if(checkout.appliedGiftCards != null && checkout.appliedGiftCards.size() > index) {
                                    trackGiftCard(checkout.appliedGiftCards.get(index));
                                }
                                sendGiftCardSuccess(checkout);
                            } else {
                                sendError(null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // e.getMessage() may be null; sendError copes, because it calls
                            // equalsIgnoreCase on the resource string and not on the message.
                            sendError(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            sendError(null);
        }
    }

    private void sendGiftCardSuccess(Checkout checkout) {
        try {
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getString(ShopifyStringResourceIds.tag_apply));
            bundle.putString(context.getString(ShopifyStringResourceIds.tag_code), giftCardCode);
            bundle.putBoolean("REQUEST_STATUS", true);
            msg.setData(bundle);
            replyMessenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Sends an analytics event with the card shown as four asterisks plus its last characters, and
     * with the amount used and balance as strings. Exceptions are caught and reported, so the
     * success reply that follows is still sent.
     */
    private void trackGiftCard(CheckoutAttribute attribute) {
        try {
            AppFunctions functions = AppFunctions.getInstance(context);
            HashMap<String, Object> macro = new HashMap<>();
            macro.put(context.getString(ShopifyStringResourceIds.tag_analytics_macro_gift_card_code), "****" + attribute.lastCharacters);
            macro.put(context.getString(ShopifyStringResourceIds.tag_analytics_macro_amount_used), String.valueOf(attribute.amountUsed));
            macro.put(context.getString(ShopifyStringResourceIds.tag_analytics_macro_balance), String.valueOf(attribute.balance));
            macro.put(context.getString(ShopifyStringResourceIds.tag_analytics_macro_action), context.getString(ShopifyStringResourceIds.tag_clever_tap_favourite_added));
            JSONObject event = new JSONObject();
            event.put(context.getString(ShopifyStringResourceIds.tag_analytics_feature_name), context.getString(ShopifyStringResourceIds.tag_analytics_payment));
            event.put(context.getString(ShopifyStringResourceIds.tag_analytics_action), context.getString(ShopifyStringResourceIds.action_gift_card));
            functions.sendAnalytics(macro, event);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Builds a failure reply with REQUEST_STATUS false and the gift card code; a null errorMsg is
     * put in the bundle as it is.
     */
    private void sendError(String errorMsg) {
        try {
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            // Calling equalsIgnoreCase on the resource string keeps a null errorMsg from throwing.
            // A GraphQL HTTP failure becomes a connectivity message or a generic error, depending
            // on network state.
            if (context.getString(ShopifyStringResourceIds.graph_ql_http_fail).equalsIgnoreCase(errorMsg)) {
                if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
                    errorMsg = context.getString(ShopifyStringResourceIds.check_internet);
                } else {
                    errorMsg = context.getResources().getString(ShopifyStringResourceIds.unexpected_error);
                }
            }
            if (TextUtils.isEmpty(errorMsg)) {
            }
            bundle.putString(context.getString(ShopifyStringResourceIds.tag_error_message), errorMsg);
            bundle.putString(context.getString(ShopifyStringResourceIds.tag_code), giftCardCode);
            bundle.putString("TAG", context.getString(ShopifyStringResourceIds.tag_apply));
            bundle.putBoolean("REQUEST_STATUS", false);
            msg.setData(bundle);
            replyMessenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

}
