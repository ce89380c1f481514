/*
 * Runs a product search for a query string, with a fixed count argument of 10 and an optional
 * cursor. It returns mapped ProductModel items, the last edge cursor and a has-next-page flag to a
 * ProductsCallback. The search asks for page info and product edges whose image fields come from
 * configureImageSize, which sizes images from the app's image configuration. ProductSearchCallback
 * maps each edge with ModelMapper.toProduct, without filter tags, on the handler supplied by
 * MainThreadHandler.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import android.content.Context;
import android.text.TextUtils;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;
import com.e.a.u;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;
import ecommerce.plobalapps.shopify.buy3.api.contract.ProductsCallback;
import ecommerce.plobalapps.shopify.buy3.queries.ImageFields;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ProductModel;

public final class ProductSearchLoader2 {

	private final MainThreadHandler executor;
	private final com.e.a.g graphClient;
	private final Context context;
	private final String sourceScreen;
	private int imageSize;

	public ProductSearchLoader2(MainThreadHandler executor, com.e.a.g graphClient, Context context, String sourceScreen) {
		this.executor = executor;
		this.graphClient = graphClient;
		this.context=context;
		this.sourceScreen=sourceScreen;
	}

	@SuppressWarnings("unchecked")
	public ApiCall loadProductsSearch(String query,String cursor,ProductsCallback<ArrayList<ProductModel>, String,Boolean> productSearchCallback) {
		// An empty cursor is sent as null rather than as an empty string; the second lambda
		// requests page info alongside the edges.
		final ah.hc hcquery = ah.a((ah.hd) args -> args
				.a(args2 -> args2.a(
						m -> m.a(Integer.valueOf(10)).b(query)
								.a(TextUtils.isEmpty(cursor) ? null : cursor),
						(ah.gf) g -> g.a((ah.fu) pageInfo -> pageInfo.a())
								.a((ah.gi) l -> l.a().a(new ImageFields(configureImageSize())))))
		);
		final u call = graphClient.a(hcquery);
		call.a(new ProductSearchCallback(productSearchCallback), executor.getHandler());
		return ProductSearchHandle.wrap(call);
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
				// Reset from the home_page_item_height dimension on each run, so no earlier size
				// leaks into later queries.
				imageSize = (int) (context.getResources().getDimension(R.dimen.home_page_item_height));
				if(AppGlobals.clientInfo.getImageConfigModel()!=null) {
					ImageConfigModel imageConfigModel = AppGlobals.clientInfo.getImageConfigModel();
					switch (imageConfigModel.getImage_view_type()) {
						case "square":
							if (imageConfigModel.getHalf_width_px() > 0) {
								// A positive half width is halved, e.g. 360 gives 180; zero or
								// less keeps the dimension-based size.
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
								// Vertical layout asks for 1.5 times the width as height,
								// truncated, e.g. 180 gives 270.
								g.b().a(m -> m.a(Integer.valueOf(imageSize))
										.b((int) (1.5 * imageSize))
										.a(ah.cd.TOP)).a().c();
							} else {
								g.b().a(m -> m.a(Integer.valueOf(imageSize))
										.b((int) (1.5 * imageSize))).a().c();
							}
							break;
						default:
							// Other view types, and the missing-config branch, request an
							// imageSize square with c(2).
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

	private class ProductSearchCallback implements com.e.a.e.a_2<ah.hb> {
		private final ProductsCallback<ArrayList<ProductModel>, String, Boolean> callback;

		public ProductSearchCallback(ProductsCallback<ArrayList<ProductModel>, String,Boolean> callback) {
			this.callback = callback;
		}

		@Override
		public void a(final n<ah.hb> responses) {
			ArrayList<ProductModel> products = new ArrayList<>();
			// A missing result or d() node reports an error with an empty message instead of an
			// empty page.
			if (responses.a()!=null && responses.a().d()!=null) {
				String end_cursor="";
				// Kept when the edge connection or its list is null: an empty list, an empty
				// cursor and true are delivered.
				Boolean hasNextPage=true;
				if (responses.a().d().e()!=null && responses.a().d().e().a()!=null) {
						final List<ah.gg> productEdges = responses.a().d().e().a();
						ProductModel model;
						for (int i = 0; i < productEdges.size(); i++) {
							if (productEdges.get(i) != null) {
								final ah.gb node=productEdges.get(i).b();
								model=ModelMapper.toProduct(context, node,sourceScreen,null);
								if(model!=null){
									// Each model carries its own edge cursor; models mapped to
									// null are left out.
									model.setCursor(productEdges.get(i).a());
									products.add(model);
								}
								// Set only when the last edge is non-null, e.g. edges c1, c2, null
								// leave end_cursor empty.
								if (i==productEdges.size()-1) {
									end_cursor = productEdges.get(i).a();
								}
							}
						}
						// Read from the connection's b() object, replacing the default of true.
						hasNextPage = responses.a().d().e().b().a();
				}
				callback.onResponse(products, end_cursor, hasNextPage);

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
