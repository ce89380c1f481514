package ecommerce.plobalapps.shopify.handlers.mutation;

import com.e.a.ah;
import com.e.a.g;
import com.e.a.j;
import com.e.a.n;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import io.reactivex.Single;

/**
 * Brings the app's copy of the checkout up to date after the shop changed it (a shipping line chosen, the payment
 * completed, an order placed): reads the checkout again by its id, as the given definition selects it.
 * The callers hand it no input, so it sends the checkout node query.
 */
public class CheckoutUpdateMutation {

    private final g graphClient;

    public CheckoutUpdateMutation(g graphClient) {
        this.graphClient = graphClient;
    }

    public Single<Checkout> execute(String checkoutId, ah.bl checkoutQuery) {
        return Single.create(emitter -> graphClient.a(ah.a((ah.hd) root -> root.a(new d(checkoutId),
                (ah.ey) node -> node.a(checkoutQuery))))
                .a(new com.e.a.e.a_2<ah.hb>() {
                    @Override
                    public void a(n<ah.hb> response) {
                        if (response.b().size() > 0) {
                            emitter.onError(new Throwable(response.b().get(0).a()));
                        } else if (response.a().b() instanceof ah.u) {
                            emitter.onSuccess(ModelMapper.toCheckout((ah.u) response.a().b()));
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
