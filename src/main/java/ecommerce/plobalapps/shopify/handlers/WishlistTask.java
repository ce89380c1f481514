/*
 * Refreshes a wishlist by fetching current product data for its distinct product ids, storing the
 * result locally and in AppState, and notifying a Messenger. The constructor builds the id CSV
 * once, and fetchWishlist issues the request. On success, sendWishlist calls updateWishlist, which
 * saves every returned product to ShopDatabaseHelper. updateWishlist also marks wishlist entries
 * with no returned product as unavailable, saves their JSON with published_at set to the string
 * "null" and sends the fetched list. sendWishlist then sends a second message with the
 * out-of-stock setting, so one successful refresh produces two replies with the same what value,
 * while a failed fetch produces one reply with REQUEST_STATUS false.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.products.ProductsByIdsLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.privaza.shopify.cache.ProductParser;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.database.ShopDatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.network.BaseResponseHandler;

public class WishlistTask extends BaseResponseHandler {

    private int messageWhat;
    private Messenger replyMessenger = null;
    private Context context = null;
    private Utility utility;
    private ArrayList<WishListItem> wishListItems;
    /**
     * Distinct product ids joined with commas; it is built once in the constructor, so later
     * changes to the list are not reflected in the request.
     */
    private String productIdsCsv = "";

    /**
     * The HashSet drops repeated product ids, and its iteration order decides the order of ids in
     * the CSV.
     */
    public WishlistTask(int messageWhat, Messenger replyMessenger, Context context, ArrayList<WishListItem> wishListItems) {
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        utility = Utility.getInstance(context);

        HashSet<String> idsList = new HashSet<String>();
        for (int i = 0; i < wishListItems.size(); i++) {
            idsList.add(wishListItems.get(i).getProduct().getProduct_id());
        }
        productIdsCsv = TextUtils.join(",", idsList);
        this.wishListItems = wishListItems;
    }


    /**
     * The loader reports back through ResponseCallback; both outcomes reach the Messenger through
     * the methods below.
     */
    public void fetchWishlist() {
        ProductsByIdsLoader productLoader =
                new ProductsByIdsLoader(MainThreadHandler.create(), SDKUtility.graphClient(), context, "");
        productLoader.fetchProductsByIds(productIdsCsv, new ResponseCallback() {
            @Override
            public void onError(Throwable e) {
                sendWishlistError();
            }

            @Override
            public void onResponse(Object model) {
                ArrayList<ProductModel> prodList = (ArrayList<ProductModel>) model;
                handleProducts(prodList);
            }

            public void handleProducts(ArrayList<ProductModel> r) {
                sendWishlist(r);
            }
        });

    }


    /**
     * Failure reply carries only REQUEST_STATUS false, with no TAG or message text.
     */
    public void sendWishlistError() {
        Logger.log("shopify", "Failed to get the wishlist response");
        Message msg = Message.obtain(null, this.messageWhat);
        Bundle b = new Bundle();
        b.putBoolean("REQUEST_STATUS", false);
        msg.setData(b);
        try {
            replyMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }

    }

    /**
     * The out-of-stock setting is read before updateWishlist runs; updateWishlist sends its own
     * message first, and this method then sends the setting under the
     * json_key_show_out_of_stock_products key.
     */
    public void sendWishlist(ArrayList<ProductModel> products) {

        try {
            boolean showOutOfStock = false;
            showOutOfStock = utility.showOutOfStockProducts(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.show_out_of_stock_products_account));
            updateWishlist(products);

            Message msg = Message.obtain(null, this.messageWhat);
            Bundle b = new Bundle();
            b.putBoolean(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.json_key_show_out_of_stock_products), showOutOfStock);
            b.putBoolean("REQUEST_STATUS", true);
            msg.setData(b);
            replyMessenger.send(msg);

        } catch (Exception e) {
            e.printStackTrace();
            ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }


    }


    /**
     * The database writes and the AppState update both happen before the list message is sent, so
     * the receiver sees stored data that is already refreshed.
     */
    private void updateWishlist(ArrayList<ProductModel> product_list) {
        try {
            ArrayList<WishListItem> list = buildWishListItems(product_list);
            AppState state = AppState.getInstance(context);

            ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(context);
            // Every returned product is saved as available; the loop runs from the last returned
            // product to the first.
            for (int i = list.size() - 1; i >= 0; i--) {
                dbHelper.saveWishListItem(list.get(i).getProduct().getProduct_id(), list.get(i).getProduct().getJsonObject());
            }


            // Ids are matched ignoring case. A matched entry takes the fresh product object and
            // its availability flag, which buildWishListItems always sets to true.
            for (int i = 0; i < wishListItems.size(); i++) {
                WishListItem wishListItem = wishListItems.get(i);
                boolean match = false;
                for (int j = 0; j < list.size(); j++) {
                    WishListItem item = list.get(j);
                    if (wishListItem.getProduct().getProduct_id().equalsIgnoreCase(item.getProduct().getProduct_id())) {
                        wishListItem.setIsAvailable_onStore(item.isAvailable_onStore());
                        wishListItem.setProduct(item.getProduct());
                        match = true;
                        break;
                    }
                }
                // An entry with no returned product is kept but marked unavailable. If its stored
                // JSON cannot be parsed, only that one save is skipped.
                if (!match) {
                    wishListItem.setIsAvailable_onStore(false);
                    try {
                        ProductModel product = wishListItem.getProduct();
                        JSONObject jsonObject = new JSONObject(product.getJsonObject());
                        jsonObject.put("published_at", "null");
                        String obj = jsonObject.toString();
                        dbHelper.saveWishListItem(product.getProduct_id(), obj);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // AppState receives the caller's own WishListItem objects, already updated in place
            // above.
            state.setWishList(wishListItems);

            Message msg = Message.obtain(null, this.messageWhat);
            Bundle b = new Bundle();
            // The message carries only the products that were returned, not the entries marked
            // unavailable.
            b.putSerializable("list", list);
            b.putBoolean("REQUEST_STATUS", true);
            b.putBoolean("wishlistUpdated", true);
            b.putString("TAG", "list");
            msg.setData(b);
            replyMessenger.send(msg);

        } catch (Exception e) {
            ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * A null or empty product list gives an empty result. Otherwise each product is wrapped in a
     * new item marked available, in the same order as the list.
     */
    private ArrayList<WishListItem> buildWishListItems(ArrayList<ProductModel> list) {

        ArrayList<WishListItem> wishList = new ArrayList<>();

        try {
            ProductParser parser = new ProductParser(context);
            if (list != null && list.size() > 0) {

                int len = list.size();
                for (int i = 0; i < len; i++) {
                    ProductModel product = list.get(i);
                    WishListItem item = new WishListItem();
                    item.setIsAvailable_onStore(true);

                    item.setProduct(product);


                    if (item != null)
                        wishList.add(item);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionReportTask task = new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
        return wishList;
    }


}
