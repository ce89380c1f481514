/*
 * Creates a checkout from the line items that cart validation left in SDKUtility.CartLineItemList
 * and reports the result to a Messenger. When a customer with an email is available, the checkout
 * is prefilled with that email and the customer's default address. The create call is an RxJava
 * stream observed on the Android main thread. A non-null checkout is stored with setCheckoutNew;
 * for a signed-in customer, it is first associated with that customer through CheckoutLoader.
 * Success replies carry only REQUEST_STATUS true, and failures carry a text under the message
 * resource key.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.e.a.ah;
import com.e.a.g;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.requests.CheckoutLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.handlers.requests.CheckoutCreateRequest;

import io.reactivex.Observer;

import java.util.ArrayList;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;

public class CheckoutTask {

    private SDKUtility sdkUtility;
    private int messageWhat;
    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * Passed unchanged to the create request together with the stored line items.
     */
    private ArrayList<IntegrationsModel> checkoutItems;

    public CheckoutTask(int messageWhat, Messenger replyMessenger, Context context, ArrayList<IntegrationsModel> checkoutItems) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.checkoutItems = checkoutItems;
        sdkUtility = SDKUtility.getInstance(context);
    }

    public void checkout() {
        String email = "";
        ah.ep address = null;
        // If reading the customer throws, for instance when none is stored, the exception is
        // swallowed and the checkout is created with an empty email and no address.
        try {
            if (!TextUtils.isEmpty(sdkUtility.getCustomer().email)) {
                email = sdkUtility.getCustomer().email;
                // The address is prefilled only when the customer has both a non-empty email and a
                // default address.
                if (sdkUtility.getCustomer().defaultAddress != null) {
                    address = buildAddressInput(sdkUtility.getCustomer().defaultAddress);
                }

            }
        } catch (Exception e) {
        }


        g client = sdkUtility.graphClient();
        CheckoutCreateRequest checkoutCreateRequest = new CheckoutCreateRequest(client);


        // observeOn moves the callbacks, and with them the Messenger sends and the follow-up
        // association request, onto the Android main thread.
        checkoutCreateRequest.create(SDKUtility.CartLineItemList, address, email, checkoutItems).toObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                Checkout cmp = (Checkout) o;
                handleCheckoutResult(cmp);
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable subscription) {

            }

            public void handleCheckoutResult(Checkout checkoutCreateResult) {
                if (checkoutCreateResult != null) {
                    // With no customer the created checkout is stored and reported as it is;
                    // otherwise it is stored only after association succeeds.
                    if (sdkUtility.getCustomer() == null) {
                        sdkUtility.setCheckoutNew(checkoutCreateResult);
                        onCheckoutResult(checkoutCreateResult);
                    } else {

                        CheckoutLoader associateRequest = new CheckoutLoader(MainThreadHandler.create(), SDKUtility.graphClient());
                        // Association uses the new checkout's id and the customer access token. If
                        // it fails, the created checkout is never stored and an error is sent.
                        associateRequest.associateCustomer(new com.e.b.a.d(checkoutCreateResult.id), sdkUtility.getCustomerAccessToken().accessToken, new ResponseCallback() {
                            @Override
                            public void onError(Throwable e) {
                                sendCheckoutError("");
                            }

                            @Override
                            public void onResponse(Object model) {
                                Checkout c = (Checkout) model;
                                handleCheckoutResult(c);
                            }

                            public void handleCheckoutResult(Checkout checkoutCreateResult) {
                                if (checkoutCreateResult != null) {
                                    // The associated checkout returned by the server is what gets
                                    // stored, not the one from the create call.
                                    sdkUtility.setCheckoutNew(checkoutCreateResult);
                                    onCheckoutResult(checkoutCreateResult);
                                } else {
                                    sendCheckoutError("");
                                }
                            }
                        });


                    }
                } else {
                    sendCheckoutError("");
                }
            }

            @Override
            public void onError(Throwable e) {
                // A null throwable is mapped to an empty message, which sendCheckoutError turns
                // into unexpected_error.
                if (e != null) {
                    sendCheckoutError(e.getMessage());
                } else {
                    sendCheckoutError("");
                }

            }

            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * The checkout itself is not put in the reply; it is only reachable through the value
     * setCheckoutNew stored just before this call.
     */
    private void onCheckoutResult(Checkout memorizedCheckoutResult) {
        try {
            Message msg = Message.obtain(null, this.messageWhat);
            Bundle b = new Bundle();
            b.putBoolean("REQUEST_STATUS", true);
            msg.setData(b);
            replyMessenger.send(msg);
        } catch (Exception e) {
            ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            task.execute();
        }
    }

    /**
     * Empty text becomes unexpected_error. A null text throws on length(), lands in the inner
     * catch and ends as unexpected_error too. Other text is sent as it is.
     */
    private void sendCheckoutError(String errorMsg) {
        try {
            Logger.log("appdebug", "Failed to checkout");
            Message msg = Message.obtain(null, this.messageWhat);
            Bundle b = new Bundle();
            String message = "";
            try {
                if (TextUtils.isEmpty(errorMsg) && errorMsg.length() <= 0) {
                    message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
                } else {
                    message = errorMsg;

                }
            } catch (Exception e) {
                message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
            }
            // Final guard so the reply never carries empty text, whichever path set the message.
            if (TextUtils.isEmpty(message)) {
                message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.unexpected_error);
            }
            b.putString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), message);
            b.putBoolean("REQUEST_STATUS", false);
            msg.setData(b);

            try {
                replyMessenger.send(msg);
            } catch (Exception e) {
                ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                task.execute();
            }
        } catch (Exception e) {
            ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            task.execute();
        }

    }


    /**
     * Same mapping as in the address task: ten AddressModel fields go through calls a to j, from
     * address1 through pincode.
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
