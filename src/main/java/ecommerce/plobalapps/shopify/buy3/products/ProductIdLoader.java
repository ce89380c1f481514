/*
 * Fetches product records for a product id string, with a fixed count argument of 10, and returns
 * only their ids to a ResponseCallback. configureImageSize supplies the image definition that
 * ImageFields embeds in the query, sized from the app's image configuration. The graph client runs
 * the query, and ProductIdCallback maps each returned edge through ModelMapper.toProduct and
 * collects getProduct_id. Results and failures arrive through the handler from MainThreadHandler,
 * and the returned ApiCall wraps the running call.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import android.content.Context;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;
import com.e.a.u;

import ecommerce.plobalapps.shopify.R;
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

public final class ProductIdLoader {

	private final MainThreadHandler executor;
	private final com.e.a.g graphClient;
	private final Context context;
	private final String sourceScreen;
	/**
	 * Written by the image definition each time it runs; it is a field so the nested lambdas can
	 * read a value that is reassigned.
	 */
	private int imageSize;

	public ProductIdLoader(MainThreadHandler executor, com.e.a.g graphClient,Context context,String sourceScreen) {
		this.executor = executor;
		this.graphClient = graphClient;
		this.context=context;
		this.sourceScreen=sourceScreen;
	}

	@SuppressWarnings("unchecked")
	public ApiCall loadProductIds(String productId, ResponseCallback<List<String>> productIdsCallback) {
		// The arguments 10 and productId go to the inner builder, and the second lambda selects
		// each product edge with ImageFields built from configureImageSize.
		final ah.hc query = ah.a((ah.hd) args -> args
							.a(args2 -> args2.a(
									m -> m.a(Integer.valueOf(10)).b(productId),
									(ah.gf) g -> g.a((ah.gi) l -> l.a().a(new ImageFields(configureImageSize())))))
		);
		final u call = graphClient.a(query);
		call.a(new ProductIdCallback(productIdsCallback), executor.getHandler());
		return ProductIdsHandle.wrap(call);
	}


	/**
	 * Builds the image query definition with the size taken from the image config.
	 *
	 * @return image query definition
	 */
	private ah.eh configureImageSize() {
		return new ah.eh() {
			@Override
			public void a(ah.eg g) {
				// Starts from the home_page_item_height dimension on every run, so an earlier
				// config-derived value never carries over. It stays the size when there is no
				// config or no positive half width.
				imageSize = (int) (context.getResources().getDimension(R.dimen.home_page_item_height));
				if(AppGlobals.clientInfo.getImageConfigModel()!=null) {
					ImageConfigModel imageConfigModel = AppGlobals.clientInfo.getImageConfigModel();
					switch (imageConfigModel.getImage_view_type()) {
						case "square":
							if (imageConfigModel.getHalf_width_px() > 0) {
								// Half of the configured half width, e.g. 400 px gives 200 for
								// both width and height.
								imageSize = imageConfigModel.getHalf_width_px() / 2;
							}
							if (imageConfigModel.getImage_alignment_type().equals("fill")) {
								g.b().a(m -> m.a(Integer.valueOf(imageSize))
										.b(imageSize)
										.a(ah.cd.TOP)).a().c();
							} else {
								g.b().a(m -> m.a(Integer.valueOf(imageSize))
										.b(imageSize)).a().c();
							}
							break;
						case "vertical":
							if (imageConfigModel.getHalf_width_px() > 0) {
								imageSize = imageConfigModel.getHalf_width_px() / 2;
							}
							if (imageConfigModel.getImage_alignment_type().equals("fill")) {
								// Height is 1.5 times the width, truncated to int, e.g. imageSize
								// 201 gives 301.
								g.b().a(m -> m.a(Integer.valueOf(imageSize))
										.b((int) (1.5 * imageSize))
										.a(ah.cd.TOP)).a().c();
							} else {
								g.b().a(m -> m.a(Integer.valueOf(imageSize))
										.b((int) (1.5 * imageSize))).a().c();
							}
							break;
						default:
							// Any other view type, like the no-config branch below, requests an
							// imageSize square with c(2) and no alignment.
							g.b().a(m -> m.a(Integer.valueOf(imageSize))
									.b(imageSize)
									.c(2)).a().c();
							break;
					}
				} else{
					g.b().a(m -> m.a(Integer.valueOf(imageSize))
							.b(imageSize)
							.c(2)).a().c();
				}
			}
		};
	}


	private class ProductIdCallback implements com.e.a.e.a_2<ah.hb> {
		private final ResponseCallback<List<String>> callback;

		public ProductIdCallback(ResponseCallback<List<String>> callback) {
			this.callback = callback;
		}

		@Override
		public void a(final n<ah.hb> responses) {
			if (responses.a() != null && responses.a().d() != null) {
				// Only a non-empty edge list proceeds; a null at any level reports an error with
				// an empty message.
				if(responses.a().d() != null && responses.a().d().e()!=null && responses.a().d().e().a() !=null && responses.a().d().e().a().size()>0) {
						final List<ah.gg> productEdges = responses.a().d().e().a();
						List<String> productIds = new ArrayList<>();
						ProductModel model;
						for (int i = 0; i < productEdges.size(); i++) {
							if (productEdges.get(i) != null) {
								ah.gb temp2 = productEdges.get(i).b();
								// Null filter tags are passed, and edges whose mapping returns
								// null are skipped rather than failing the batch.
								model = ModelMapper.toProduct(context, temp2, sourceScreen, null);
								if (model != null) {
									productIds.add(model.getProduct_id());
								}
							}
						}
						//return the product ids as callback
						if (productIds.size() > 0) {
							callback.onResponse(productIds);
						} else {
							// When every edge is null or unmappable, an error is reported instead
							// of an empty list.
							callback.onError(new Throwable(""));
						}
					} else{
						callback.onError(new Throwable(""));
					}

			} else {
				callback.onError(new Throwable(""));
			}
		}

		@Override
		public void a(j error) {
			callback.onError(error);
		}
	}

}
