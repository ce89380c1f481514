package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.database.ShopDatabaseHelper;
import ecommerce.plobalapps.shopify.handlers.CartLoader;
import ecommerce.plobalapps.shopify.handlers.CheckoutHandler;
import ecommerce.plobalapps.shopify.handlers.CustomerAccountRequest;
import ecommerce.plobalapps.shopify.handlers.WishlistTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.HashSet;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

// Handles requests arriving from the app's message channel: wishlist, cart and checkout requests.
public class RequestHandler implements Config {

    private AppState appDataHandler;
    private Context mContext = null;

    private void _handleWishListRequest(Message message) {
        boolean send_remove_from_cart_analytics = true;

        try {
            Bundle bDatar = message.getData();
            if (bDatar != null) {
                String sAction = bDatar.getString("TAG");

                if (sAction.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    ProductModel product = (ProductModel) bDatar.getSerializable(mContext.getResources().getString(R.string.wish_list));

                    int position = appDataHandler.getWishListPosition(product);
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    // -1: the product is not in the wish list yet
                    if (position == -1) {
                        //not available in the list
                        dbHelper.addToWishList(product.getProduct_id(), product.getJsonObject());

                        WishListItem item = new WishListItem();
                        item.setProduct(product);
                        item.setIsAvailable_onStore(true);
                        appDataHandler.addWishListItem(item);


                        //CleverTap
                        AppFunctions pFunc = AppFunctions.getInstance(mContext);
                        float price = product.getVariantList().get(0).getPrice();
                        price = price <= 0 ? product.getVariantList().get(0).getOriginal_price() : price;
                        String formatted_price = pFunc.formatPrice("" + price);
                        String data = product.getProduct_id() + "_" + formatted_price + "_1";
                        try {
                            sendCleverTapWishlistAddAnalytics(bDatar, product, product.getVariantList().get(0), mContext.getString(R.string.tag_clever_tap_favourite_added));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        dbHelper.removeFromWishList(product.getProduct_id());
                        appDataHandler.removeWishListItem(position);

                        send_remove_from_cart_analytics = bDatar.containsKey(mContext.getString(R.string.send_remove_from_cart_analytics)) ?
                                bDatar.getBoolean(mContext.getString(R.string.send_remove_from_cart_analytics)) : send_remove_from_cart_analytics;
                        if (send_remove_from_cart_analytics) {

                            sendCleverTapWishlistAddAnalytics(bDatar, product, product.getVariantList().get(0), mContext.getString(R.string.tag_clever_tap_favourite_removed));
                        }
                    }

                    Message msg_reply = Message.obtain(null, 10);
                    Bundle b_data = new Bundle();
                    b_data.putBoolean("REQUEST_STATUS", true);
                    b_data.putInt("ID", position);

                    //return the adatper position information from the request
                    if (bDatar.containsKey("adapter_position")) {
                        b_data.putInt("adapter_position", bDatar.getInt("adapter_position"));
                    }
                    if (bDatar.containsKey("product_position")) {
                        b_data.putInt("product_position", bDatar.getInt("product_position"));
                    }

                    msg_reply.setData(b_data);
                    message.replyTo.send(msg_reply);
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.add_all))) {
                    // add_all is not handled
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    dbHelper.clearWishList();
                    appDataHandler.clearWishList();
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    appDataHandler.setWishListItems(dbHelper.getWishListItems());
                    ArrayList<WishListItem> refreshedItems = appDataHandler.getWishListItems();
                    if (refreshedItems.size() > 0) {
                        WishlistTask wisTask = new WishlistTask(message.what, message.replyTo, mContext, refreshedItems);
                        wisTask.fetchWishlist();
                    } else {
                        boolean show_out_of_stock_products = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_account));
                        Message msg_reply = Message.obtain(null, 10);
                        Bundle b_data = new Bundle();
                        b_data.putBoolean("REQUEST_STATUS", true);
                        b_data.putBoolean(mContext.getString(R.string.json_key_show_out_of_stock_products), show_out_of_stock_products);
                        msg_reply.setData(b_data);
                        message.replyTo.send(msg_reply);
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e,AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    private void initLibData(Message message) {
        AppGlobals.clientInfo.setIs_myaccount_webview(true);
        AppGlobals.clientInfo.setIs_dependant_product_options(true);
        initFromDatabase();
        try {
            SharedPreferences prf = mContext.getSharedPreferences(mContext.getPackageName(), 0);
            String response_json = prf.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(response_json)) {
                Utility.getInstance(mContext).initShopData(response_json);
            }

            Message msg_replay = Message.obtain(null, message.what);
            Bundle b_data = new Bundle();
            b_data.putBoolean("REQUEST_STATUS", true);
            msg_replay.setData(b_data);
            message.replyTo.send(msg_replay);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e,AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    private void initFromDatabase() {
        ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
        appDataHandler.setWishListItems(dbHelper.getWishListItems());
        appDataHandler.setCartItems(dbHelper.getCartItems());
    }

    private void _handleCompleteCheckoutRequest(Message message) {
        try {
            boolean status = true;
            Bundle bDatar = message.getData();

            if (bDatar != null) {
                String sAction = bDatar.getString("TAG");
                Context ctx = mContext;
                AppFunctions pFunc = AppFunctions.getInstance(ctx);
                if (sAction.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    Bundle bundle = new Bundle();
                    boolean isfromBuyNow = bDatar.containsKey(mContext.getString(R.string.tag_is_from_buy_now)) ?
                            bDatar.getBoolean(mContext.getString(R.string.tag_is_from_buy_now)) : true;

                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    if(!isfromBuyNow) {
                        if (dbHelper.clearCart()) {
                            appDataHandler.clearCart();
                            SDKUtility.getInstance(mContext).clearCheckOut();
                        } else {
                            status = false;
                        }
                    }else{
                        SDKUtility.getInstance(mContext).clearCheckOut();
                    }
                    Message msg_reply = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", status);
                    msg_reply.setData(bundle);
                    message.replyTo.send(msg_reply);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    private void _handleCartRequest(Message message) {
        try {
            Bundle bDatar = message.getData();
            if (bDatar != null) {
                String sAction = bDatar.getString("TAG");
                Context ctx = mContext;
                AppFunctions pFunc = AppFunctions.getInstance(ctx);
                Utility utility = Utility.getInstance(mContext);


                if (sAction.equalsIgnoreCase(mContext.getString(R.string.add))) {
                    Bundle bundle = new Bundle();
                    ShoppingCartItem itemToAdd = (ShoppingCartItem) bDatar.getSerializable(mContext.getResources().getString(R.string.cart_item));
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    String result = dbHelper.addToCart(itemToAdd, 1);
                    boolean status = false;
                    if (!result.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        status = true;
                        Variant item = utility.getVariantByVariantId(itemToAdd.getVariant_id(), itemToAdd.getProduct().getVariantList());
                        float price = item.getPrice();
                        price = price <= 0 ? item.getOriginal_price() : price;
                        String formatted_price = pFunc.formatPrice("" + price);
                        try {
                            sendCleverTapAddToCartAnalytics(bDatar, itemToAdd, item);
                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                        }
                        //return the adapter position for updating the products on cart
                        if (bDatar.containsKey("adapter_position")) {
                            bundle.putInt("adapter_position", bDatar.getInt("adapter_position"));
                        }
                        if (bDatar.containsKey("product_position")) {
                            bundle.putInt("product_position", bDatar.getInt("product_position"));
                        }
                        appDataHandler.saveCartItem(itemToAdd);
                        bundle.putSerializable(mContext.getResources().getString(R.string.cart_item), itemToAdd);
                    }
                    bundle.putString("TAG", mContext.getResources().getString(R.string.add));
                    bundle.putString(mContext.getResources().getString(R.string.add), result);
                    Message msg_reply = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", status);
                    msg_reply.setData(bundle);
                    message.replyTo.send(msg_reply);
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.list))) {
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    appDataHandler.setCartItems(dbHelper.getCartItems());


                    ArrayList<ShoppingCartItem> listCartItem = appDataHandler.getCartItems();
                    HashSet<String> setCartItem = new HashSet<String>();

                    for (int i = 0; i < listCartItem.size(); i++) {
                        setCartItem.add(listCartItem.get(i).getProduct().getProduct_id());
                    }

                    String cartProductIds = TextUtils.join(",", setCartItem);
                    CartLoader task = new CartLoader(message.what, message.replyTo, mContext, cartProductIds);
                    task.loadCart();


                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.tag_update))) {
                    Bundle bundle = new Bundle();
                    ShoppingCartItem itemToUpdate = (ShoppingCartItem) bDatar.getSerializable(mContext.getResources().getString(R.string.cart_item));
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    int oldQuantity = itemToUpdate.getQuantity();
                    int newQunatity = bDatar.getInt("ID");
                    int quantityDiff = newQunatity - oldQuantity;
                    String result = dbHelper.updateCartQuantity(itemToUpdate, newQunatity);
                    boolean status = false;
                    if (!result.equalsIgnoreCase(mContext.getString(R.string.no_quantity))) {
                        status = true;
                        appDataHandler.saveCartItem(itemToUpdate);
                            Variant item = utility.getVariantByVariantId(itemToUpdate.getVariant_id(), itemToUpdate.getProduct().getVariantList());
                            float price = item.getPrice();
                            price = price <= 0 ? item.getOriginal_price() : price;
                            String formatted_price = pFunc.formatPrice("" + price);
                            String data = itemToUpdate.getProduct().getProduct_id()+"_"+ formatted_price  +"_"+quantityDiff;
                            sendCleverTapEditCartAnalytics(itemToUpdate, oldQuantity, newQunatity);


                        if (bDatar.containsKey("adapter_position")) {
                            bundle.putInt("adapter_position", bDatar.getInt("adapter_position"));
                        }
                        if (bDatar.containsKey("product_position")) {
                            bundle.putInt("product_position", bDatar.getInt("product_position"));
                        }

                    }
                    bundle.putString("TAG", mContext.getString(R.string.tag_update));
                    bundle.putString(mContext.getString(R.string.tag_update), result);
                    Message msg_reply = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", status);
                    msg_reply.setData(bundle);
                    message.replyTo.send(msg_reply);
                    handleOrderDetailRequest(message);
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.add_all))) {
                    // add_all is not handled

                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.clear_list))) {
                    boolean status = true;
                    Bundle bundle = new Bundle();
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    boolean isfromBuyNow = (bDatar.containsKey(mContext.getString(R.string.tag_is_from_buy_now)) ?
                            bDatar.getBoolean(mContext.getString(R.string.tag_is_from_buy_now)) : true);
                    if(!isfromBuyNow){
                        if (dbHelper.clearCart()) {
                            appDataHandler.clearCart();
                        } else {
                            status = false;
                        }
                    }
                    Message msg_reply = Message.obtain(null, 9);
                    bundle.putBoolean("REQUEST_STATUS", status);
                    msg_reply.setData(bundle);
                    message.replyTo.send(msg_reply);
                } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.delete))) {
                    Bundle bundle = new Bundle();
                    ShoppingCartItem itemToDelete = (ShoppingCartItem) bDatar.getSerializable(mContext.getResources().getString(R.string.cart_item));
                    ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(mContext);
                    boolean status = false;


                    int position = appDataHandler.getCartItemPosition(itemToDelete);
                    // -1: the item is not in the cart
                    if (position != -1) {

                        Variant item = utility.getVariantByVariantId(itemToDelete.getVariant_id(), itemToDelete.getProduct().getVariantList());
                        dbHelper.removeFromCart(itemToDelete.getProduct().getProduct_id(), itemToDelete.getVariant_id());
                        appDataHandler.removeCartItem(position);

                        status = true;
                        bundle.putInt("ID", position);
                        float price = item.getPrice();
                        price = price <= 0 ? item.getOriginal_price() : price;
                        String formatted_price = pFunc.formatPrice("" + price);
                        try {
                            if (bDatar.containsKey("adapter_position")) {
                                bundle.putInt("adapter_position", bDatar.getInt("adapter_position"));
                            }
                            if (bDatar.containsKey("product_position")) {
                                bundle.putInt("product_position", bDatar.getInt("product_position"));
                            }
                            sendCleverTapRemoveCartAnalytics(bDatar, itemToDelete);

                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                        }
                    }

                    Message msg_reply = Message.obtain(null, 9);
                    bundle.putString("TAG", mContext.getResources().getString(R.string.delete));
                    bundle.putBoolean("REQUEST_STATUS", status);
                    msg_reply.setData(bundle);
                    message.replyTo.send(msg_reply);
                    handleOrderDetailRequest(message);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e,AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

    private void _handleCheckoutRequest(Message message) {

        try {
            Context ctx = mContext;
            Message msg_reply = Message.obtain(null, 16);
            Bundle bDatar = message.getData();
            String sAction = bDatar.getString("ID");
            Bundle bData = new Bundle();
            if (sAction.equalsIgnoreCase(mContext.getString(R.string.get_view_type))) {

                SharedPreferences prf = mContext.getSharedPreferences(mContext.getPackageName(), 0);
                boolean nativeCheckoutEnabled = prf.getBoolean(mContext.getString(R.string.tag_isNativeCheckout), false);
                boolean fromBuyNow = bDatar.containsKey(mContext.getString(R.string.tag_is_from_buy_now)) ? bDatar.getBoolean(mContext.getString(R.string.tag_is_from_buy_now)) : false;
                if(fromBuyNow){
                    nativeCheckoutEnabled = prf.getBoolean(mContext.getString(R.string.tag_isNativeBuyNow), false);
                }
                bData.putBoolean(mContext.getString(R.string.get_view_type), nativeCheckoutEnabled);
                if (nativeCheckoutEnabled) {
                    Utility instance = Utility.getInstance(mContext);
                    String customerAccountSettings = Utility.getInstance(ctx).getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(customerAccountSettings)) {
                        if (customerAccountSettings.equalsIgnoreCase(mContext.getString(R.string.optional)) || customerAccountSettings.equalsIgnoreCase(mContext.getString(R.string.required))) {
                            bData.putBoolean(mContext.getString(R.string.is_user_loged_in), instance.IsUserLoggedIn());
                        }
                        bData.putString("TAG", customerAccountSettings);
                    }else{
                        // no cached settings: fetch the customer account settings and reply asynchronously
                        final Messenger replyTo = message.replyTo;
                        CustomerAccountRequest request = new CustomerAccountRequest(message.what, replyTo, mContext);
                        request.fetchCustomerAccount().a(AndroidSchedulers.mainThread()).b(io.b.h.a_2.c()).a(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle s) {
                                try {
                                    Message msg_reply = Message.obtain(null, 42);
                                    if (replyTo != null) {
                                        msg_reply.setData(s);
                                        replyTo.send(msg_reply);
                                    }
                                } catch (Exception e) {
                                    //leave it
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    Message msg_reply = Message.obtain(null, 42);
                                    Bundle b_data = new Bundle();
                                    b_data.putBoolean("REQUEST_STATUS", false);
                                    msg_reply.setData(b_data);
                                    replyTo.send(msg_reply);
                                } catch (RemoteException global) {
                                    global.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                }

                bData.putBoolean("REQUEST_STATUS", true);
                bData.putString("ID", mContext.getString(R.string.get_view_type));
                msg_reply.setData(bData);
                message.replyTo.send(msg_reply);
            } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.get_url))) {
                boolean fromBuyNow = bDatar.containsKey(mContext.getString(R.string.tag_is_from_buy_now)) ? bDatar.getBoolean(mContext.getString(R.string.tag_is_from_buy_now)) : false;
                Checkout checkOutUrl = SDKUtility.getInstance(ctx).getCheckoutNew();
                if (checkOutUrl != null) {
                    //Get the Checkout url here
                    String url = checkOutUrl.webUrl;
                    bData.putBoolean("REQUEST_STATUS", true);
                    bData.putString("TAG", url);
                } else {
                    Utility instance = Utility.getInstance(ctx);
                    if (!TextUtils.isEmpty(instance.get_Sdk_api_key()) && !TextUtils.isEmpty(instance.get_Sdk_App_ID())) {
                        bData.putBoolean("REQUEST_STATUS", false);
                        bData.putBoolean("TAG", false);

                    } else {
                        ArrayList<ShoppingCartItem> shoppingCartItems = new ArrayList<>();
                        if(fromBuyNow){
                            shoppingCartItems.add(appDataHandler.getBuyNowItem());
                        }else {
                            shoppingCartItems = appDataHandler.getCartItems();
                        }
                        if (shoppingCartItems != null && shoppingCartItems.size() > 0) {
                            String items = "";
                            for (int i = 0; i < shoppingCartItems.size(); i++) {
                                ShoppingCartItem item = shoppingCartItems.get(i);
                                Variant variant = instance.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
                                items += (variant.getVariants_Id() + ":" + item.getQuantity());
                                if (i < (shoppingCartItems.size() - 1)) {
                                    items = items + ",";
                                }
                            }

                            String properties = "";

                                properties = "https://"+instance.getShop_url();

                            String checkoutUrl = "";
                            String checkoutUrlFromWebCommerce = ctx.getSharedPreferences(mContext.getPackageName(), 0).getString(ctx.getString(R.string.tag_cart_checkout_url), "");

                            if (TextUtils.isEmpty(checkoutUrlFromWebCommerce)) {
                                checkoutUrl = properties;
                                checkoutUrl = checkoutUrl + "/cart/" + items + "?browsingOnApp=true";
                            } else {
                                // the stored path template takes the cart items in place of {cart_products}
                                checkoutUrl = properties + checkoutUrlFromWebCommerce.replace("{cart_products}", items);
                            }

                            bData.putBoolean("REQUEST_STATUS", true);
                            bData.putString("TAG", checkoutUrl);
                        } else {
                            bData.putBoolean("REQUEST_STATUS", false);
                            bData.putBoolean("TAG", false);
                        }
                    }
                }
                bData.putString("ID", mContext.getString(R.string.get_url));
                msg_reply.setData(bData);
                message.replyTo.send(msg_reply);
            }  else if (sAction.equalsIgnoreCase(mContext.getString(R.string.call_back))) {
                bData.putBoolean("REQUEST_STATUS", true);
                bData.putString("ID", sAction);
                ArrayList<String> backPrecedenceOrder = new ArrayList<>();
                backPrecedenceOrder.add("thank_you");
                bData.putSerializable(sAction, backPrecedenceOrder);
                msg_reply.setData(bData);
                message.replyTo.send(msg_reply);
            } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.config))) {
                bData.putBoolean("REQUEST_STATUS", true);
                bData.putString("ID", sAction);
                JSONObject rootJSON = new JSONObject();
                rootJSON.put(mContext.getString(R.string.checkout_backpress), true);
                bData.putSerializable(sAction, rootJSON.toString());
                msg_reply.setData(bData);
                message.replyTo.send(msg_reply);
            } else if (sAction.equalsIgnoreCase(mContext.getString(R.string.tag_admin))) {
                CheckoutHandler checkoutTask = new CheckoutHandler(message.what, message.replyTo, ctx, null, false);
                checkoutTask.start();

            } else {
                bData.putBoolean("REQUEST_STATUS", false);
                msg_reply.setData(bData);
                message.replyTo.send(msg_reply);
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
    }

}
