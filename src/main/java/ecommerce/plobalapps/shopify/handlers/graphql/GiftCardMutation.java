package ecommerce.plobalapps.shopify.handlers.graphql;

import com.e.a.ah;
import com.e.a.g;
import com.e.a.j;
import com.e.a.n;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import io.reactivex.Single;

import java.util.List;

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
                .a(new com.e.a.e.a_2<ah.et>() {
                    @Override
                    public void a(n<ah.et> response) {
                        if (response.b().size() > 0) {
                            emitter.onError(new Throwable(response.b().get(0).a()));
                            return;
                        }
                        ah.ae payload = response.a().f();
                        List<ah.hv> errors = payload != null ? payload.b() : null;
                        if (errors != null && errors.size() > 0) {
                            emitter.onError(new Throwable(errors.get(0).a()));
                        } else if (payload != null && payload.a() != null) {
                            emitter.onSuccess(ModelMapper.toCheckout(payload.a()));
                        } else {
                            emitter.onError(new Throwable(""));
                        }
                    }

                    @Override
                    public void a(j error) {
                        emitter.onError(error);
                    }
                }, null));
    }
}
