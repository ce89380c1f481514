/*
 * Runs a mutation built from the given ah.db input, whose payload selects ShopFields and the
 * a().b() of each error. The answer becomes either the ah.cf from response.a().n().a() or a
 * Throwable. The callback object is passed together with executor.getHandler().
 */
package ecommerce.plobalapps.shopify.buy3.products;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.queries.ShopFields;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;

import java.util.List;

/**
 * Creates a customer account (customerCreate); answers the new customer or the first error.
 */
public final class CustomerRegistrar {

    private final MainThreadHandler executor;
    private final com.e.a.g client;

    public CustomerRegistrar(MainThreadHandler executor, com.e.a.g client) {
        this.executor = executor;
        this.client = client;
    }

    public void registerCustomer(ah.db input, final ResponseCallback<ah.cf> callback) {
        client.a(ah.a((ah.ev) root -> root.a(input, payload -> payload.a(new ShopFields())
                .a((ah.dq) error -> error.a().b()))))
                .a(new com.e.a.e.a_2<ah.et>() {
                    @Override
                    public void a(n<ah.et> response) {
                        // Checks run in this order: entries in response.b(), then a non-null
                        // n().a(), then the first entry of n().b(). When n().b() is empty or null,
                        // the error message is empty.
                        if (response.b().size() > 0) {
                            callback.onError(new Throwable(response.b().get(0).a()));
                        } else if (response.a().n().a() != null) {
                            callback.onResponse(response.a().n().a());
                        } else {
                            List<ah.do_> errors = response.a().n().b();
                            callback.onError(new Throwable(errors != null && errors.size() > 0 ? errors.get(0).a() : ""));
                        }
                    }

                    @Override
                    public void a(j error) {
                        // A j failure is handed on unchanged.
                        callback.onError(error);
                    }
                }, executor.getHandler());
    }
}
