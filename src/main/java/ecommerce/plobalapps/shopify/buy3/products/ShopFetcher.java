/*
 * Fetches the customer for an access token and hands a Customer, mapped by ModelMapper, to a
 * ResponseCallback. fetchCustomer stores the token and builds the request from accessToken.a() and
 * ShopFields. It registers a ShopCallback with the executor's handler and returns the call wrapped
 * as a ShopCall.
 */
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
    private ah.cg accessToken;
    private Context context;

    public ShopFetcher(Context context, MainThreadHandler executor, com.e.a.g client) {
        this.executor = executor;
        this.client = client;
        this.context = context;
    }

    public ApiCall fetchCustomer(ah.cg accessToken, final ResponseCallback<Customer> callback) {
        // The token is kept in a field because ShopCallback reads it when mapping, so the callback
        // uses whatever token the latest fetchCustomer stored.
        this.accessToken = accessToken;
        u call = client.a(
                ah.a((ah.hd) root ->
                        root.a(accessToken.a(), new ShopFields())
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

        /**
         * There is no try block here, so an exception from the mapper leaves this method instead
         * of reaching onError. A missing reply or a missing a() value ends in onError with an
         * empty-message Throwable.
         */
        @Override public void a(n<ah.hb> response) {
            ah.cf customer=response.a()!=null?response.a().a():null;
            if(customer!=null){
                callback.onResponse(ModelMapper.toCustomerInfo(context,accessToken,customer));
            }else {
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
