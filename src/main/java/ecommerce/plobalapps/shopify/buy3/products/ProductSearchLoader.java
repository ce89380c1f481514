/*
 * Runs a paged product search in the shop branch of a query. It delivers the mapped ProductModel
 * list, the next cursor, the next-page flag and one further value to a SearchResultCallback.
 * searchProducts requests ten results after an optional cursor, with node image fields shaped by
 * imageSizing; it registers a SearchCallback with the executor's handler and returns the call
 * wrapped as a SearchCall. imageSizing sizes from the home_page_item_height dimension and the
 * global image configuration, and stores its result in the shared imageSize field that the option
 * lambdas read. SearchCallback maps each result and reports an empty page as an error.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import android.content.Context;
import android.text.TextUtils;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;
import com.e.a.u;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyDimenResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.SearchResultCallback;
import ecommerce.plobalapps.shopify.buy3.queries.ImageFields;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;

public final class ProductSearchLoader {

    private final MainThreadHandler executor;
    private final com.e.a.g client;
    private final Context context;
    /**
     * Holds 0 until the first sizing run, which sets it before its option lambdas read it.
     */
    private int imageSize;
    /**
     * Passed unchanged to ModelMapper.toProduct for every search result.
     */
    private final String sourceScreen;

    public ProductSearchLoader(MainThreadHandler executor, com.e.a.g client, Context context, String sourceScreen) {
        this.executor = executor;
        this.client = client;
        this.sourceScreen = sourceScreen;
        this.context = context;

    }

    /**
     * query and cursor are used inside the request lambdas. Each edge gets item and node
     * configuration, and only the node gets ImageFields.
     */
    public ApiCall searchProducts(String query, String cursor, final SearchResultCallback<ArrayList<ProductModel>, String, Boolean, String> callback) {
        // Requests a page of 10 results after the given cursor, or the first page when no cursor is set
        ah.hc request = ah.a((ah.hd) root ->
                root.a(shop -> shop.a(query, (ah.bu) search ->
                        search.a(connection -> connection
                                .a(Integer.valueOf(10))
                                .a(TextUtils.isEmpty(cursor) ? null : cursor), edges -> edges
                                .a((ah.fu) item -> item
                                        .a()
                                ).a((ah.gi) node -> node
                                        .a()
                                        .a(new ImageFields(imageSizing()))
                                )).b().c())));

        u call = client.a(request);
        // The SearchCallback is registered with the executor's handler before the call is wrapped
        // and returned.
        call.a(new SearchCallback(callback), executor.getHandler());
        return SearchCall.wrap(call);
    }

    /**
     * Starts from the home_page_item_height dimension in pixels, cast to int. The configuration
     * may replace that size, decide the height ratio and decide whether ah.cd.TOP is added.
     */
    private ah.eh imageSizing() {
        return new ah.eh() {
            @Override
            public void a(ah.eg imageQuery) {
                imageSize = (int) context.getResources().getDimension(ShopifyDimenResourceIds.home_page_item_height);
                if (AppGlobals.clientInfo.getImageConfigModel() != null) {
                    ImageConfigModel configModel = AppGlobals.clientInfo.getImageConfigModel();
                    // A null view type makes this switch throw, so a present configuration must
                    // carry one.
                    switch (configModel.getImage_view_type()) {
                        case "square":
                            // A positive half_width_px replaces the base size with half of it; for
                            // example, 500 gives 250. Zero or a negative value keeps the dimension
                            // value.
                            if (configModel.getHalf_width_px() > 0) {
                                imageSize = configModel.getHalf_width_px() / 2;
                            }
                            // equals is called on the alignment type, so it must not be null. Only
                            // "fill" adds ah.cd.TOP; otherwise width and height are the same
                            // square size without it.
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
                                // Height is 1.5 times the width, truncated: a size of 250 gives
                                // 375, and 251 gives 376.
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
                            // Other view types get a square size with c(2) and no ah.cd.TOP. The
                            // branch below uses the same chain when no configuration exists.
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
     * Turns a search reply into a ProductModel list with paging data. Unlike the product loaders
     * it has no try block, so a mapper exception leaves a(...) without reaching onError.
     */
    private class SearchCallback implements com.e.a.e.a_2<ah.hb> {

        private final SearchResultCallback<ArrayList<ProductModel>, String, Boolean, String> callback;

        public SearchCallback(SearchResultCallback<ArrayList<ProductModel>, String, Boolean, String> callback) {
            this.callback = callback;
        }

        @Override
        public void a(n<ah.hb> response) {
            // A missing reply, a missing shop or a missing result list each ends in onError with
            // an empty-message Throwable.
            if (response.a() != null && response.a().d() != null) {

                ah.hk shop = response.a().d();

                if (shop.a() != null && shop.a().a() != null) {

                    String cursor = "";
                    Boolean hasDextPage = true;
                    ArrayList<ProductModel> list = new ArrayList<>();
                    List<ah.gg> searchResultQueryList = shop.a().a().a();
                    // Null entries are skipped and entries the mapper returns null for are
                    // dropped, so the list can be shorter than the page.
                    for (int i = 0; i < searchResultQueryList.size(); i++) {
                        if (searchResultQueryList.get(i) != null) {
                            ah.gb searchResultQuery = searchResultQueryList.get(i).b();
                            ProductModel ProductModel = ModelMapper.toProduct(context, searchResultQuery, sourceScreen, null);
                            if (ProductModel != null) {
                                list.add(ProductModel);
                            }
                        }
                        // The cursor comes from the last entry, checked inside the loop. An empty
                        // list never enters the loop and leaves the cursor as "".
                        if (i == searchResultQueryList.size() - 1) {
                            cursor = searchResultQueryList.get(i).a();
                        }

                    }
                    // The next-page flag is read from the reply, replacing the true it started
                    // with.
                    hasDextPage = shop.a().a().b().a();
                    // A page with no mapped products goes to onError even when the reply itself
                    // arrived.
                    if (list.size() > 0) {
                        // The fourth argument, shop.a().b(), is passed to the listener unchanged.
                        callback.onResponse(list, cursor, hasDextPage, shop.a().b());
                    } else {
                        callback.onError(new Throwable(""));
                    }
                } else {
                    callback.onError(new Throwable(""));
                }

            } else {
                callback.onError(new Throwable(""));
            }
        }

        @Override
        public void a(j exception) {
            // The exception object is forwarded unchanged.
            callback.onError(exception);
        }

    }

}
