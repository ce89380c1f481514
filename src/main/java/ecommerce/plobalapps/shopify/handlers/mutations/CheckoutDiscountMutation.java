package ecommerce.plobalapps.shopify.handlers.mutations;

import com.e.a.ah;
import com.e.a.g;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;

import io.reactivex.Single;

/**
 * Applies a discount code to the checkout (checkoutDiscountCodeApply); the empty code takes the applied one off.
 * Answers the checkout as the given definition selects it, or the first error.
 */
public class CheckoutDiscountMutation {

    private final g graphClient;

    public CheckoutDiscountMutation(g graphClient) {
        this.graphClient = graphClient;
    }

    public Single<Checkout> applyDiscountCode(String checkoutId, String discountCode, ah.bl checkoutQuery) {
        return Single.create(emitter -> graphClient.a(ah.a((ah.ev) root -> root.a(discountCode, new d(checkoutId),
                (ah.an) payload -> payload.a(checkoutQuery).a((ah.hx) error -> error.a().b()))))
                .a(new CheckoutPayloadCallback(emitter) {
                    @Override
                    protected ah.ae payload(ah.et mutation) {
                        return mutation.e();
                    }
                }, null));
    }

    public Single<Checkout> execute(String checkoutId, String discountCode, ah.bl checkoutQuery) {
        return applyDiscountCode(checkoutId, discountCode, checkoutQuery);
    }
}
