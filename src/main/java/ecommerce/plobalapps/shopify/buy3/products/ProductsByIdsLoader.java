/*
 * Fetches several products in one node lookup from a comma-separated id string and delivers them
 * as a ProductModel list to a ResponseCallback. fetchProductsByIds encodes each id into a Base64
 * node id and builds one request for all nodes, with image fields shaped by imageSizing. It
 * registers a ProductsCallback with the executor's handler and returns the call wrapped as a
 * ProductsCall. imageSizing uses the same rules as the search loader and stores its result in the
 * shared imageSize field. ProductsCallback keeps the nodes that map to products and reports the
 * list even when it is empty.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import android.content.Context;
import android.util.Base64;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;
import com.e.a.u;
import com.e.b.a.d;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyDimenResourceIds;
import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.queries.ImageFields;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;

public final class ProductsByIdsLoader {

    private final MainThreadHandler executor;
    private final com.e.a.g client;
    private final Context context;
    /**
     * Holds 0 until the first sizing run, which sets it before the option lambdas read it.
     */
    private int imageSize;
    /**
     * Passed unchanged to ModelMapper.toProduct for every node.
     */
    private final String sourceScreen;

    public ProductsByIdsLoader(MainThreadHandler executor, com.e.a.g client, Context context, String sourceScreen) {
        this.executor = executor;
        this.client = client;
        this.context = context;
        this.sourceScreen = sourceScreen;
    }

    public ApiCall fetchProductsByIds(String productIds, final ResponseCallback<ArrayList<ProductModel>> callback) {
        List<d> ids = new ArrayList<>();
        // split keeps spaces and drops trailing empty parts: "12, 34," gives "12" and " 34". Both
        // "" and ",12" yield an empty part, which is encoded as the prefix alone.
        String[] strArrayIds = productIds.split(",");
        for (int i = 0; i < strArrayIds.length; i++) {
            // Each node id is the Base64 of the configured id prefix followed by the plain product id
            String id = Base64.encodeToString((context.getString(ShopifyStringResourceIds.encode_product_id) + strArrayIds[i]).getBytes(), Base64.DEFAULT).trim();
            // Base64.DEFAULT ends its output with a line break, which trim removes above. Each
            // encoded id is added in input order.
            ids.add(new d(id));
        }

        // All ids go into one request, so a single reply carries every node.
        ah.hc request = ah.a((ah.hd) root -> root.a(ids, nodeQuery -> nodeQuery.a(new ImageFields(imageSizing()))));
        u call = client.a(request);
        // The callback is registered with the executor's handler before the call is wrapped and
        // returned.
        call.a(new ProductsCallback(callback), executor.getHandler());
        return ProductsCall.wrap(call);
    }

    /**
     * The base size is the home_page_item_height pixel dimension, cast to int. The configuration
     * can replace it with half of half_width_px when that is positive; for example, 640 gives 320.
     */
    private ah.eh imageSizing() {
        return new ah.eh() {
            @Override
            public void a(ah.eg imageQuery) {
                imageSize = (int) context.getResources().getDimension(ShopifyDimenResourceIds.home_page_item_height);
                if (AppGlobals.clientInfo.getImageConfigModel() != null) {
                    ImageConfigModel configModel = AppGlobals.clientInfo.getImageConfigModel();
                    // A null view type throws at this switch, and a null alignment type throws at
                    // the equals calls below.
                    switch (configModel.getImage_view_type()) {
                        case "square":
                            if (configModel.getHalf_width_px() > 0) {
                                imageSize = configModel.getHalf_width_px() / 2;
                            }
                            // Only "fill" adds ah.cd.TOP; otherwise the square size is used
                            // without it.
                            if (configModel.getImage_alignment_type().equals("fill")) {
                                imageQuery
                                        .b()
                                        .a(imageOpt -> imageOpt
                                                .a(imageSize)
                                                .b(imageSize)
                                                .a(ah.cd.TOP)
                                        ).a()
                                        .c();
                            } else {
                                imageQuery
                                        .b()
                                        .a(imageOpt -> imageOpt
                                                .a(imageSize)
                                                .b(imageSize)
                                        ).a()
                                        .c();
                            }
                            break;

                        case "vertical":
                            if (configModel.getHalf_width_px() > 0) {
                                imageSize = configModel.getHalf_width_px() / 2;
                            }
                            if (configModel.getImage_alignment_type().equals("fill")) {
                                // Height is the width times 1.5, truncated: 320 gives 480, and 321
                                // gives 481.
                                imageQuery
                                        .b()
                                        .a(imageOpt -> imageOpt
                                                .a(imageSize)
                                                .b((int) (imageSize * 1.5))
                                                .a(ah.cd.TOP)
                                        ).a()
                                        .c();
                            } else {
                                imageQuery
                                        .b()
                                        .a(imageOpt -> imageOpt
                                                .a(imageSize)
                                                .b((int) (imageSize * 1.5))
                                        ).a()
                                        .c();
                            }
                            break;

                        default:
                            // Other view types, like the no-configuration branch below, get a
                            // square size with c(2) and no ah.cd.TOP.
                            imageQuery
                                    .b()
                                    .a(imageOpt -> imageOpt
                                            .a(imageSize)
                                            .b(imageSize)
                                            .c(2)
                                    )
                                    .a()
                                    .c();
                            break;
                    }

                } else {
                    imageQuery
                            .b()
                            .a(imageOpt -> imageOpt
                                    .a(imageSize)
                                    .b(imageSize)
                                    .c(2)
                            ).a()
                            .c();
                }


            }
        };
    }

    /**
     * Maps the node list from the reply into ProductModels. Failures before the list is delivered
     * reach onError(null).
     */
    private class ProductsCallback implements com.e.a.e.a_2<ah.hb> {

        private final ResponseCallback<ArrayList<ProductModel>> callback;

        public ProductsCallback(ResponseCallback<ArrayList<ProductModel>> callback) {
            this.callback = callback;
        }

        @Override
        public void a(n<ah.hb> response) {
            try {
                ArrayList<ProductModel> list = new ArrayList<ProductModel>();
                // A missing reply or a missing node list ends in onError(null).
                if (response.a() != null && response.a().c() != null) {
                    List<ah.ew> productCollectionQueryList = response.a().c();
                    // Null nodes and nodes the mapper returns null for are skipped, so the list
                    // can be shorter than the id count.
                    for (int i = 0; i < productCollectionQueryList.size(); i++) {
                        if (productCollectionQueryList.get(i) != null) {
                            // A node that is not an ah.gb throws ClassCastException, and the catch
                            // then discards the whole list.
                            ah.gb productCollectionQuery = (ah.gb) productCollectionQueryList.get(i);
                            ProductModel ProductModel = ModelMapper.toProduct(context, productCollectionQuery, sourceScreen, null);
                            if (ProductModel != null) {
                                list.add(ProductModel);
                            }
                        }
                    }
                    // An empty list is still delivered through onResponse, unlike in the search
                    // loader.
                    callback.onResponse(list);
                } else {
                    callback.onError(null);
                }
            } catch (Exception ex) {
                // Exceptions from the mapper and from callback.onResponse both land here, so a
                // listener can get onResponse followed by onError(null).
                callback.onError(null);
            }
        }

        @Override
        public void a(j exception) {
            // The exception object is forwarded unchanged.
            callback.onError(exception);
        }

    }

}
