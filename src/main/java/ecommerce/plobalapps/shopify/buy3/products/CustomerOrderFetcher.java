/*
 * Fetches the customer's orders with an access token. It builds a query whose customer part is
 * filled by ShopFields, then turns the result into a list of CustomerOrder through
 * ModelMapper.toCustomerOrders. Each outcome goes to exactly one ResponseCallback method.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.queries.ShopFields;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import java.util.List;

/**
 * Fetches the orders of the signed-in customer.
 */
public final class CustomerOrderFetcher {

    private final MainThreadHandler executor;
    private final com.e.a.g client;

    public CustomerOrderFetcher(MainThreadHandler executor, com.e.a.g client) {
        this.executor = executor;
        this.client = client;
    }

    public void fetchOrders(Customer.CustomerAccessToken token, final ResponseCallback<List<Customer.CustomerOrder>> callback) {
        // token must not be null. Its accessToken string goes into the query root together with
        // ShopFields.
        client.a(ah.a((ah.hd) root -> root.a(token.accessToken, new ShopFields())))
                .a(new com.e.a.e.a_2<ah.hb>() {
                    @Override
                    public void a(n<ah.hb> response) {
                        // Success needs an empty response.b() and a non-null response.a().a(). A
                        // non-empty list fails with the message of its first entry, and a null
                        // result with no entries fails with an empty message.
                        if (response.b().size() == 0 && response.a().a() != null) {
                            callback.onResponse(ModelMapper.toCustomerOrders(response.a().a().g()));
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
