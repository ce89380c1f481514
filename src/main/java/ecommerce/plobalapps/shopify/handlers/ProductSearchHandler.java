/*
 * Looks up a product by barcode in two network steps and reports the outcome to a Messenger.
 * searchProduct first asks ProductIdLoader for the ids of products matching the barcode.
 * findProductByBarcode then fetches those products with ProductFetcher and picks the first one
 * that has a variant carrying exactly that barcode. Each reply is a Message with code 57 whose
 * bundle holds the barcode under the keywords key and a REQUEST_STATUS flag. Any failure along the
 * way, including a missing GraphQL client, ends in sendNoApiCall, which replies with status
 * no_api_call.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.products.ProductIdLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.listener.BaseUrlListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.BaseResponseHandler;

public class ProductSearchHandler extends BaseResponseHandler {
    /**
     * Searched barcode; both reply paths send it back, and it is compared against each fetched
     * variant's barcode.
     */
    private String barcode;
    private Bundle extras;
    private int messageWhat;
    private Messenger replyMessenger = null;
    private Context context = null;
    private Utility utility;
    private SDKUtility sdkUtility;
    private AppState appConfig;

    public ProductSearchHandler(int messageWhat, Messenger replyMessenger, Context context, String barcode, Bundle extras) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.barcode = barcode;
        this.extras = extras;
        utility = Utility.getInstance(this.context);
        sdkUtility = SDKUtility.getInstance(this.context);
        appConfig = AppState.getInstance(this.context);
    }

    public void searchProduct() {
        // Without a GraphQL client no lookup is attempted, and the caller gets the no_api_call
        // reply straight away.
        if (SDKUtility.graphClient() != null) {
            ProductIdLoader productIdLoader = new ProductIdLoader(MainThreadHandler.create(),
                    SDKUtility.graphClient(), context, context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_search));
            productIdLoader.loadProductIds(barcode, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // The loader's result is handed on as a list of product id strings.
                    handleProductIds((List<String>) response);
                }

                @Override
                public void onError(Throwable error) {
                    sendNoApiCall();
                }
            });
        } else {
            sendNoApiCall();
        }
    }

    private void handleProductIds(List<String> list) {
        findProductByBarcode(list);
    }

    private void findProductByBarcode(List<String> searchProductsList) {
        try {
            // Ids are joined into one comma-separated string for ProductFetcher, e.g. ids 12 and
            // 34 become "12,34"; an empty list gives an empty string.
            String id = TextUtils.join(",", searchProductsList);
            ProductFetcher productFetcher = new ProductFetcher(context, id, context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.source_screen_search), new BaseUrlListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object object) {
                    try {
                        // The fetch result is expected to be a map whose "list" entry holds the
                        // fetched ProductModel objects in order.
                        LinkedHashMap<String, ArrayList<Object>> map = (LinkedHashMap<String, ArrayList<Object>>) object;
                        Message msg = Message.obtain(null, 57);
                        ArrayList<Object> list = map.get("list");
                        Bundle bundle = new Bundle();

                        // First product having a variant with the searched barcode
                        ProductModel product = null;
                        // Scans products in fetch order and stops at the first one with a matching
                        // variant barcode. product is reset to null after each miss, so it stays
                        // null when none match. Example: for [A, B] where only B has a variant
                        // with the barcode, A is checked and cleared, then B matches and the loop
                        // breaks with product = B.
                        for (int i = 0; i < list.size(); i++) {
                            product = (ProductModel) list.get(i);
                            ArrayList<Variant> variants = product.getVariantList();
                            boolean isFound = false;
                            for (int j = 0; j < variants.size(); j++) {
                                // Variants with an empty or null barcode are skipped; matching is
                                // exact and case-sensitive through equals.
                                if (!TextUtils.isEmpty(variants.get(j).getBarcode())) {
                                    if (barcode.equals(variants.get(j).getBarcode())) {
                                        isFound = true;
                                        break;
                                    }
                                }
                            }
                            if (isFound) {
                                break;
                            } else {
                                product = null;
                            }
                        }

                        // The barcode goes back under the keywords key whether or not a product
                        // was found, so the receiver can tie the reply to its search.
                        bundle.putString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.keywords), barcode);
                        // A match sends the whole product as a Serializable under the list key. No
                        // match sends only a false status, without the no_api_call status entry
                        // that failure replies carry.
                        if (product != null) {
                            bundle.putSerializable(context.getResources().getString(ShopifyAppResourceIds.ShopifyStringResourceIds.list), product);
                            bundle.putBoolean("REQUEST_STATUS", true);
                        } else {
                            bundle.putBoolean("REQUEST_STATUS", false);
                        }
                        msg.setData(bundle);
                        replyMessenger.send(msg);
                    } catch (Exception e) {
                        // Errors while building or sending the reply are reported, and no reply
                        // reaches the caller.
                        new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }

                @Override
                public void onFailure(Object object) {
                    // A failed product fetch is answered the same way as a failed id lookup.
                    sendNoApiCall();
                }
            });
            productFetcher.fetch();
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Shared failure reply for a missing client, a failed id lookup and a failed product fetch;
     * its status entry tells it apart from a plain no-match reply.
     */
    private void sendNoApiCall() {
        try {
            Message msg = Message.obtain(null, 57);
            Bundle bundle = new Bundle();
            bundle.putString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.keywords), barcode);
            bundle.putString(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.status), "no_api_call");
            bundle.putBoolean("REQUEST_STATUS", false);
            msg.setData(bundle);
            replyMessenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }
    }

}
