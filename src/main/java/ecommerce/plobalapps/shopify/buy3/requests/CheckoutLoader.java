package ecommerce.plobalapps.shopify.buy3.requests;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutInput;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import java.util.List;

/**
 * Associates the checkout with the signed-in customer (checkoutCustomerAssociate) and answers the checkout, or the
 * first error.
 */
public final class CheckoutLoader {

    private final MainThreadHandler executor;
    private final com.e.a.g client;

    public CheckoutLoader(MainThreadHandler executor, com.e.a.g client) {
        this.executor = executor;
        this.client = client;
    }

    public void associateCustomer(com.e.b.a.d checkoutId, String accessToken, final ResponseCallback<Checkout> callback) {
        client.a(ah.a((ah.ev) root -> root.a(checkoutId, accessToken, (ah.ak) payload -> payload
                .a(new CheckoutInput()).a((ah.hx) error -> error.a().b()))))
                .a(new com.e.a.e.a_2<ah.et>() {
                    @Override
                    public void a(n<ah.et> response) {
                        if (response.b().size() > 0) {
                            callback.onError(new Throwable(response.b().get(0).a()));
                            return;
                        }
                        ah.ae payload = response.a().d();
                        if (payload.a() != null) {
                            callback.onResponse(ModelMapper.toCheckout(payload.a()));
                        } else {
                            List<ah.hv> errors = payload.b();
                            callback.onError(new Throwable(errors != null && errors.size() > 0 ? errors.get(0).a() : ""));
                        }
                    }

                    @Override
                    public void a(j error) {
                        callback.onError(error);
                    }
                }, executor.getHandler());
    }
}
