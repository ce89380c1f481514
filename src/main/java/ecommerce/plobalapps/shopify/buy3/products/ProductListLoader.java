/*
 * Loads one page of a collection's products and hands the mapped ProductModel list, the last edge
 * cursor and a has-next-page flag to a ProductsCallback. loadProductsPage sets pageSize, then
 * loadProductsByTags sets filterTags, then loadProducts builds the query with page size, cursor,
 * sort key and order. Calling a later entry point directly reuses whatever earlier calls left in
 * those fields: pageSize starts at 10 and filterTags at null. Image fields come from
 * configureImageSize, and ProductListCallback turns the response into models, passing filterTags
 * to ModelMapper.toProduct.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;
import com.e.a.u;
import com.e.b.a.d;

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

public final class ProductListLoader {

	private final MainThreadHandler executor;
	private final com.e.a.g graphClient;
	/**
	 * Shared by every call on this loader; only loadProductsPage changes it.
	 */
	private int pageSize = 10;
	private final Context context;
	private final String sourceScreen;
	private int imageSize;
	/**
	 * Last tags given to loadProductsByTags; the callback reads this field when mapping, so the
	 * tags in effect are those present at response time.
	 */
	private ArrayList<String> filterTags;

	public ProductListLoader(MainThreadHandler executor, com.e.a.g graphClient,Context context,String sourceScreen) {
		this.executor = executor;
		this.graphClient = graphClient;
		this.context=context;
		this.sourceScreen=sourceScreen;
	}



	@SuppressWarnings("unchecked")
	public ApiCall loadProductsPage(String collectionID,String cursor,String sort_by,ArrayList<String> filterTags, int pageSize,
                                    ProductsCallback<ArrayList<ProductModel>, String, Boolean> productsCallback) {
		this.pageSize = pageSize;
		return loadProductsByTags(collectionID,cursor,sort_by,filterTags,productsCallback);
	}


	@SuppressWarnings("unchecked")
	public ApiCall loadProductsByTags(String collectionID,String cursor, String sort_by,ArrayList<String> filterTags,
									  ProductsCallback<ArrayList<ProductModel>, String, Boolean> productsCallback) {
		this.filterTags=filterTags;
		return loadProducts(collectionID,cursor,sort_by,productsCallback);
	}

	@SuppressWarnings("unchecked")
	public ApiCall loadProducts(final String collectionID, final String cursor,String sort_by,
	                            final ProductsCallback<ArrayList<ProductModel>, String, Boolean> productsCallback) {
		// The node id is the Base64 of the encode_collection_id string resource followed by the
		// raw collection id; trim strips the line break that Base64.DEFAULT appends.
		String finalCollection_id = Base64.encodeToString((context.getString(R.string.encode_collection_id)+collectionID).getBytes(), Base64.DEFAULT).trim();
		final d collection = new d(finalCollection_id);

		ah.gc sortKey=null;
		Boolean reverse=null;
		String[] params;
		// sort_by takes the form KEY-ORDER, e.g. PRICE-DESC gives sortKey PRICE and reverse true.
		// An unknown key falls back to TITLE and any order other than DESC gives false. An empty
		// value, or one without a dash, leaves both null.
		if(!TextUtils.isEmpty(sort_by) && sort_by.contains("-")) {
			params = sort_by.split("-");
			if(params[0].equals(ah.gc.TITLE.toString())){
				sortKey= ah.gc.TITLE;
			}else if(params[0].equals(ah.gc.PRICE.toString())){
				sortKey= ah.gc.PRICE;
			}else if(params[0].equals(ah.gc.CREATED.toString())){
				sortKey= ah.gc.CREATED;
			}else if(params[0].equals(ah.gc.BEST_SELLING.toString())){
				sortKey= ah.gc.BEST_SELLING;
			}else if(params[0].equals(ah.gc.MANUAL.toString())){
				sortKey= ah.gc.MANUAL;
			}else{
				sortKey= ah.gc.TITLE;
			}

			if(params[1].equals("DESC")){
				reverse = true;
			}else{
				reverse = false;
			}
		}

		// Copied into final locals because the lambdas below can capture only effectively final
		// variables, and sortKey and reverse are reassigned above.
		final ah.gc sk = sortKey;
		final Boolean rev = reverse;

		// collection node -> products page (size, cursor, sort key, reverse) with page info and product edges
		final ah.hc query = ah.a((ah.hd) root -> root.a(collection,
				node -> node.a((ah.bu) collectionQuery -> collectionQuery.a(
						args -> args
								.a(Integer.valueOf(pageSize))
								.a(TextUtils.isEmpty(cursor) ? null : cursor)
								.a(sk)
								.a(rev),
						connection -> connection.a((ah.fu) pageInfo -> pageInfo.a())
								.a((ah.gi) edges -> edges.a().a(new ImageFields(configureImageSize()))))
						.a().b().c())));
		// An empty cursor was passed as null in the query above, rather than as an empty string.
		final u call = graphClient.a(query);
		call.a(new ProductListCallback(productsCallback), executor.getHandler());

		return ProductListHandle.wrap(call);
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
				// Recomputed from the home_page_item_height dimension each run, then replaced by
				// half of half_width_px when that is positive, e.g. 300 becomes 150.
				imageSize = (int) (context.getResources().getDimension(R.dimen.home_page_item_height));
				if(AppGlobals.clientInfo.getImageConfigModel()!=null) {
					ImageConfigModel imageConfigModel = AppGlobals.clientInfo.getImageConfigModel();
					switch (imageConfigModel.getImage_view_type()) {
						case "square":
							if (imageConfigModel.getHalf_width_px() > 0) {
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
								// Vertical images ask for a height of 1.5 times the width, e.g.
								// 150 wide gives 225 high; fill alignment adds TOP.
								g.b().a(m -> m.a(Integer.valueOf(imageSize))
										.b((int) (1.5 * imageSize))
										.a(ah.cd.TOP)).a().c();
							} else {
								g.b().a(m -> m.a(Integer.valueOf(imageSize))
										.b((int) (1.5 * imageSize))).a().c();
							}
							break;
						default:
							// Unknown view types and a missing config both request an imageSize
							// square with c(2).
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

	private class ProductListCallback implements com.e.a.e.a_2<ah.hb> {
		private final ProductsCallback<ArrayList<ProductModel>, String, Boolean> callback;

		public ProductListCallback(ProductsCallback<ArrayList<ProductModel>, String, Boolean> callback) {
			this.callback = callback;
		}

		@Override
		public void a(final n<ah.hb> response) {
			final ArrayList<ProductModel> products=new ArrayList<>();
			if (response.a() != null) {
				if (response.a().b() != null) {
					// The node is cast to ah.bq to reach its product connection.
					final ah.bq result = (ah.bq) response.a().b();
					String end_cursor="";
					// These defaults are sent when the edge list is missing: an empty list, an
					// empty cursor and hasNextPage true.
					Boolean hasNextPage=true;
					if(result.a()!=null && result.a().a()!=null) {
						List<ah.gg> temp = result.a().a();
						ProductModel model;
						for (int i=0;i<temp.size(); i++) {
							if(temp.get(i)!=null) {
								ah.gb temp2 = temp.get(i).b();
								// Models that map to null are dropped, so the delivered list can
								// be shorter than the page.
								model=ModelMapper.toProduct(context, temp2,sourceScreen,filterTags);
								if(model!=null){
									model.setCursor(temp.get(i).a());
									products.add(model);
								}
							}
							// Only the final index assigns, e.g. cursors c1, c2, c3 leave c3, even
							// if that edge's model was dropped.
							end_cursor = i==temp.size()-1?temp.get(i).a():end_cursor;
						}
						hasNextPage = result.a().b().a();
					}
					//return the products as callback
					callback.onResponse(products,end_cursor,hasNextPage);
				} else {
					// A missing node is reported as an error with an empty message, not as an
					// empty page.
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
