/*
 * Fetches a single product through the shop branch of a query and delivers it as a ProductModel to
 * a ResponseCallback. fetchProduct builds the request with image fields shaped by imageSizing and
 * gives it to the client. It then registers a ProductCallback with the executor's handler and
 * returns the call wrapped as a ProductCall. ProductCallback maps the reply with ModelMapper and
 * sends every failure path to onError. The imageWidth field is shared state: each run of the
 * sizing callback overwrites it before its option lambdas read it.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import android.content.Context;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;
import com.e.a.u;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyDimenResourceIds;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.queries.ImageFields;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.ProductModel;

public final class ProductByHandleLoader {

    /**
     * Supplies the handler that is registered together with each callback.
     */
    private final MainThreadHandler executor;
    private final com.e.a.g client;
    private final Context context;
    /**
     * Starts at 240, but each sizing run sets it to half the screen width before it builds the
     * option chain.
     */
    private int imageWidth = 240;

    public ProductByHandleLoader(MainThreadHandler executor, com.e.a.g client, Context context) {
        this.executor = executor;
        this.client = client;
        this.context = context;
    }

    public ApiCall fetchProduct(String productId, final ResponseCallback<ProductModel> callback) {
        // The id goes into shop.a with a new ImageFields. A fresh sizing callback is made for each
        // request, and it reads AppGlobals and the resources only when its a method runs.
        ah.hc request = ah.a((ah.hd) root -> root.a(shop -> shop.a(productId, new ImageFields(imageSizing()))));
        u call = client.a(request);

        // The callback is registered with the executor's handler before the call is wrapped and
        // returned to the caller.
        call.a(new ProductCallback(callback), executor.getHandler());
        return ProductCall.wrap(call);
    }

  /**
   * Width is half the screen width. Height is the pdp_img_height dimension in pixels, cast to int
   * and then halved. Example: a 1080 px screen and a 601.5 px dimension give width 540 and height
   * 601 / 2 = 300.
   */
  private ah.eh imageSizing() {
        return new ah.eh() {
            @Override
            public void a(ah.eg imageQuery) {
                AppFunctions functions = AppFunctions.getInstance(context);
                imageWidth = functions.getScreenWidth() / 2;
                int imageHeight = (int) context.getResources().getDimension(ShopifyDimenResourceIds.pdp_img_height) / 2;

                if (AppGlobals.clientInfo.getImageConfigModel() != null) {
                    // Switching on the view type throws if it is null, so a present configuration
                    // must carry one. The square and vertical cases build the same chain with
                    // ah.cd.TOP, and any other type falls to default, which leaves it out.
                    switch (AppGlobals.clientInfo.getImageConfigModel().getImage_view_type()) {
                        case "square":
                            imageQuery
                                    .b()
                                    .a(imageOpt -> imageOpt
                                            .a(imageWidth)
                                            .b(imageHeight)
                                            .a(ah.cd.TOP)
                                    ).a()
                                    .c();
                            break;

                        case "vertical":
                            imageQuery
                                    .b()
                                    .a(imageOpt -> imageOpt
                                            .a(imageWidth)
                                            .b(imageHeight)
                                            .a(ah.cd.TOP)
                                    ).a()
                                    .c();
                            break;

                        default:
                            imageQuery
                                    .b()
                                    .a(imageOpt -> imageOpt
                                            .a(imageWidth)
                                            .b(imageHeight)
                                    )
                                    .a()
                                    .c();
                            break;
                    }

                } else {
                    // Without an image configuration, the chain adds c(2) to the same width and
                    // height.
                    imageQuery
                            .b()
                            .a(imageOpt -> imageOpt
                                    .a(imageWidth)
                                    .b(imageHeight)
                                    .c(2)
                            ).a()
                            .c();
                }
            }
        };
    }


    /**
     * Reports a ProductModel only when the reply holds data and the mapper returns non-null. Every
     * other outcome reaches onError.
     */
    private class ProductCallback implements com.e.a.e.a_2<ah.hb> {

        private final ResponseCallback<ProductModel> callback;

        public ProductCallback(ResponseCallback<ProductModel> callback) {
            this.callback = callback;
        }

        @Override
        public void a(n<ah.hb> response) {
            ProductModel ProductModel = null;

            try {
                // Only response.a().d() is null-checked. A null response.a() throws here and is
                // handled by the catch below.
                if (response.a().d() != null) {
                    ah.gb productCollectionQuery = response.a().d().d();
                    // This single-product path passes an empty source screen and null as the last
                    // argument to the mapper.
                    ProductModel = ModelMapper.toProduct(context, productCollectionQuery, "", null);
                    if (ProductModel != null) {
                        callback.onResponse(ProductModel);
                    } else {
                        callback.onError(null);
                    }
                } else {
                    callback.onError(null);
                }
            } catch (Exception ex) {
                // Any exception lands here, including one thrown by callback.onResponse, so a
                // listener can receive onResponse followed by onError(null).
                callback.onError(null);
            }
        }

        @Override
        public void a(j exception) {
            // The exception object is forwarded as is, whereas the other failure paths pass null.
            callback.onError(exception);
        }

    }

}
