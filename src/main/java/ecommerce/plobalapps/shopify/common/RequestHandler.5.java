package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.ShopifyAppResourceIds;
import ecommerce.plobalapps.shopify.buy3.callbacks.BuyCallbacks;
import ecommerce.plobalapps.shopify.buy3.products.ProductByHandleLoader;
import ecommerce.plobalapps.shopify.buy3.products.ProductByIdLoader;
import ecommerce.plobalapps.shopify.buy3.products.ProductListLoader;
import ecommerce.plobalapps.shopify.buy3.products.ProductSearchLoader2;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.database.ShopDatabaseHelper;
import ecommerce.plobalapps.shopify.handlers.CartValidationTask;
import ecommerce.plobalapps.shopify.handlers.CheckoutTask;
import ecommerce.plobalapps.shopify.handlers.CheckoutTask2;
import ecommerce.plobalapps.shopify.handlers.LoginHandler;
import ecommerce.plobalapps.shopify.handlers.OrderCaptureRequest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.network.NetworkChecker;

/**
 * RequestHandler
 * Handles the requests received through the Messenger and replies to their senders.
 */
public class RequestHandler implements Config {

    private Context mContext = null;
    private AppState appDataHandler;


    /**
     * Handles the request for cart validation. A buy-now request validates only the given item,
     * any other request validates the stored shopping cart.
     */
    private void _handleValidateRequest(Message message) {
        try {

            Bundle bundle = message.getData();
            ArrayList<ShoppingCartItem> cartItems;


            if (bundle.containsKey("TAG")) {

                Utility utility = Utility.getInstance(mContext);

                if (bundle.getString("TAG").equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.tag_buy_now))) {
                    ShoppingCartItem shoppingCartItem = (ShoppingCartItem) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.tag_buy_now_model));
                    appDataHandler.setPendingCartItem(shoppingCartItem);

                    cartItems = new ArrayList<>();
                    cartItems.add(shoppingCartItem);
                    sendCleverTapBuyNowAnalytics(bundle,shoppingCartItem, utility.getVariantByVariantId(shoppingCartItem.getVariant_id(), shoppingCartItem.getProduct().getVariantList()));
                } else {
                    appDataHandler.setPendingCartItem((ShoppingCartItem) null);
                    cartItems = appDataHandler.getShoppingCart();
                }
            } else {
                cartItems = appDataHandler.getShoppingCart();
            }

            CartValidationTask cartValidationTask = new CartValidationTask(message.what, message.replyTo, mContext, cartItems);
            cartValidationTask.validateCart();
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }



    /**
     * Handle transaction request for place order
     */
    private void _handlePlaceOrderRequest(Message message) {
        ArrayList integrations = null;
        Bundle bundle = message.getData();
        if (bundle != null) {
            String tag = bundle.getString("TAG");
            if (tag.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.guest_login))) {
                if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.string.address_model))) {
                    if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.string.integrations))) {
                        integrations = (ArrayList) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.integrations));
                    }
                    AddressModel addressModel = null;
                    addressModel = (AddressModel) bundle.getSerializable(mContext.getResources().getString(ShopifyAppResourceIds.string.address_model));
                    if (addressModel != null) {
                        CheckoutTask2 checkoutTask2 = new CheckoutTask2(message.what, message.replyTo, mContext, addressModel, addressModel.getEmail(), integrations);
                        checkoutTask2.submitCheckout();
                    }
                }


            } else if (tag.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.login))) {
                if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.string.integrations))) {
                    integrations = (ArrayList) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.integrations));
                }

                AddressModel addressModel = appDataHandler.getSelectedAddress();

                CheckoutTask2 checkoutTask2 = new CheckoutTask2(message.what, message.replyTo, mContext, addressModel, tag, integrations);
                checkoutTask2.submitCheckout();
            } else if (tag.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.webview))) {
                Utility utility = Utility.getInstance(mContext);
                String sdkApiKey = utility.get_Sdk_api_key();
                String sdkAppId = utility.get_Sdk_App_ID();
                if (TextUtils.isEmpty(sdkApiKey) || TextUtils.isEmpty(sdkAppId)) {
                    try {
                        Bundle bundle1 = new Bundle();
                        Message msg = Message.obtain(null, message.what);
                        bundle1.putBoolean("REQUEST_STATUS", true);
                        msg.setData(bundle1);
                        message.replyTo.send(msg);
                    } catch (Exception e) {
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                } else {
                    if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.string.integrations))) {
                        integrations = (ArrayList) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.integrations));
                    }
                    CheckoutTask checkoutTask = new CheckoutTask(message.what, message.replyTo, mContext, integrations);
                    checkoutTask.checkout();
                }
            }
        }
    }


    /**
     * Track Order is shown in a webview, so the account URL of the shop is formed
     * and passed back to the main app for loading.
     */
    private void _handleTrackOrderRequest(Message message) {
        try {
            Message msg = Message.obtain(null, 17);
            Bundle bundle = message.getData();
            String id = bundle.getString("ID");
            Bundle bundle1 = new Bundle();
            if (id.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.get_view_type))) {
                bundle1.putBoolean("REQUEST_STATUS", true);
                bundle1.putString("ID", mContext.getString(ShopifyAppResourceIds.string.get_view_type));
                bundle1.putBoolean("TAG", true);
                String url = Utility.getInstance(mContext).getShop_url();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("https://");
                stringBuilder.append(url);
                stringBuilder.append("/account/");
                String urlStr = stringBuilder.toString();
                bundle1.putString(mContext.getString(ShopifyAppResourceIds.string.get_url), urlStr);
            } else {
                bundle1.putBoolean("REQUEST_STATUS", false);
            }
            msg.setData(bundle1);
            message.replyTo.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }



    /**
     * Handles request for product detail, loads the product by its id when one is set, else by its handle
     */
    private void _handleAllProductRequest(Message message) {

        Bundle bundle = message.getData();
        ProductModel prodlist;

        if (bundle != null) {
            try {
                prodlist = (ProductModel) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.list));
                final int messenger_id = message.what;
                final Messenger mMessenger = message.replyTo;

                if (TextUtils.isEmpty(prodlist.getProduct_id())) {
                    ProductByHandleLoader loader = new ProductByHandleLoader(MainThreadHandler.create(), SDKUtility.graphClient(), mContext);

                    loader.fetchProduct(prodlist.getProductHandle(), new BuyCallbacks.ResponseCallback<ProductModel>() {

                        @Override
                        public void onResponse(ProductModel productModel) {
                            try {
                                Utility utility = Utility.getInstance(mContext);
                                boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(ShopifyAppResourceIds.string.show_out_of_stock_products_pdp));
                                Message msg = Message.obtain(null, messenger_id);
                                Bundle bundle1 = new Bundle();
                                bundle1.putSerializable(mContext.getString(ShopifyAppResourceIds.string.list), productModel);
                                bundle1.putBoolean("REQUEST_STATUS", true);
                                bundle1.putBoolean(mContext.getString(ShopifyAppResourceIds.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                msg.setData(bundle1);
                                mMessenger.send(msg);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            try {
                                Message msg = Message.obtain(null, messenger_id);
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("REQUEST_STATUS", false);
                                msg.setData(bundle1);
                                mMessenger.send(msg);
                            } catch (Exception e) {
                                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                        }
                    });

                } else {
                    ProductByIdLoader loader = new ProductByIdLoader(MainThreadHandler.create(), SDKUtility.graphClient(), mContext);
                    loader.fetchProductById(prodlist.getProduct_id(), new BuyCallbacks.ResponseCallback<ProductModel>() {

                        @Override
                        public void onResponse(ProductModel productModel) {
                            try {
                                Utility utility = Utility.getInstance(mContext);
                                boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(ShopifyAppResourceIds.string.show_out_of_stock_products_pdp));
                                Message msg = Message.obtain(null, messenger_id);
                                Bundle bundle1 = new Bundle();
                                bundle1.putSerializable(mContext.getString(ShopifyAppResourceIds.string.list), productModel);
                                bundle1.putBoolean("REQUEST_STATUS", true);
                                bundle1.putBoolean(mContext.getString(ShopifyAppResourceIds.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                msg.setData(bundle1);
                                mMessenger.send(msg);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            try {
                                Message msg = Message.obtain(null, messenger_id);
                                Bundle bundle1 = new Bundle();
                                bundle1.putBoolean("REQUEST_STATUS", false);
                                msg.setData(bundle1);
                                mMessenger.send(msg);
                            } catch (Exception e) {
                                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } else {
            try {
                Message msg = Message.obtain(null, message.what);
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle1);
                message.replyTo.send(msg);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }

        }

    }



    /**
     * Gets the sorting list stored in the shared preferences
     */
    private void _handleGetSortingListRequest(Message message) {
        try {
            Message msg = Message.obtain(null, 12);
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("REQUEST_STATUS", true);
            ArrayList<SortItems> sortableProducts = getSortTypes();
            bundle1.putSerializable(mContext.getResources().getString(ShopifyAppResourceIds.string.avail_soting_type_list), sortableProducts);
            msg.setData(bundle1);
            message.replyTo.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    private ArrayList<SortItems> getSortTypes() {
        ArrayList<SortItems> sortItemsArrayList = new ArrayList<SortItems>();
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);
        String sort = preferences.getString("sorting", "");
        if (!TextUtils.isEmpty(sort)) {
            try {
                JSONArray jsonArray = new JSONArray(sort);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SortItems sortItem = new SortItems();
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    if (jsonObject.has("sort_type")) {
                        String sort_type = jsonObject.getString("sort_type");
                        sortItem.setSort_by(sort_type);
                    }
                    sortItem.setId(id);
                    sortItem.setName(name);
                    sortItemsArrayList.add(sortItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sortItemsArrayList;
    }


    /**
     * Loads the products of a category in the requested sort order and sends them back.
     */
    private void _handleSortedListRequest(Message mMessege) {
        try {
            Bundle bundle = mMessege.getData();
            final String collectionId = bundle.getString("CATEGORY_ID");

            final String SortOrder = bundle.getString("SORT_ORDER");
            CategoryModel categoryModel = null;
            if (bundle.containsKey(mContext.getString(ShopifyAppResourceIds.string.categorymodel))) {
                categoryModel = (CategoryModel) bundle.getSerializable(mContext.getString(ShopifyAppResourceIds.string.categorymodel));
            }
            final Messenger mMessenger = mMessege.replyTo;

            MainThreadHandler threadHandler = MainThreadHandler.create();
            ProductListLoader loader = new ProductListLoader(threadHandler, SDKUtility.graphClient(), mContext, mContext.getString(ShopifyAppResourceIds.string.source_screen_plp));
            String filter = categoryModel.getTagsForCategory();
            loader.loadProductsByTags(collectionId, "", SortOrder, filter, new BuyCallbacks.ProductsCallback<ArrayList<ProductModel>, String, Boolean>() {

                @Override
                public void onResponse(ArrayList<ProductModel> productModels, String nextPageCursor, Boolean isLoadMore) {
                    try {
                        Message msg = Message.obtain(null, 13);
                        Bundle bundle = new Bundle();
                        if (!isLoadMore) {
                            bundle.putBoolean("products_end", true);
                        } else {
                            bundle.putBoolean("products_end", false);
                        }
                        bundle.putSerializable(mContext.getResources().getString(ShopifyAppResourceIds.string.product_list), productModels);
                        bundle.putString("TAG", nextPageCursor);
                        bundle.putBoolean("REQUEST_STATUS", true);
                        msg.setData(bundle);
                        mMessenger.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    try {
                        Message msg = Message.obtain(null, 13);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        msg.setData(bundle);
                        mMessenger.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }


    /**
     * Starts the order capture request.
     */

    private void _handleTransactionRequest(Message message) {

        OrderCaptureRequest orderCaptureRequest = new OrderCaptureRequest(message.replyTo, mContext);
        orderCaptureRequest.requestOrderCapture();
    }





    /**
     * Handle all product search request, creates a bundle and sends back to Main app.
     */
    private void _handleProductSearchRequest(Message mMessege) {

        Bundle bundle = mMessege.getData();
        if (bundle != null) {
            final String keyword = bundle.getString(mContext.getString(ShopifyAppResourceIds.string.keywords));
            final String status = bundle.getString("TAG");
            bundle.putString(mContext.getString(ShopifyAppResourceIds.string.tag_analytics_macro_source_screen), mContext.getString(ShopifyAppResourceIds.string.source_screen_search));
            final Messenger mMessenger = mMessege.replyTo;
            MainThreadHandler threadHandler = MainThreadHandler.create();
            ProductSearchLoader2 loader = new ProductSearchLoader2(threadHandler, SDKUtility.graphClient(), mContext, mContext.getString(ShopifyAppResourceIds.string.source_screen_search));
            loader.loadProductsSearch(keyword, status, new BuyCallbacks.ProductsCallback<ArrayList<ProductModel>, String, Boolean>() {

                @Override
                public void onResponse(ArrayList<ProductModel> productModels, String nextPageCursor, Boolean hasnextPage) {
                    try {
                        Message msg = Message.obtain(null, 7);
                        Bundle bundle = new Bundle();
                        bundle.putString(mContext.getString(ShopifyAppResourceIds.string.keywords), keyword);
                        if (!hasnextPage) {
                            bundle.putBoolean("products_end", true);
                        } else {
                            bundle.putBoolean("products_end", false);
                        }
                        Utility utility = Utility.getInstance(mContext);
                        boolean showOutOfStockProducts = utility.showOutOfStockProducts(mContext.getString(ShopifyAppResourceIds.string.show_out_of_stock_products_search));
                        bundle.putBoolean(mContext.getString(ShopifyAppResourceIds.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                        bundle.putSerializable(mContext.getResources().getString(ShopifyAppResourceIds.string.product_list), productModels);
                        bundle.putString("TAG", nextPageCursor);
                        bundle.putBoolean("REQUEST_STATUS", true);
                        msg.setData(bundle);
                        mMessenger.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    try {
                        Message msg = Message.obtain(null, 7);
                        Bundle bundle = new Bundle();
                        bundle.putString(mContext.getString(ShopifyAppResourceIds.string.keywords), keyword);
                        bundle.putString(mContext.getString(ShopifyAppResourceIds.string.status), "no_api_call");
                        bundle.putBoolean("REQUEST_STATUS", false);
                        msg.setData(bundle);
                        mMessenger.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


       else{
            try {
                Message msg = Message.obtain(null, 7);
                Bundle bundle1 = new Bundle();

                bundle1.putBoolean("REQUEST_STATUS", false);

                msg.setData(bundle1);

                mMessege.replyTo.send(msg);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }


    }



    /**
     * Handles native login requests.
     * Reports whether the customer is logged in, sends the login configuration,
     * or logs in with the given email and password.
     */
    private void _handleNativeLoginRequest(Message message) {
        try {
            Bundle bundle = message.getData();
            if (bundle != null) {
                if (bundle.containsKey("TAG")) {
                    String tag = bundle.getString("TAG");
                    if (tag.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.string.is_user_loged_in))) {

                        Utility utility = Utility.getInstance(mContext);
                        Bundle bundle1 = new Bundle();

                        String customer_account_settings = Utility.getInstance(mContext).getCustomerAccountSettings();

                        if(!TextUtils.isEmpty(customer_account_settings)) {
                            bundle1.putString(mContext.getString(ShopifyAppResourceIds.string.customer_account), customer_account_settings);
                        }

                        //Creating message and sending back to Main App.
                        Message msg = Message.obtain(null, 8);
                        bundle1.putString("TAG", mContext.getResources().getString(ShopifyAppResourceIds.string.is_user_loged_in));
                        bundle1.putBoolean("REQUEST_STATUS", true);
                        bundle1.putBoolean(mContext.getString(ShopifyAppResourceIds.string.is_user_loged_in), utility.IsUserLoggedIn());
                        msg.setData(bundle1);
                        message.replyTo.send(msg);
                    } else if (tag.equalsIgnoreCase(mContext.getResources().getString(ShopifyAppResourceIds.string.config))) {
                        try {
                            String share_message = String.format(mContext.getString(ShopifyAppResourceIds.string.app_share_message1), AppGlobals.clientInfo.getName());
                            Message msg = Message.obtain(null, message.what);
                            Bundle bundle1 = new Bundle();
                            bundle1.putBoolean("REQUEST_STATUS", true);
                            bundle1.putString("TAG", mContext.getString(ShopifyAppResourceIds.string.config));
                            JSONObject configObj = new JSONObject();
                            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);

                            boolean isNativeLogin = preferences.getBoolean(mContext.getString(ShopifyAppResourceIds.string.tag_isNativeLogin), false);

                            boolean isLoginBtnReq = false;
                            String customer_account_settings;

                            if (isNativeLogin && !TextUtils.isEmpty(customer_account_settings = Utility.getInstance(mContext).getCustomerAccountSettings())) {
                                if (!customer_account_settings.equalsIgnoreCase(mContext.getString(ShopifyAppResourceIds.string.disabled))) {
                                    isLoginBtnReq = true;
                                } else {
                                    isLoginBtnReq = false;
                                }
                            }


                            configObj.put(mContext.getString(ShopifyAppResourceIds.string.is_login_btn_req), isLoginBtnReq);
                            configObj.put(mContext.getString(ShopifyAppResourceIds.string.guest_login), true);
                            configObj.put(mContext.getString(ShopifyAppResourceIds.string.share_app), share_message);
                            bundle1.putString(mContext.getString(ShopifyAppResourceIds.string.config), configObj.toString());
                            msg.setData(bundle1);
                            message.replyTo.send(msg);
                        } catch (Exception e) {
                            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    }
                } else {
                    NetworkChecker networkChecker = NetworkChecker.getInstance(mContext);
                    if (networkChecker.isNetworkAvailable()) {
                        String email = bundle.getString(mContext.getResources().getString(ShopifyAppResourceIds.string.email));
                        String password = bundle.getString(mContext.getResources().getString(ShopifyAppResourceIds.string.password));
                        LoginHandler loginHandler = new LoginHandler(message.what, message.replyTo, mContext, email, password);
                        loginHandler.login();
                    } else {
                        Message msg = Message.obtain(null, message.what);
                        Bundle bundle1 = new Bundle();
                        bundle1.putBoolean("REQUEST_STATUS", false);
                        bundle1.putString(mContext.getResources().getString(ShopifyAppResourceIds.string.message), mContext.getResources().getString(ShopifyAppResourceIds.string.check_internet));
                        msg.setData(bundle1);
                        message.replyTo.send(msg);
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }





    /**
     * Logs out of a previewed app by clearing the app state, the local database and the preferences.
     */
    private void _handlePreviewLogoutRequest(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean isFromPreviewMain = bundle.getBoolean("isFromPreviewMain", false);
            Message msg = Message.obtain(null, 24);
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("REQUEST_STATUS", false);
            appDataHandler.resetState();
            appDataHandler.clearSliderBanners();
            appDataHandler.clearTopBanners();
            appDataHandler.clearWishList();
            appDataHandler.clearCart();
            appDataHandler.setHasChanges(false);

            ShopDatabaseHelper helper = new ShopDatabaseHelper(mContext);
            helper.clearWishList();
            helper.clearCart();
            helper.clearKeyValues();
            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), 0);
            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.clear();
            prefEditor.commit();

            preferences = mContext.getSharedPreferences("caching", 0);
            prefEditor = preferences.edit();
            prefEditor.clear();
            prefEditor.commit();

            msg.setData(bundle1);
            message.replyTo.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }



}
