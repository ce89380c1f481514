package ecommerce.plobalapps.shopify.handlers.graphql;

import com.e.a.ah;
import com.e.a.g;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.handlers.mutations.CheckoutPayloadCallback;

import io.reactivex.Single;

/**
 * Takes an applied gift card off the checkout (checkoutGiftCardRemove).
 * Answers the checkout as the given definition selects it, or the first error.
 */
public class GiftCardMutation {

    private final g graphClient;

    public GiftCardMutation(g graphClient) {
        this.graphClient = graphClient;
    }

    public Single<Checkout> execute(String checkoutId, String appliedGiftCardId, ah.bl checkoutQuery) {
        return Single.create(emitter -> graphClient.a(ah.a((ah.ev) root -> root.a(new d(appliedGiftCardId), new d(checkoutId),
                (ah.aq) payload -> payload.a(checkoutQuery).a((ah.hx) error -> error.a().b()))))
                .a(new CheckoutPayloadCallback(emitter) {
                    @Override
                    protected ah.ae payload(ah.et mutation) {
                        return mutation.f();
                    }
                }, null));
    }
}
