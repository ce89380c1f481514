/*
 * Loads the signed-in customer with the same ShopFields query that CustomerOrderFetcher uses. The
 * whole result is mapped through ModelMapper.toCustomerInfoWithToken together with the context and
 * the token. Each outcome reaches one ResponseCallback method through the callback object passed
 * with executor.getHandler().
 */
package ecommerce.plobalapps.shopify.buy3.products;

import android.content.Context;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.queries.ShopFields;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

/**
 * Fetches the signed-in customer (details, addresses, orders) with the customer's access token.
 */
public final class CustomerQuery {

    private final Context context;
    private final MainThreadHandler executor;
    private final com.e.a.g client;

    public CustomerQuery(Context context, MainThreadHandler executor, com.e.a.g client) {
        this.context = context;
        this.executor = executor;
        this.client = client;
    }

    /**
     * token is used by both the query lambda and the response handler, so it must not be null.
     */
    public void fetch(final Customer.CustomerAccessToken token, final ResponseCallback<Customer> callback) {
        client.a(ah.a((ah.hd) root -> root.a(token.accessToken, new ShopFields())))
                .a(new com.e.a.e.a_2<ah.hb>() {
                    @Override
                    public void a(n<ah.hb> response) {
                        // Succeeds only when response.b() is empty and response.a().a() is
                        // non-null. Otherwise the first entry's a() becomes the error message, or
                        // the message is empty when there are no entries.
                        if (response.b().size() == 0 && response.a().a() != null) {
                            callback.onResponse(ModelMapper.toCustomerInfoWithToken(context, token, response.a().a()));
                        } else if (response.b().size() > 0) {
                            callback.onError(new Throwable(response.b().get(0).a()));
                        } else {
                            callback.onError(new Throwable(""));
                        }
                    }

                    @Override
                    public void a(j error) {
                        callback.onError(error);
                    }
                }, executor.getHandler());
    }
}
