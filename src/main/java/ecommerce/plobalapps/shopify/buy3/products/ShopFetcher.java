package ecommerce.plobalapps.shopify.buy3.products;

import android.content.Context;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;
import com.e.a.u;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.queries.ShopFields;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

public final class ShopFetcher {

    private final MainThreadHandler executor;
    private final com.e.a.g client;
    private ah.cg query;
    private Context context;

    public ShopFetcher(Context context, MainThreadHandler executor, com.e.a.g client) {
        this.executor = executor;
        this.client = client;
        this.context = context;
    }

    public ApiCall fetchShop(ah.cg query, final ResponseCallback<Customer> callback) {
        this.query = query;
        u call = client.a(
                ah.a((ah.hd) root ->
                        root.a(query.a(), new ShopFields())
                )
        );

        call.a(new ShopCallback(callback), executor.getHandler());
        return ShopCall.wrap(call);
    }


    private class ShopCallback implements com.e.a.e.a_2<ah.hb> {

        private final ResponseCallback<Customer> callback;

        public ShopCallback(ResponseCallback<Customer> callback) {
            this.callback = callback;
        }

        @Override public void a(n<ah.hb> n1) {
            ah.cf shopQuery=n1.a()!=null?n1.a().a():null;
            if(shopQuery!=null){
                callback.onResponse(ModelMapper.toCustomerInfo(context,query,shopQuery));
            }else {
                callback.onError(new Throwable(""));
            }


        }

        @Override
        public void a(j exception) {
            callback.onError(exception);
        }

    }


}
