package ecommerce.plobalapps.shopify.handlers.graphql;

import com.e.a.ah;
import com.e.a.g;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutInput;
import ecommerce.plobalapps.shopify.handlers.mutations.CheckoutPayloadCallback;

import io.reactivex.Single;

/**
 * Selects the shipping rate of the checkout by its handle (checkoutShippingLineUpdate).
 * Answers the checkout with its shipping line, or the first error.
 */
public class ShippingLineMutation {

    private final g graphClient;

    public ShippingLineMutation(g graphClient) {
        this.graphClient = graphClient;
    }

    public Single<Checkout> execute(String checkoutId, String shippingRateHandle) {
        return Single.create(emitter -> graphClient.a(ah.a((ah.ev) root -> root.a(new d(checkoutId), shippingRateHandle,
                (ah.bo) payload -> payload.a(new CheckoutInput()).a((ah.hx) error -> error.a().b()))))
                .a(new CheckoutPayloadCallback(emitter) {
                    @Override
                    protected ah.ae payload(ah.et mutation) {
                        return mutation.h();
                    }
                }, null));
    }
}
