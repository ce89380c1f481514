/*
 * Checks a cart against freshly fetched product data and, when every item still maps to a usable
 * variant, stores checkout line items and reports success through a Messenger. validateCart
 * collects the distinct product ids and fetches them in one request. matchVariants then pairs each
 * cart item with its product and variant and builds a line item for each. sendCartLineItems writes
 * the list to SDKUtility.CartLineItemList, the same field CheckoutTask reads, so validation has to
 * finish before checkout starts. When the SDK key or app id is missing, matching is skipped and
 * success is reported without touching the stored list.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Base64;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.products.ProductsByIdsLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.NetworkChecker;

public class CartValidationTask {


    /**
     * The caller's cart; it is read and copied into a local list but not modified.
     */
    private ArrayList<ShoppingCartItem> cartItems;
    private int messageWhat;
    private Messenger replyMessenger = null;
    private Context context = null;
    private SDKUtility sdkUtility;

    public CartValidationTask(int messageWhat, Messenger replyMessenger, Context context, ArrayList<ShoppingCartItem> cartItems) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.cartItems = cartItems;
        sdkUtility = SDKUtility.getInstance(context);
    }

    /**
     * Both the SDK api key and the app id must be non-empty for matching to run; otherwise the
     * else branch reports the cart as valid straight away.
     */
    public void validateCart() {
        Utility utility = Utility.getInstance(context);
        if (!TextUtils.isEmpty(utility.get_Sdk_api_key()) && !TextUtils.isEmpty(utility.get_Sdk_App_ID())) {

            ArrayList<ShoppingCartItem> cartItemList = new ArrayList<>();
            // The set removes duplicate ids: a cart holding two variants of one product puts that
            // id in the request only once.
            HashSet<String> idsList = new HashSet<String>();
            for (int i = 0; i < cartItems.size(); i++) {
                idsList.add(cartItems.get(i).getProduct().getProduct_id());
                cartItemList.add(cartItems.get(i));
            }

            // For ids 11 and 12 this yields "11,12" or "12,11", because HashSet order is not
            // defined.
            String productIdsCSV = TextUtils.join(",", idsList);
            ProductsByIdsLoader productLoader =
                    new ProductsByIdsLoader(MainThreadHandler.create(), SDKUtility.graphClient(), context, "");
            productLoader.fetchProductsByIds(productIdsCSV, new ResponseCallback() {
                @Override
                public void onError(Throwable e) {
                    sendErrorCode(SDKUtility.ERROR_TYPE_DEFAULT);
                }

                @Override
                public void onResponse(Object model) {
                    ArrayList<ProductModel> prodList = (ArrayList<ProductModel>) model;
                    matchVariants(prodList);
                }

                // For each cart item, scans the products for a matching product id, then that
                // product's variants for the cart's variant id with isQuantityCheck() false. The
                // first such variant yields a line item. The break leaves only the variant loop,
                // so the product scan carries on over the remaining products.
                public void matchVariants(ArrayList<ProductModel> r) {

                    List<Checkout.LineItem> cartLineItemList = new ArrayList<Checkout.LineItem>();

                    try {

                        // One unmatched item is enough to fail the whole cart: valid turns false
                        // and the outer loop stops.
                        boolean valid = true;
                        for (int i = 0; i < cartItemList.size(); i++) {

                            boolean match = false;
                            //for each of the product list verify if exist
                            for (int j = 0; j < r.size(); j++) {

                                ProductModel product = r.get(j);

                                ShoppingCartItem cartItem = cartItemList.get(i);
                                ProductModel productDataModel = cartItem.getProduct();
                                if (product.getProduct_id().equals(productDataModel.getProduct_id())) {

                                    String variantId = cartItem.getVariant_id();
                                    int quantity = cartItem.getQuantity();
                                    for (int k = 0; k < product.getVariantList().size(); k++) {
                                        Variant v = product.getVariantList().get(k);
                                        if (variantId.equals(v.getVariants_Id()) && !v.isQuantityCheck()) {
                                            // global variant id: prefix resource + variant id, Base64 encoded
                                            String global_variant_id = Base64.encodeToString((context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.encode_product_variant) + variantId).getBytes(), Base64.DEFAULT).trim();
                                            cartLineItemList.add(new Checkout.LineItem(global_variant_id, product.getTitle(), quantity, new BigDecimal(v.getPrice())));
                                            match = true;
                                            break;


                                        }
                                    }

                                }

                            }
                            if (match) {
                                continue;
                            } else {
                                valid = false;
                                break;
                            }

                        }
                        // An empty cart leaves the line item list empty, so it is reported as an
                        // error even though valid is still true.
                        if (valid && cartLineItemList.size() > 0) {
                            sendCartLineItems(cartLineItemList);
                        } else {
                            sendErrorCode(SDKUtility.ERROR_TYPE_DEFAULT);
                        }
                    } catch (Exception e) {
                        // Any exception during matching, such as a null variant id or product id,
                        // is turned into the same default error reply.
                        sendErrorCode(SDKUtility.ERROR_TYPE_DEFAULT);
                    }


                }

            });
        } else {
            // Null leaves any previously stored line items in place while still reporting success.
            sendCartLineItems(null);
        }
    }


    /**
     * The reply text depends only on connectivity: check_internet when the network is unavailable,
     * otherwise cart_valiaton_failed. It is sent under the message resource key with TAG validate
     * and REQUEST_STATUS false.
     */
    private void sendErrorCode(int errorCode) {
        try {
            Logger.log("appdebug", "Failed to login");
            Message msg = Message.obtain(null, this.messageWhat);
            Bundle b = new Bundle();
            String message = "";

            try {
                boolean connected = false;
                connected = NetworkChecker.getInstance(context).isNetworkAvailable();
                if (!connected) {
                    message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.check_internet);
                } else {
                    message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cart_valiaton_failed);
                }
            } catch (Exception e) {
                message = context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cart_valiaton_failed);
            }

            b.putString("TAG", context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.validate));
            b.putString(context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.message), message);
            b.putBoolean("REQUEST_STATUS", false);
            msg.setData(b);

            try {
                replyMessenger.send(msg);
            } catch (Exception e) {
                ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
            }
        } catch (Exception e) {
            ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }


    }

    /**
     * Every reply from here reports success with cartValid set to "true", whether or not line
     * items were supplied.
     */
    private void sendCartLineItems(List<Checkout.LineItem> lineItems) {
        try {
            Message msg = Message.obtain(null, this.messageWhat);
            Bundle b = new Bundle();

            if (lineItems != null) {
                // The list is stored before the reply is sent, so a receiver that starts checkout
                // as soon as the message arrives already finds the items.
                sdkUtility.CartLineItemList = lineItems;
            }
            try {

                b.putBoolean("REQUEST_STATUS", true);
                b.putString("TAG", context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.validate));
                b.putString(context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.cartValid), "true");


                msg.setData(b);
                replyMessenger.send(msg);
            } catch (Exception e) {
                ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
                task.execute();
            }
        } catch (Exception e) {
            ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
