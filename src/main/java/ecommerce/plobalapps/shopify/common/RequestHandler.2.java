package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.LineItem;
import ecommerce.plobalapps.shopify.buy3.model.Checkout.ShippingRate;
import ecommerce.plobalapps.shopify.buy3.model.Discount;
import ecommerce.plobalapps.shopify.handlers.CheckoutSubmitter;
import ecommerce.plobalapps.shopify.handlers.CouponRemoveTask;
import ecommerce.plobalapps.shopify.handlers.CustomerAccountRequest;
import ecommerce.plobalapps.shopify.handlers.DiscountApplier;
import ecommerce.plobalapps.shopify.handlers.GiftCardApplier;
import ecommerce.plobalapps.shopify.handlers.GooglePayTask;
import ecommerce.plobalapps.shopify.handlers.OrderHistoryHandler;
import ecommerce.plobalapps.shopify.handlers.RemoveGiftCardHandler;
import ecommerce.plobalapps.shopify.handlers.ShippingChargeHandler;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.NetworkChecker;

/**
 * This class handles the various requests such as product description request,order history, my order details, Checkout, Card details etc.
 */
public class RequestHandler implements Config {
    private final static String TAG = RequestHandler.class.getSimpleName();
    private Context mContext = null;
    private AppState appDataHandler;

    private void _handlePDPDescriptionRequest(Message msg) {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String productDescription = sp.getString(mContext.getString(ShopifyStringResourceIds.tag_description), "");
        try {
            Message message = Message.obtain(null, 50);
            Bundle bundle = new Bundle();
            Bundle requestBundle = msg.getData();
            ProductModel productModel = (ProductModel) requestBundle.getSerializable("product");
            String response = productModel.getDescription();
            bundle.putBoolean("REQUEST_STATUS", true);
            if (!TextUtils.isEmpty(productDescription)) {
                try {
                    Utility utilityObj = Utility.getInstance(mContext);
                    JSONObject jsonObject = new JSONObject(productDescription);
                    if (jsonObject.has("view")) {
                        String view = jsonObject.getString("view");
                        if (!TextUtils.isEmpty(view)) {
                            if (!view.equalsIgnoreCase("default")) {
                                String shop_domain = utilityObj.getShopDomain();
                                response = "https://" + (TextUtils.isEmpty(shop_domain) ? utilityObj.getShop_url() : shop_domain) + "/products/" + productModel.getProductHandle() + "?view=" + view;
                                bundle.putBoolean(mContext.getResources().getString(ShopifyStringResourceIds.is_desc_url), true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    bundle.putBoolean("REQUEST_STATUS", false);
                    e.printStackTrace();
                }
            }
            bundle.putString(mContext.getResources().getString(ShopifyStringResourceIds.bundle_pdp_desc), response);
            message.setData(bundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }


    }

    /**
     * Handler for my order request
     */
    private void _handleMyOrderRequest(Message msg) {
        if (msg.getData() != null) {
            new OrderHistoryHandler(msg.what, msg.replyTo, mContext).start();
        }
    }

    /**
     * handle Checkout request
     */
    private void _handleCardDetailsRequest(Message msg) {
        Bundle bundle = msg.getData();

        if (bundle != null && bundle.getString("TAG").equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.add))) {
            CheckoutSubmitter handler = new CheckoutSubmitter(msg.what, msg.replyTo, mContext, bundle);
            handler.submit();
        }
    }

    private void _handleGooglePayRequest(Message message) {
        Bundle bundle = message.getData();
        if (bundle != null) {
            GooglePayTask handler = new GooglePayTask(message.what, message.replyTo, mContext, bundle);
            handler.execute();
        }
    }

    /**
     * handles the shipping charge request
     */
    private void _handleShippingChargeRequest(Message msg) {

        try {
            Message message;
            Bundle bundle;
            Bundle requestBundle = msg.getData();
            if (requestBundle != null) {
                String requestTag = requestBundle.getString("TAG");
                if (!TextUtils.isEmpty(requestTag)) {
                    if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.list))) {
                        bundle = getOderDetailsFromCheckOut();
                        ShippingChargeHandler shippingChargesList = new ShippingChargeHandler(msg.what, msg.replyTo, mContext, requestTag, bundle);
                        shippingChargesList.execute();
                    } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.set_shipping_charge))) {
                        Gson gson = new Gson();
                        ShippingRate shippingRate = gson.fromJson(requestBundle.getString(mContext.getString(ShopifyStringResourceIds.set_shipping_charge)), ShippingRate.class);
                        ShippingChargeHandler setShippingCharge = new ShippingChargeHandler(msg.what, msg.replyTo, mContext, requestTag, shippingRate);
                        setShippingCharge.execute();
                    } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.cart_order_details))) {
                        message = Message.obtain(null, msg.what);
                        bundle = new Bundle();
                        Bundle lisitemBundle = getOderDetailsFromCheckOut();
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.cart_order_details));
                        bundle.putBundle(mContext.getString(ShopifyStringResourceIds.cart_order_details), lisitemBundle);
                        message.setData(bundle);
                        msg.replyTo.send(message);
                    } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.shipping_charge_id))) {

                        message = Message.obtain(null, msg.what);
                        bundle = new Bundle();

                        try {
                            SDKUtility skdUtilityObj = SDKUtility.getInstance(mContext);
                            Checkout chkOut = skdUtilityObj.getCheckoutNew();
                            String shipping_charge_id = "-1";
                            if (chkOut != null && chkOut.shippingRate != null) {
                                shipping_charge_id = chkOut.shippingRate.id;
                            }
                            bundle.putBoolean("REQUEST_STATUS", true);
                            bundle.putString(mContext.getString(ShopifyStringResourceIds.shipping_charge_id), shipping_charge_id);
                            bundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.shipping_charge_id));
                            message.setData(bundle);
                            msg.replyTo.send(message);
                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                                    getClass().getSimpleName()).execute();
                        }

                    } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.config))) {
                        Message configMessage = Message.obtain(null, msg.what);
                        Bundle configBundle = new Bundle();

                        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        String gift_card_response = sp.getString("SHOP_RESPONSE", "");
                        if (!TextUtils.isEmpty(gift_card_response)) {
                            try {
                                JSONObject shopJsonObject = new JSONObject(gift_card_response);
                                JSONObject rootJsonObj = shopJsonObject.getJSONObject("shop");
                                boolean has_gift_card = false;
                                if (!rootJsonObj.isNull("has_gift_cards")) {
                                    has_gift_card = rootJsonObj.getBoolean("has_gift_cards");
                                    configBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_gift_card), has_gift_card);
                                }
                                if (sp.contains("plobal_has_discounts")) {
                                    boolean has_discounts_graphql = sp.getBoolean("plobal_has_discounts", false);
                                    configBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_discount_coupon), has_discounts_graphql);
                                } else if (!rootJsonObj.isNull("has_discounts")) {
                                    boolean has_discount_coupon = false;
                                    has_discount_coupon = rootJsonObj.getBoolean("has_discounts");
                                    configBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_discount_coupon), has_discount_coupon);
                                }
                                configBundle.putBoolean("REQUEST_STATUS", true);
                            } catch (Exception e) {
                                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                                        getClass().getSimpleName()).execute();
                            }
                        } else {
                            configBundle.putBoolean("REQUEST_STATUS", false);
                        }
                        configBundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.config));
                        configMessage.setData(configBundle);
                        msg.replyTo.send(configMessage);
                    }

                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    private void _handlePaymentOperationRequest(Message msg) {
        Bundle requestBundle = msg.getData();
        if (requestBundle != null) {
            String requestTag = requestBundle.getString("TAG");
            Message resultMsg;
            Bundle resultBundle;
            resultMsg = Message.obtain(null, msg.what);
            try {
                resultBundle = new Bundle();
                if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.list))) {
                    List<PaymentOptionsModel> payment_options = new ArrayList<>();
                    SDKUtility skdUtilityObj = SDKUtility.getInstance(mContext);
                    Checkout chkOut =skdUtilityObj.getCheckoutNew();
                    if (chkOut != null) {
                        SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                        String paymentOptions = sp.getString(mContext.getString(ShopifyStringResourceIds.tag_payment_options), "");
                        if (!TextUtils.isEmpty(paymentOptions)) {
                            JSONArray paymentOptionsArray = new JSONArray(paymentOptions);
                            for (int i = 0; i < paymentOptionsArray.length(); i++) {
                                JSONObject itemObj = paymentOptionsArray.getJSONObject(i);
                                String id = itemObj.getString("id");
                                String status = itemObj.getString("status");
                                String androidPayKey = "";
                                if (itemObj.has("android_pay_key")) {
                                    androidPayKey = itemObj.getString("android_pay_key");

                                    // Google Pay options are only offered in the preview app
                                    if (!mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
                                        continue;
                                    }
                                }
                                if (!id.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.apple_pay)) && status.equalsIgnoreCase("active")) {


                                    PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                                    paymentOptionsModel.setName(itemObj.getString("Label"));
                                    paymentOptionsModel.setId(id);
                                    paymentOptionsModel.setLabel(androidPayKey);
                                    payment_options.add(paymentOptionsModel);
                                }
                            }
                            resultBundle = getOderDetailsFromCheckOut();
                            resultBundle.putBoolean("REQUEST_STATUS", true);
                            resultBundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.list));
                            resultBundle.putSerializable(mContext.getString(ShopifyStringResourceIds.list), (Serializable) payment_options);
                        } else {
                            resultBundle.putBoolean("REQUEST_STATUS", false);
                            resultBundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.list));
                        }
                    }
                } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.config))) {
                    SharedPreferences sp = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
                    String gift_card_response = sp.getString("SHOP_RESPONSE", "");
                    if (!TextUtils.isEmpty(gift_card_response)) {
                        try {
                            JSONObject shopJsonObject = new JSONObject(gift_card_response);
                            JSONObject rootJsonObj = shopJsonObject.getJSONObject("shop");
                            boolean has_gift_card = false;

                            if (!rootJsonObj.isNull("has_gift_cards")) {
                                has_gift_card = rootJsonObj.getBoolean("has_gift_cards");
                                resultBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_gift_card), has_gift_card);
                            }
                            if (sp.contains("plobal_has_discounts")) {
                                boolean has_discounts_graphql = sp.getBoolean("plobal_has_discounts", false);
                                resultBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_discount_coupon), has_discounts_graphql);
                            } else if (!rootJsonObj.isNull("has_discounts")) {
                                boolean has_discount_coupon = false;
                                has_discount_coupon = rootJsonObj.getBoolean("has_discounts");
                                resultBundle.putBoolean(mContext.getString(ShopifyStringResourceIds.has_discount_coupon), has_discount_coupon);
                            }
                            resultBundle.putBoolean("REQUEST_STATUS", true);
                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                                    getClass().getSimpleName()).execute();
                        }
                    } else {
                        resultBundle.putBoolean("REQUEST_STATUS", false);
                    }
                    resultBundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.config));
                }
                resultMsg.setData(resultBundle);
                msg.replyTo.send(resultMsg);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            }
        } else {
            Message responseMsg;
            try {
                responseMsg = Message.obtain(null, msg.what);
                Bundle responseBundle = new Bundle();
                responseBundle.putBoolean("REQUEST_STATUS", false);
                responseMsg.setData(responseBundle);
                msg.replyTo.send(responseMsg);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            }
        }

    }


    /**
     * setting all values to the model class from checkout class
     */
    private Bundle getOderDetailsFromCheckOut() {
        Bundle listItemBundle = new Bundle();
        try {
            Discount localDiscount = null;
            SDKUtility skdUtilityObj = SDKUtility.getInstance(mContext);
            Checkout chkOut = skdUtilityObj.getCheckoutNew();
            Gson gson = new Gson();
            if (chkOut != null) {
                localDiscount = skdUtilityObj.getLocalDiscount();
                ArrayList<OrderDetailsItemModel> orderDetails = new ArrayList<>();
                if (chkOut.shippingAddress != null) {
                    String addResponse = gson.toJson(chkOut.shippingAddress);
                    listItemBundle.putString(mContext.getString(ShopifyStringResourceIds.address_model), addResponse);
                }


                if (chkOut.orderTotal != null) {
                    OrderDetailsItemModel orderItemModel = new OrderDetailsItemModel();
                    orderItemModel.setName(mContext.getString(ShopifyStringResourceIds.order_total));
                    float total = Float.parseFloat(String.valueOf(chkOut.orderTotal));
                    if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code)
                            && localDiscount.applied) {
                        total += Float.parseFloat(localDiscount.amount);
                    }
                    orderItemModel.setAmount(total);
                    orderItemModel.setIsAdd(true);
                    orderDetails.add(orderItemModel);
                }

                if (chkOut.shippingRate != null) {
                    ShippingRate shipRate = chkOut.shippingRate;
                    if (shipRate != null) {
                        float shipAmount = 0;
                        if (shipRate != null) {
                            shipAmount = Float.parseFloat(String.valueOf(shipRate.price));
                        }
                        if (shipAmount > -1) {
                            OrderDetailsItemModel orderItemModel = new OrderDetailsItemModel();
                            orderItemModel.setId(mContext.getString(ShopifyStringResourceIds.tag_shipping_rate));
                            orderItemModel.setName(mContext.getString(ShopifyStringResourceIds.title_shipping_charge));
                            orderItemModel.setAmount(shipAmount);
                            orderItemModel.setIsAdd(true);
                            orderDetails.add(orderItemModel);
                        }

                    }

                }
                if (chkOut.appliedGiftCards != null) {
                    List<Checkout.CheckoutAttribute> attr = chkOut.appliedGiftCards;
                    if (attr.size() > 0) {
                        for (int i = 0; i < attr.size(); i++) {
                            Checkout.CheckoutAttribute attribute = attr.get(i);
                            if (attribute != null) {
                                String applieddiscount = gson.toJson(attribute);
                                OrderDetailsItemModel orderItemModel = new OrderDetailsItemModel();
                                orderItemModel.setId(mContext.getString(ShopifyStringResourceIds.tag_gift_card));
                                orderItemModel.setName(applieddiscount);
                                orderItemModel.setIsAdd(false);
                                orderItemModel.setAmount(attribute.amount.floatValue());
                                orderDetails.add(orderItemModel);
                            }
                        }
                    }
                }
                if (localDiscount != null && !TextUtils.isEmpty(localDiscount.code)
                        && localDiscount.applied) {
                    String applieddiscount = gson.toJson(localDiscount);
                    OrderDetailsItemModel orderItemModel = new OrderDetailsItemModel();
                    orderItemModel.setId(mContext.getString(ShopifyStringResourceIds.tag_discount_coupon));
                    orderItemModel.setName(applieddiscount);
                    orderItemModel.setIsAdd(false);
                    orderItemModel.setAmount(Float.parseFloat(localDiscount.amount));
                    orderDetails.add(orderItemModel);
                }
                if (chkOut.totalTax != null) {
                    Logger.log(TAG, "Is tax included " + chkOut.taxesIncluded);
                    float taxvalue = Float.parseFloat(String.valueOf(chkOut.totalTax));
                    if (taxvalue > 0 && !chkOut.taxesIncluded) {
                        OrderDetailsItemModel orderItemModel = new OrderDetailsItemModel();
                        orderItemModel.setName(mContext.getString(ShopifyStringResourceIds.tax_title));
                        orderItemModel.setAmount(Float.parseFloat(String.valueOf(chkOut.totalTax)));
                        orderItemModel.setIsAdd(true);
                        orderDetails.add(orderItemModel);
                    }
                }
                appDataHandler.setOrderDetails(orderDetails);

                listItemBundle.putSerializable(mContext.getString(ShopifyStringResourceIds.cart_order_details), orderDetails);

                if (chkOut.lineItems != null) {

                    List<LineItem> lineItems = chkOut.lineItems;
                    listItemBundle.putSerializable(mContext.getString(ShopifyStringResourceIds.line_item_model), (Serializable) lineItems);
                    int quantityCount = 0;
                    for (int count = 0; count < lineItems.size(); count++) {
                        quantityCount = quantityCount + lineItems.get(count).quantity;
                    }
                    listItemBundle.putString(mContext.getString(ShopifyStringResourceIds.total_quantity), String.valueOf(quantityCount));
                }

                if (!TextUtils.isEmpty(chkOut.totalPrice)) {
                    listItemBundle.putString(mContext.getString(ShopifyStringResourceIds.total_price), chkOut.totalPrice);
                }

            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
        return listItemBundle;
    }

    private void _handleCustomerAccountRequest(Message msg) {
        try {
            Messenger replyTo = msg.replyTo;
            new CustomerAccountRequest(msg.what, replyTo, mContext).fetchCustomerAccount()
                    .a(AndroidSchedulers.mainThread())
                    .b(Schedulers.c())
                    .subscribe(new Observer<Bundle>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            Message resultMsg;
                            try {
                                resultMsg = Message.obtain(null, 42);
                                if (replyTo != null) {
                                    resultMsg.setData(bundle);
                                    replyTo.send(resultMsg);
                                }

                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Message resultMsg;
                            try {
                                resultMsg = Message.obtain(null, 42);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                resultMsg.setData(bundle);
                                replyTo.send(resultMsg);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    private void handleGiftCardRequest(Message msg) {
        Bundle requestBundle = msg.getData();
        if (requestBundle != null) {
            String requestTag = requestBundle.getString("TAG");
            if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.tag_apply))) {
                GiftCardApplier giftCardApplier = new GiftCardApplier(msg.what, msg.replyTo, mContext, requestBundle);
                giftCardApplier.applyGiftCard();
            } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.remove))) {
                RemoveGiftCardHandler removeGiftCardHandler = new RemoveGiftCardHandler(msg.what, msg.replyTo, mContext, requestBundle);
                removeGiftCardHandler.removeGiftCard();
            }
        }

    }

    private void handleCouponRequest(Message msg) {
        Bundle requestBundle = msg.getData();
        if (requestBundle != null) {
            String requestTag = requestBundle.getString("TAG");
            if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.tag_apply))) {
                DiscountApplier discountApplier = new DiscountApplier(msg.what, msg.replyTo, mContext, requestBundle);
                discountApplier.applyDiscount();
            } else if (requestTag.equalsIgnoreCase(mContext.getString(ShopifyStringResourceIds.remove))) {
                CouponRemoveTask couponRemoveTask = new CouponRemoveTask(msg.what, msg.replyTo, mContext, requestBundle);
                couponRemoveTask.removeCoupon();
            }
        }


    }

    private void _handleGuestLoginRequest(Message msg) {
        Bundle requestBundle = msg.getData();
        if (requestBundle != null) {
            String requestTag = requestBundle.getString("TAG");
            if (requestTag.equalsIgnoreCase(mContext.getResources().getString(ShopifyStringResourceIds.init))) {
                _handleInitGuestLoginRequest(msg);
            } else if (requestTag.equalsIgnoreCase(mContext.getResources().getString(ShopifyStringResourceIds.guest_login))) {
                NetworkChecker networkChecker = NetworkChecker.getInstance(mContext);
                if (networkChecker.isNetworkAvailable()) {

                    ArrayList details = (ArrayList) requestBundle.getSerializable(mContext.getResources().getString(ShopifyStringResourceIds.list));

                } else {
                    Message message;
                    try {
                        message = Message.obtain(null, msg.what);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putString("TAG", requestTag);
                        bundle.putString(mContext.getResources().getString(ShopifyStringResourceIds.message), mContext.getResources().getString(ShopifyStringResourceIds.check_internet));
                        message.setData(bundle);
                        msg.replyTo.send(message);
                    } catch (Exception e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                                getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }

    private void _handleInitGuestLoginRequest(Message msg) {

        Message message;
        try {
            message = Message.obtain(null, 37);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(ShopifyStringResourceIds.init));
            bundle.putString(mContext.getString(ShopifyStringResourceIds.list), mContext.getString(ShopifyStringResourceIds.guest_login_form_json));
            message.setData(bundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }

    }


}
