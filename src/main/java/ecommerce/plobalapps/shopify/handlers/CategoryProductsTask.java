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
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Loads the next page of a category's products (after the cursor, in the requested sort order, filtered by the
 * category's tags) and replies with the products, the next cursor and the category title.
 */
public class CategoryProductsTask {
    private Messenger messenger = null;
    private Context context = null;
    private String categoryId;
    private String cursor;
    private int what;
    private CategoryModel category;
    private Bundle extras;

    public CategoryProductsTask(Messenger messenger, Context context, String categoryId, String cursor, int what,
                                CategoryModel category, Bundle extras) {
        this.messenger = messenger;
        this.context = context;
        this.categoryId = categoryId;
        this.cursor = cursor;
        this.what = what;
        this.category = category;
        this.extras = extras;
    }

    public void loadProducts() {
        new ProductListLoader(MainThreadHandler.create(), SDKUtility.graphClient(), context,
                context.getString(ShopifyStringResourceIds.source_screen_plp))
                .loadProductsByTags(categoryId, cursor, extras.getString("SORT_ORDER"),
                        category != null ? category.getTagsForCategory() : null,
                        new ProductsCallback<ArrayList<ProductModel>, String, Boolean>() {
                            @Override
                            public void onResponse(ArrayList<ProductModel> products, String nextCursor, Boolean hasMore) {
                                Bundle b = new Bundle();
                                b.putBoolean("products_end", !hasMore);
                                b.putSerializable(context.getString(ShopifyStringResourceIds.product_list), products);
                                b.putString("TAG", nextCursor);
                                if (category != null) {
                                    b.putString(context.getString(ShopifyStringResourceIds.title), category.getCategory_name());
                                }
                                b.putBoolean(context.getString(ShopifyStringResourceIds.json_key_show_out_of_stock_products),
                                        Utility.getInstance(context).showOutOfStockProducts(context.getString(ShopifyStringResourceIds.show_out_of_stock_products_plp)));
                                b.putBoolean("REQUEST_STATUS", true);
                                reply(b);
                            }

                            @Override
                            public void onError(Throwable error) {
                                Bundle b = new Bundle();
                                b.putString(context.getString(ShopifyStringResourceIds.message), context.getString(ShopifyStringResourceIds.no_prod_for_category));
                                b.putBoolean("REQUEST_STATUS", false);
                                reply(b);
                            }
                        });
    }

    private void reply(Bundle bundle) {
        try {
            Message msg = Message.obtain(null, what);
            msg.setData(bundle);
            messenger.send(msg);
        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
}
