package ecommerce.plobalapps.shopify.handlers.mutations;

import com.e.a.ah;
import com.e.a.g;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;

import io.reactivex.Single;

import java.util.List;

/**
 * Applies gift cards to the checkout by their codes (checkoutGiftCardsAppend).
 * Answers the checkout as the given definition selects it, or the first error.
 */
public class CheckoutGiftCardMutation {

    private final g graphClient;

    public CheckoutGiftCardMutation(g graphClient) {
        this.graphClient = graphClient;
    }

    public Single<Checkout> applyGiftCards(String checkoutId, List<String> giftCardCodes, ah.bl checkoutQuery) {
        return Single.create(emitter -> graphClient.a(ah.a((ah.ev) root -> root.a(giftCardCodes, new d(checkoutId),
                (ah.at) payload -> payload.a(checkoutQuery).a((ah.hx) error -> error.a().b()))))
                .a(new CheckoutPayloadCallback(emitter) {
                    @Override
                    protected ah.ae payload(ah.et mutation) {
                        return mutation.g();
                    }
                }, null));
    }
}
