/*
 * Sends the stored checkout through a checkout update mutation, fetches its applied discount, and
 * then replies to the caller through a Messenger using the given message code. The mutation result
 * replaces the checkout held by SDKUtility before the discount request runs, so the later order
 * checks read the updated checkout. When showResult is set, the reply carries the params JSON,
 * which has been given an order id, analytics values and a success or failure title and message;
 * otherwise the reply carries only a status flag. All of this starts from start(), and the
 * asynchronous steps report back on the Android main thread.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutInput;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutUpdateInput;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Discount;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.handlers.mutation.CheckoutUpdateMutation;

import io.reactivex.Observer;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.OrderDetailsItemModel;

public class CheckoutHandler {

    private Messenger replyMessenger = null;
    private Context context = null;
    private int messageWhat;
    private SDKUtility sdkUtility;
    /**
     * When true, replies carry the params JSON with a user-facing title and message; when false,
     * only REQUEST_STATUS is sent.
     */
    private boolean showResult;
    /**
     * Caller-supplied config object that this handler changes in place, adding order id, analytics
     * macros and the reply message before it is serialized into the reply bundle.
     */
    private JSONObject params;

    public CheckoutHandler(int messageWhat, Messenger replyMessenger, Context mContext, JSONObject checkoutConfig,boolean showResult) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = mContext;
        this.showResult = showResult;
        sdkUtility = SDKUtility.getInstance(context);
        this.params = checkoutConfig;

    }


    public void start() {
        submitCheckout();
    }

    private void submitCheckout() {
        if (sdkUtility.getCheckoutNew()!=null) {
            Checkout checkout = sdkUtility.getCheckoutNew();
            com.e.a.ah.bl checkoutInput = new CheckoutInput();
            com.e.a.ah.bl input;
            // A checkout with no shipping address is sent a CheckoutUpdateInput, and one that
            // already has an address is sent a CheckoutInput.
            if (checkout.shippingAddress==null) {
                input = new CheckoutUpdateInput();
            } else {
                input = checkoutInput;
            }
            CheckoutUpdateMutation mutation = new CheckoutUpdateMutation(SDKUtility.graphClient());
            // observeOn moves every callback below onto the main thread, so the discount request
            // and the Messenger reply are both issued from there.
            mutation.execute(checkout.id, input).toObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Checkout>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                }

                @Override
                public void onNext(Checkout checkout) {
                    // Stores the mutated checkout first, because the discount request reads its id
                    // and the order checks below read this stored value.
                    sdkUtility.setCheckoutNew(checkout);
                    new DiscountHandler(context, new ResponseCallback<Discount>() {
                        @Override
                        public void onResponse(Discount discount) {
                            // May store null, since the discount handler reports a missing or
                            // non-applicable discount as a null response.
                            sdkUtility.setLocalDiscount(discount);
                            // With showResult, success is reported only if the checkout has become
                            // an order; a checkout without an order produces the failure reply
                            // with no error text.
                            if (showResult) {
                                if (sdkUtility.getCheckoutNew() !=null && sdkUtility.getCheckoutNew().order!=null) {
                                    applyDiscountAndFinish();
                                } else {
                                    sendFailure(null);
                                }
                            } else {
                                sendSuccess();
                            }
                        }

                        @Override
                        public void onError(Throwable cause) {
                            // A failed discount lookup is routed exactly like a successful one,
                            // except that the stored discount is left unchanged.
                            if (showResult) {
                                if (sdkUtility.getCheckoutNew() !=null && sdkUtility.getCheckoutNew().order!=null) {
                                    applyDiscountAndFinish();
                                } else {
                                    sendFailure(null);
                                }
                            } else {
                                sendSuccess();
                            }
                        }
                    }).requestDiscount();
                }

                @Override
                public void onError(Throwable e) {
                    // Even when the mutation fails, a stored checkout that already has an order is
                    // still reported as a success with the order details.
                    if (showResult) {
                        if (sdkUtility.getCheckoutNew() !=null && sdkUtility.getCheckoutNew().order!=null) {
                            applyDiscountAndFinish();
                        } else {
                            sendFailure(e.getMessage());
                        }
                    } else {
                        // Without showResult, a mutation error always produces a failure reply
                        // carrying REQUEST_STATUS false.
                        sendFailure(e.getMessage());
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            // With no stored checkout there is nothing to update, so the caller receives a success
            // reply at once.
            sendSuccess();
        }


    }

    /**
     * The caller must ensure that the stored checkout and its order are non-null. The order id is
     * written only for a positive order number and gets a '#' prefix, so order 1001 becomes
     * "#1001". The success reply is sent whether or not these steps threw.
     */
    private void applyDiscountAndFinish() {
        if (sdkUtility.getCheckoutNew().order.number.intValue() > 0) {
            try {
                params.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.order_id), "#"+sdkUtility.getCheckoutNew().order.number);
                recordOrderAnalytics(sdkUtility.getCheckoutNew());
            } catch (Exception e) {
                new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
        sendSuccess();
    }

    /**
     * Adds the applied discount amount, the gift card amounts used and the checkout total price to
     * params. If any step throws, the remaining puts are skipped and the exception is only
     * reported, so the caller's reply still goes out.
     */
    private void recordOrderAnalytics(Checkout checkout) {
        try {
            ArrayList<OrderDetailsItemModel> itemModels = AppState.getInstance(context).getOrderDetails();
            Discount discount = sdkUtility.getLocalDiscount();
            if (discount != null && discount.applied) {
                params.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_coupon_code_price), discount.amount);
            }
            Gson gson = new Gson();
            if (itemModels != null) {
                StringBuilder giftCardAmount = new StringBuilder();
                for (int i = 0; i < itemModels.size(); i++) {
                    OrderDetailsItemModel itemModel = itemModels.get(i);
                    // Gift card lines are recognised by an id that matches the gift card tag, and
                    // their name field holds a JSON CheckoutAttribute whose amountUsed is
                    // collected.
                    if (itemModel.getId() != null && itemModel.getId().equalsIgnoreCase(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_gift_card))) {
                        Checkout.CheckoutAttribute checkoutAttribute = gson.fromJson(itemModel.getName(), Checkout.CheckoutAttribute.class);
                        giftCardAmount.append(String.valueOf(checkoutAttribute.amountUsed));
                        giftCardAmount.append("+");
                    }
                }
                // Amounts are joined with '+' and the trailing one is dropped, so used amounts 10
                // and 5 give "10+5+" and then "(10+5)"; with no gift cards this key is not added.
                if (!TextUtils.isEmpty(giftCardAmount)) {
                    params.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_gift_card_price), "(" + trimTrailingPlus(giftCardAmount.toString()) + ")");
                }

            }
            params.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_analytics_macro_cart_amount), checkout.totalPrice);

        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Drops the last character without checking what it is; null and empty input come back
     * unchanged, and "a+" becomes "a".
     */
    public String trimTrailingPlus(String original) {
        return ((original == null || original.length() == 0) ? original : original.substring(0, original.length() - 1));
    }

    private void sendSuccess() {

        try {

            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            if (showResult) {
                params.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.payment_success));
                params.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title), context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title_thank_you));
                bundle.putString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config), params.toString());
            }
            message.setData(bundle);
            // A RemoteException from the send is caught here. JSON or resource errors while
            // building the bundle fall to the outer catch, and in that case no message is sent.
            try {
                replyMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
                new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }

        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

        }
    }

    private void sendFailure(String errors){
        try {
            Logger.log("appdebug", "Failed to login");
            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            // With showResult, the failure goes out as REQUEST_STATUS true plus a payment failure
            // title and message in config; without it, only REQUEST_STATUS false is sent. The
            // errors argument is not put into the reply.
            if(showResult) {
                String msg = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.payment_fail);
                params.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), msg);
                params.put(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title),context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.title_payment_fail));
                bundle.putString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.config),params.toString());
                bundle.putBoolean("REQUEST_STATUS", true);
            }else{
                bundle.putBoolean("REQUEST_STATUS", false);
            }

            message.setData(bundle);
            replyMessenger.send(message);

        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
