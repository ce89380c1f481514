/*
 * Loads one page of products for a collection through ProductListLoader and posts the result to a
 * Messenger. fetchProducts runs the loader only when a GraphQL client exists, passing the
 * collection id, cursor and sort order; a response goes to sendProducts, while an error or a
 * missing client goes to sendEmptyOrFailure. Only the product list from the callback is forwarded,
 * and nextCursor and hasMore are not passed on. Both replies use the constructor's what code, and
 * the page string decides the end-of-list flag and whether an empty result counts as a failure.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.contract.ProductsCallback;
import ecommerce.plobalapps.shopify.buy3.products.ProductListLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkChecker;

public class ProductListTask extends BaseResponseHandler {
    private int what;
    private Messenger messenger = null;
    private Context context = null;
    /**
     * page is a numeric string that both senders parse; cursor and sortOrder go only to the
     * loader.
     */
    private String cursor, page, collectionId, sortOrder;
    private AppState store;
    private SDKUtility sdkUtility;
    private Utility utility;
    /**
     * extras is written only in the online first-page branch of sendEmptyOrFailure.
     */
    private Bundle extras;

    public ProductListTask(int what, Messenger messenger, Context context, String collectionId, String cursor, String page, Bundle b, String sortOrder) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.cursor = cursor;
        this.collectionId = collectionId;
        this.page = page;
        this.extras = b;
        this.sortOrder = sortOrder;
        utility = Utility.getInstance(context);
        sdkUtility = SDKUtility.getInstance(context);
        store = AppState.getInstance(context);
    }

    public void fetchProducts() {
        if (SDKUtility.graphClient() != null) {
            new ProductListLoader(MainThreadHandler.create(), SDKUtility.graphClient(), context, this.context.getString(ShopifyStringResourceIds.source_screen_home)).loadProducts(collectionId, cursor, sortOrder, new ProductsCallback<ArrayList<ProductModel>, String, Boolean>() {
                @Override
                public void onResponse(ArrayList<ProductModel> productModels, String nextCursor, Boolean hasMore) {
                    sendProducts(productModels);
                }

                @Override
                public void onError(Throwable error) {
                    sendEmptyOrFailure();
                }
            });
        } else {
            sendEmptyOrFailure();
        }
    }

    private void sendProducts(ArrayList<ProductModel> result) {
        try {

            Message returnMessage = Message.obtain(null, what);

            Bundle b = new Bundle();
            // A non-numeric page throws here and is caught below, so no reply is sent.
            int page = Integer.parseInt(this.page);
            // For example, page "3" with 0 products sets products_end to true, while page "1" with
            // 0 products sets it to false.
            if (result.size() == 0 && page > 1) {
                b.putBoolean("products_end", true);
            } else {
                b.putBoolean("products_end", false);
            }
            // is_featured_product is put only when the result is non-empty or the page is past 1;
            // an empty page "1" leaves the key out entirely.
            if(result.size()<=0 && page<=1){
            }else{
                b.putBoolean("is_featured_product", true);
            }
            b.putSerializable(context.getResources().getString(ShopifyStringResourceIds.product_list), result);
            // TAG carries the page string rather than an action name.
            b.putString("TAG", this.page);
            b.putBoolean("REQUEST_STATUS", true);
            returnMessage.setData(b);

            messenger.send(returnMessage);

        } catch (Exception e) {
            new ExceptionReportTask(this.context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    private void sendEmptyOrFailure() {
        try {
            ArrayList<ProductModel> empty = new ArrayList<>();
            Logger.log("appdebug","Failed to get customer details");

            Message returnMessage = Message.obtain(null, what);

            Bundle b = new Bundle();
            String errorMessage= "";
            boolean status =false;
            // Example: a failure on page "1" while online is reported as success, with an empty
            // list, products_end true and the status no_api_call; page "2", or any page while
            // offline, yields REQUEST_STATUS false with product_fetch_fail.
            try{
                int page = Integer.parseInt(this.page);
                NetworkChecker mNetworkChecker = NetworkChecker.getInstance(context);
                if(page < 2 && mNetworkChecker.isNetworkAvailable()){
                    status = true;
                    extras.putString(context.getString(ShopifyStringResourceIds.tag_analytics_macro_source_screen), context.getString(ShopifyStringResourceIds.source_screen_home));
                    b.putString(context.getString(ShopifyStringResourceIds.status), "no_api_call");
                    b.putBoolean("products_end", true);
                    b.putSerializable(context.getString(ShopifyStringResourceIds.product_list), empty);
                } else {
                    status = false;
                    errorMessage = context.getResources().getString(ShopifyStringResourceIds.product_fetch_fail);
                }
            }catch (Exception e){
                errorMessage = context.getResources().getString(ShopifyStringResourceIds.product_fetch_fail);
                status = false;
            }

            // The message key is always put; it holds an empty string in the success branch.
            b.putString(context.getResources().getString(ShopifyStringResourceIds.message), errorMessage);
            b.putBoolean("REQUEST_STATUS", status);
            returnMessage.setData(b);
            messenger.send(returnMessage);

        } catch (Exception e) {
            new ExceptionReportTask(this.context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }
}
