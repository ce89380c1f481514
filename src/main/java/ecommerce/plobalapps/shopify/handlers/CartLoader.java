/*
 * Fetches the products named by the query, matches their variants against the shopping cart held
 * in app state, and replies to a Messenger with the rebuilt cart. loadCart starts the fetch. A
 * successful response goes to sendCart, which calls buildCartItems and then sends its own status
 * message; an error goes to sendCartError. Every reply is a Message whose what is the value given
 * to the constructor, with a Bundle carrying REQUEST_STATUS and, in the reply built by
 * buildCartItems, the matched items under the key "list". On success the receiver therefore gets
 * two messages: the one from buildCartItems, then a bare status message from sendCart.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.products.ProductsByIdsLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.database.ShopDatabaseHelper;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.BaseResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class CartLoader extends BaseResponseHandler {

    /**
     * Destination of every reply; all three send paths call it without a null check, so the
     * constructor needs a non-null Messenger.
     */
    private Messenger replyMessenger = null;
    private Context context = null;
    private String query;

    /**
     * Copied into Message.what of every reply this loader sends.
     */
    private int messageWhat;

    private Utility utility;

    public CartLoader(int what, Messenger replyMessenger, Context context, String query) {
        this.messageWhat = what;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.query = query;
        utility = Utility.getInstance(this.context);
    }

    public void loadCart() {

        ProductsByIdsLoader productsByIdsLoader = new ProductsByIdsLoader(MainThreadHandler.create(), SDKUtility.graphClient(), context, "");

        // The response is cast without a check to an ArrayList of ProductModel; any other type
        // throws ClassCastException inside this callback, before the try block of sendCart is
        // reached.
        productsByIdsLoader.fetchProductsByIds(query, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleProducts((ArrayList<ProductModel>) response);
            }

            public void handleProducts(ArrayList<ProductModel> products) {
                sendCart(products);
            }

            @Override
            public void onError(Throwable throwable) {
                sendCartError();
            }
        });
    }

    /**
     * Sends a failure reply with REQUEST_STATUS false and no list. Only RemoteException is caught
     * here, so a null replyMessenger throws out of the error callback.
     */
    public void sendCartError() {

        Logger.log("shopify", "Failed to get the cart response");

        Message msg = Message.obtain(null, messageWhat);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", context.getString(ShopifyStringResourceIds.list));
        bundle.putBoolean("REQUEST_STATUS", false);
        // The TAG key is written a second time, and this putString replaces the resource string
        // set two lines above, so the receiver reads the literal "list".
        bundle.putString("TAG", "list");
        msg.setData(bundle);
        try {
            replyMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Runs buildCartItems, which sends its own reply with the list, then sends a second reply with
     * only REQUEST_STATUS true. buildCartItems catches its own exceptions, so this second success
     * message is sent even when building the list failed.
     */
    public void sendCart(ArrayList<ProductModel> filteredResponse) {
        try {
            buildCartItems(filteredResponse);
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            msg.setData(bundle);
            replyMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Matches fetched variants against the cart in app state and replies with the matched items.
     * Example: a cart of variant A with quantity 2 and variant B with quantity 1, fetched as one
     * product with variants A and C, yields one item for A with variantIndex 0 and quantity 2; B
     * is dropped because no fetched variant has its id.
     */
    private void buildCartItems(ArrayList<ProductModel> response) {
        try {
            //get cart items currently held in the app state
            AppState appState = AppState.getInstance(context);
            ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(context);
            ArrayList<ShoppingCartItem> clientCart = appState.getShoppingCart();

            // Maps variant id to cart quantity; if the cart holds the same variant id twice, the
            // later entry's quantity wins. A null or empty cart leaves the map empty, so nothing
            // matches and an empty list is sent.
            HashMap<String, Integer> cartArray = new HashMap<>();
            if (clientCart != null && clientCart.size() > 0) {
                for (int i = 0; i < clientCart.size(); i++) {
                    cartArray.put(clientCart.get(i).getVariant_id(), clientCart.get(i).getQuantity());
                }
            }
            Gson gson = new Gson();

            ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
            // A null response throws here and lands in the catch below, so no list reply is sent.
            if (response.size() > 0) {
                for (int i = 0; i < response.size(); i++) {
                    ProductModel product = response.get(i);
                    ArrayList<Variant> variants = product.getVariantList();
                    for (int j = 0; j < variants.size(); j++) {
                        Variant var = variants.get(j);
                        String varId = var.getVariants_Id();
                        if (cartArray.containsKey(varId)) {
                            //save product info in database
                            dbHelper.saveCartItem(product.getProduct_id(), gson.toJson(product));
                            // Variants whose isQuantityCheck returns true are left out of the
                            // reply list.
                            boolean outOfStock = var.isQuantityCheck();
                            if (!outOfStock) {
                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                cartItem.setProduct(product);
                                if (cartItem.getProduct() != null) {
                                    cartItem.setVariant_id(varId);
                                    // j is the variant's position in the product's variant list,
                                    // stored with the item.
                                    cartItem.setVariantIndex(j);
                                    cartItem.setQuantity(cartArray.get(varId));
                                    cartItems.add(cartItem);
                                }
                            }
                        }
                    }
                }
            }
            // App state is replaced with what the database helper returns, not with the cartItems
            // list built here.
            appState.setShoppingCart(dbHelper.getCartItems());
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", cartItems);
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", context.getString(ShopifyStringResourceIds.list));
            msg.setData(bundle);
            replyMessenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


}
