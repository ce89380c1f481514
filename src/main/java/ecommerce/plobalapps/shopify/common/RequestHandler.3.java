package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.client.BuyClient;
import ecommerce.plobalapps.shopify.buy3.model.Shop;
import ecommerce.plobalapps.shopify.buy3.products.ProductSearchLoader;
import ecommerce.plobalapps.shopify.buy3.products.ProductListLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.handlers.CollectionHandler;
import ecommerce.plobalapps.shopify.handlers.CustomCollectionRequest;
import ecommerce.plobalapps.shopify.handlers.ProductListTask;
import ecommerce.plobalapps.shopify.handlers.ShopDataHandler;
import ecommerce.plobalapps.shopify.handlers.SessionFetcher;
import ecommerce.plobalapps.shopify.handlers.PolicyHandler;
import ecommerce.plobalapps.shopify.handlers.CategoryProductsTask;
import ecommerce.plobalapps.shopify.handlers.queries.ShopQuery;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class RequestHandler implements Config {
    private static final String TAG = RequestHandler.class.getSimpleName();
    private Context mContext = null;
    private AppState appDataHandler;

    /**
     * Computes the cart sub-total and discount from the shopping cart and replies with them.
     */
    private void handleOrderDetailRequest(final Message msg) {
        try {
            final Bundle bundle = msg.getData();
            float total = 0, originalTotal = 0, discount = 0;
            OrderDetailsItemModel subTotal, discountOrderDetailModel;
            if (null != bundle) {
                Variant variant;
                final Message response = Message.obtain(null, 27);
                String itemTag = bundle.getString("TAG");
                try {
                    ArrayList<ShoppingCartItem> cartItems = appDataHandler.getShoppingCart();
                    ArrayList<OrderDetailsItemModel> orderDetailsItemModelArrayList = new ArrayList<OrderDetailsItemModel>();
                    orderDetailsItemModelArrayList.clear();
                    subTotal = new OrderDetailsItemModel();
                    discountOrderDetailModel = new OrderDetailsItemModel();
                    subTotal.setName(mContext.getString(R.string.sub_total_text));
                    discountOrderDetailModel.setName(mContext.getString(R.string.discount));
                    discountOrderDetailModel.setIsAdd(false);
                    subTotal.setIsAdd(true);

                    if (cartItems != null && cartItems.size() > 0) {
                        Utility utility = Utility.getInstance(mContext);
                        for (int i = 0; i < cartItems.size(); i++) {
                            try {
                                ShoppingCartItem cartItem = cartItems.get(i);
                                variant = cartItem.getProduct().getVariantList().get(cartItem.getVariantIndex());
                                Variant selectedVariant = utility.getVariantByVariantId(cartItem.getVariant_id(), cartItem.getProduct().getVariantList());
                                float variantPrice = selectedVariant.getPrice();
                                total = total + (cartItem.getQuantity() * variantPrice);
                                float variantOriginalPrice = selectedVariant.getOriginal_price();

                                if (variantOriginalPrice > 0 && variantOriginalPrice > variantPrice) {
                                    originalTotal = originalTotal + (cartItem.getQuantity() * variantOriginalPrice);
                                } else {
                                    originalTotal = originalTotal + (cartItem.getQuantity() * variantPrice);
                                }

                            } catch (Exception e) {
                                bundle.putBoolean("REQUEST_STATUS", false);
                                e.printStackTrace();
                                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

                            }
                        }

                        discount = originalTotal > total ? originalTotal - total : 0;
                        if (originalTotal > total) {
                            subTotal.setAmount(originalTotal);
                        } else {
                            subTotal.setAmount(total);
                        }
                        discountOrderDetailModel.setAmount(discount);

                        orderDetailsItemModelArrayList.add(subTotal);
                        orderDetailsItemModelArrayList.add(discountOrderDetailModel);

                    } else {
                        subTotal.setAmount(0);
                        discountOrderDetailModel.setAmount(0);
                        orderDetailsItemModelArrayList.add(subTotal);
                        orderDetailsItemModelArrayList.add(discountOrderDetailModel);

                    }
                    bundle.putSerializable(mContext.getString(R.string.list), orderDetailsItemModelArrayList);
                    bundle.putString("TAG", mContext.getString(R.string.list));
                    bundle.putBoolean("REQUEST_STATUS", true);
                    response.setData(bundle);
                    msg.replyTo.send(response);
                } catch (Exception e) {
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            } else {
                try {
                    Message response;
                    response = Message.obtain(null, msg.what);
                    Bundle b = new Bundle();
                    b.putBoolean("REQUEST_STATUS", false);
                    response.setData(b);
                    msg.replyTo.send(response);
                } catch (Exception e) {
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void handleContactUsRequest(final Message msg) {
        try {
            Context context=mContext;
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0); // 0 - for private mode
            String shopResponse = pref.getString("SHOP_RESPONSE", "");
            if (!TextUtils.isEmpty(shopResponse)) {
                final Message response = Message.obtain(null, msg.what);
                String address = "";
                String phone = "";
                Bundle b = new Bundle();
                try {
                    JSONObject shop = new JSONObject(shopResponse).getJSONObject("shop");
                    if (!shop.isNull("phone")) {
                        phone = shop.getString("phone");
                    }
                    if (!shop.isNull("address1")) {
                        address = shop.getString("address1");
                    }
                    if (!shop.isNull("city")) {
                        address = address + "<br>" + shop.getString("city");
                    }
                    if (!shop.isNull("zip")) {
                        address = address + " " + shop.getString("zip");
                    }
                    if (!shop.isNull("province")) {
                        address = address + "<br>" + shop.getString("province");
                    }
                    if (!shop.isNull("country_name")) {
                        address = address + "<br>" + shop.getString("country_name");
                    }
                    JSONObject jsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(address)) {
                        jsonObject.put(mContext.getResources().getString(R.string.contact_address), address);
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        jsonObject.put(mContext.getResources().getString(R.string.contact_number), phone);
                    }
                    b.putBoolean("REQUEST_STATUS", true);
                    b.putString("TAG", jsonObject.toString());

                } catch (Exception e) {
                    b.putBoolean("REQUEST_STATUS", false);
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

                }
                response.setData(b);
                msg.replyTo.send(response);

            } else {
                _handleShopRequest(msg);
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    // Collections Request
    public void _handleCustomCollectionWithCategoryRequest(Message msg) {
        Logger.log(TAG, "CUSTOM_COLLECTION_REQUEST");
        new CustomCollectionRequest(msg.what, msg.replyTo, mContext).loadNextPage();
    }

    public void _handleSmartCollectionWithCategoryRequest(Message msg) {
        Logger.log(TAG, "SMART_COLLECTION_REQUEST");
        new CollectionHandler(msg.what, msg.replyTo, mContext).requestPage();
    }
    // Collections Request ENDS

    /**
     * Retrieve shop details from the shop API
     */
    void _handleShopRequest(Message msg) {
        if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
            try{
                SDKUtility utility = SDKUtility.getInstance(mContext);
                    new ShopQuery(SDKUtility.graphClient())
                            .execute()
                            .b()
                            .a(AndroidSchedulers.mainThread())
                            .a(new Observer<Shop>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Shop shop) {
                                    utility.setShop(shop);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
            }catch (Exception e){

            }
            new ShopDataHandler(msg.replyTo, mContext).fetchShopData();
        } else {
            try {
                Message response;
                response = Message.obtain(null, msg.what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                response.setData(b);
                msg.replyTo.send(response);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

            }
        }
    }

    /**
     * get policy items list
     */
    private void _handlePolicyRequest(Message msg) {
        Context context=mContext;
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0); // 0 - for private mode
        String policiesResponse = pref.getString("POLICIES_RESPONSE", "");
        try {
            if (!TextUtils.isEmpty(policiesResponse)) {
                final JSONArray policies = new JSONArray(policiesResponse);
                final Message response = Message.obtain(null, 38);
                Bundle b = new Bundle();
                try {
                    b.putString(mContext.getResources().getString(R.string.bundle_page_container), "policies");
                    b.putBoolean("REQUEST_STATUS", true);
                    b.putString("TAG", policiesResponse);
                    response.setData(b);
                    msg.replyTo.send(response);
                    new PolicyHandler(msg.replyTo, mContext).requestPolicies();


                } catch (Exception e) {
                    b.putBoolean("REQUEST_STATUS", false);
                    new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    response.setData(b);
                    msg.replyTo.send(response);
                }
            } else {
                new PolicyHandler(msg.replyTo, mContext).requestPolicies();
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _handlePagesRequest(Message msg) {
        Context context=mContext;
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0); // 0 - for private mode
        String pageResponse = pref.getString("PAGE_RESPONSE", "");
        try {
            if (!TextUtils.isEmpty(pageResponse)) {
                final JSONArray pages = new JSONArray(pageResponse);
                final Message response = Message.obtain(null, 11);
                Bundle b = new Bundle();
                if (pages.length() > 0) {
                    try {
                        b.putString(mContext.getResources().getString(R.string.bundle_page_container), "pages");
                        b.putBoolean("REQUEST_STATUS", true);
                        b.putString("TAG", pages.toString());
                        response.setData(b);
                        msg.replyTo.send(response);
                    } catch (Exception e) {
                        b.putBoolean("REQUEST_STATUS", false);
                        new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                        response.setData(b);
                        msg.replyTo.send(response);
                    }
                } else {
                    b.putBoolean("REQUEST_STATUS", false);
                    response.setData(b);
                    msg.replyTo.send(response);
                }
            }
                final Messenger replyTo = msg.replyTo;
                SessionFetcher sessionFetcher=new SessionFetcher(mContext);
                sessionFetcher.fetchSessionBundle().a(AndroidSchedulers.mainThread())
                        .b(Schedulers.c())
                        .a(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle bundle) {
                                try {
                                    Message response = Message.obtain(null, 11);
                                    response.setData(bundle);
                                    replyTo.send(response);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    final Message response = Message.obtain(null, 11);
                                    Bundle b = new Bundle();
                                    b.putBoolean("REQUEST_STATUS", false);
                                    response.setData(b);
                                    replyTo.send(response);
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }

                            }

                            @Override
                            public void onComplete() {

                            }
                        });


        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Featured Collection Request
     */
    private void _handleHomeProductRequest(final Message msg) {
        try {
            Bundle _data = msg.getData();
            if (null != _data) {
                boolean showFeaturedProducts = _data.getBoolean(mContext.getString(R.string.tag_featured_products), true);
                Context context=mContext;
                SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0); // 0 - for private mode
                String collectionId = pref.getString(mContext.getString(R.string.tag_feature_collection_id), "");
                String sortType = pref.getString(mContext.getString(R.string.tag_feature_collection_sort_type), "");
                String post = _data.getString("TAG");
                int page = (!TextUtils.isEmpty(post)) ? Integer.parseInt(post) : 0;
                page = page + 1;
                String cursor = "";

                if (_data.containsKey(mContext.getString(R.string.list)) && page > 1) {
                    ArrayList<ProductModel> lastPageProducts = (ArrayList<ProductModel>) _data.getSerializable(mContext.getString(R.string.list));
                    if (lastPageProducts != null && lastPageProducts.size()>0)
                        cursor = lastPageProducts.get(lastPageProducts.size() - 1).getCursor(); // get the last product cursor to be used in next page request
                }
                _data.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),
                        mContext.getString(R.string.source_screen_home));

                        new ProductListTask(msg.what,
                                msg.replyTo,
                                mContext,
                                collectionId,
                                cursor,
                                String.valueOf(page),
                                _data,
                                sortType
                        ).fetchProducts();
            }
        } catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Always replies that no top banner is available.
     */
    private void _handleCategoryTopBannerRequest(final Message msg) {
        if (null != msg.getData()) {
            try {
                Message resp = Message.obtain(null, msg.what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                resp.setData(b);
                msg.replyTo.send(resp);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

            }
        } else {
            try {
                Message resp = Message.obtain(null, msg.what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                resp.setData(b);
                msg.replyTo.send(resp);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

            }
        }
    }

    /**
     * Retrieve category products request
     */
    private void _handleProductRequest(final Message msg) {

        Bundle data = msg.getData();
        if (null != data) {
            final String categoryID = data.getString("ID");
            final String sortField = data.getString("SORT_ORDER");
            final String cursor = data.getString("TAG");
            final String title = "";
            CategoryModel category = (CategoryModel) data.getSerializable(mContext.getString(R.string.categorymodel));

                if (!TextUtils.isEmpty(title)) {
                    data.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),
                            mContext.getString(R.string.source_screen_plp));
                    new CategoryProductsTask(msg.replyTo, mContext, categoryID, cursor, msg.what, category, data).loadProducts();
                } else {
                    data.putString(mContext.getString(R.string.tag_analytics_macro_source_screen),
                            mContext.getString(R.string.source_screen_plp));
                    final Messenger messager = msg.replyTo;
                    final int what = msg.what;
                    if (category!=null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                        ProductSearchLoader searchLoader = new ProductSearchLoader(MainThreadHandler.create(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.source_screen_search));
                        searchLoader.searchProducts(category.getHandle(), cursor, new BuyClient.QuadCallback<ArrayList<ProductModel>, String, Boolean, String>() {
                            @Override
                            public void onResponse(ArrayList<ProductModel> products, String nextCursor, Boolean hasMore, String searchedTag) {
                                try {
                                    Message resp = Message.obtain(null, what);
                                    Bundle b = new Bundle();
                                    boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_plp));
                                    if (!hasMore) {// product list end
                                        b.putBoolean("products_end", true);
                                    } else {
                                        b.putBoolean("products_end", false);
                                    }
                                    b.putSerializable(mContext.getResources().getString(R.string.product_list), products);
                                    b.putString("TAG", nextCursor);
                                    b.putString(mContext.getString(R.string.title), searchedTag);
                                    b.putBoolean(mContext.getResources().getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                    b.putBoolean("REQUEST_STATUS", true);
                                    resp.setData(b);
                                    messager.send(resp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    Message resp = Message.obtain(null, what);
                                    Bundle b = new Bundle();
                                    b.putString(mContext.getString(R.string.message), mContext.getString(R.string.no_prod_for_category));
                                    b.putBoolean("REQUEST_STATUS", false);
                                    resp.setData(b);
                                    messager.send(resp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        ProductListLoader productListLoader = new ProductListLoader(MainThreadHandler.create(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.source_screen_plp));
                        productListLoader.loadProductsByTags(categoryID,cursor,sortField, category.getTagsForCategory(), new BuyClient.TripleCallback<ArrayList<ProductModel>, String, Boolean>() {
                            @Override
                            public void onResponse(ArrayList<ProductModel> products, String nextCursor, Boolean hasMore) {
                                try {
                                    Message resp = Message.obtain(null, what);
                                    Bundle b = new Bundle();
                                    boolean showOutOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.show_out_of_stock_products_plp));
                                    if (!hasMore) {// product list end
                                        b.putBoolean("products_end", true);
                                    } else {
                                        b.putBoolean("products_end", false);
                                    }
                                    b.putSerializable(mContext.getResources().getString(R.string.product_list), products);
                                    b.putString("TAG", nextCursor);
                                    b.putBoolean(mContext.getResources().getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                    b.putBoolean("REQUEST_STATUS", true);
                                    resp.setData(b);
                                    messager.send(resp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                try {
                                    Message resp = Message.obtain(null, what);
                                    Bundle b = new Bundle();
                                    b.putString(mContext.getString(R.string.message), mContext.getString(R.string.no_prod_for_category));
                                    b.putBoolean("REQUEST_STATUS", false);
                                    resp.setData(b);
                                    messager.send(resp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
        } else {
            try {
                Message response;
                response = Message.obtain(null, msg.what);
                Bundle b = new Bundle();
                b.putBoolean("REQUEST_STATUS", false);
                response.setData(b);
                msg.replyTo.send(response);
            } catch (Exception e) {
                new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();

            }
        }
    }

    private void _handleMyAccountsRequest(Message msg) {
        try {
            Utility utility = Utility.getInstance(mContext);
            final Message resp = Message.obtain(null, 15);
            Bundle b = new Bundle();
            if (!TextUtils.isEmpty(utility.getShop_url())) {
                b.putBoolean("REQUEST_STATUS", true);
                b.putString("TAG", "https://" + utility.getShop_url() + "/account/");
                Context context=mContext;
                SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), 0); // 0 - for private mode
                boolean isAccountShow=pref.getBoolean(mContext.getString(R.string.tag_my_account_show), true);

                String customerAccountSettings=Utility.getInstance(mContext).getCustomerAccountSettings();
                if (!TextUtils.isEmpty(customerAccountSettings) && customerAccountSettings.equalsIgnoreCase(mContext.getString(R.string.disabled))){
                    isAccountShow=false;
                }

                b.putBoolean(mContext.getString(R.string.tag_my_account_show), isAccountShow);
            } else {
                b.putBoolean("REQUEST_STATUS", false);
            }
            resp.setData(b);
            msg.replyTo.send(resp);
        }catch (Exception e) {
            new ExceptionReportTask(mContext, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }
}
