package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;

import ecommerce.privaza.shopify.cache.ProductParser;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import cz.msebera.android.httpclient.Header;

import privaza.android.baselib.listener.BaseUrlListener;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.network.BaseResponseHandler;
import privaza.android.baselib.network.NetworkRequestSender;

/**
 * This class is responsible to fetch the provided list of product ids from backend and send them to the listener.
 */
public class ProductFetcher extends BaseResponseHandler {

    /**
     * Fetches products by id from the backend, filters them for the source screen, and passes them
     * to the listener in the order of the given ids.
     */
    private static final String TAG = ProductFetcher.class.getSimpleName();
    /**
     * The ids are appended to the URL as given, with no encoding.
     */
    private String ids; //list of product ids as comma separated string
    private Context context = null;

    public final String sourceScreen;
    private Utility utility;
    public BaseUrlListener listener;

    /**
     * Construts the object of product fetcher.
     *
     * @param context : Context instance
     * @param ids     : list of product ids as comma separated string
     * @param sourceScreen : source screen
     */
    public ProductFetcher(Context context, String ids, String sourceScreen, BaseUrlListener listener) {
        this.listener = listener;
        this.context = context;
        this.ids = ids;
        this.sourceScreen = sourceScreen;
        utility = Utility.getInstance(this.context);
    }


    /**
     * Fetches the products from backend which are available in list
     */
    public void fetch() {
        NetworkRequestSender request = new NetworkRequestSender(this);
        request.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
        request.get(utility.getURL(18) + "?ids=" + ids);
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            if (listener != null) {
                // Decodes the bytes with the platform default charset.
                String matchedResponse = new String(response);
                ProductParser productParser = new ProductParser(context);
                ArrayList<ProductModel> filteredResponse = productParser.filterProducts(sourceScreen, null, matchedResponse);
                // Reorders the filtered products to follow the order of the ids string.
                ArrayList<ProductModel> listedItems = Utility.sortProductsByIds(ids, filteredResponse);
                // The map is insertion-ordered, with "list" first and "response" second.
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                map.put("list", listedItems);
                map.put("response", matchedResponse);
                listener.onSuccess(map);
            }
        } catch (Exception e) {
            // Exceptions can only come from inside the listener check, so listener is set here. An
            // exception thrown by listener.onSuccess also leads to onFailure.
            listener.onFailure(null);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        if (listener != null) listener.onFailure(null);
    }
}
