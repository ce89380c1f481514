package ecommerce.plobalapps.shopify.handlers.graphql;

import com.e.a.ah;
import com.e.a.g;
import com.e.a.j;
import com.e.a.n;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import io.reactivex.Single;

/**
 * Reads the shipping rates the shop offers for the checkout (its availableShippingRates).
 */
public class ShippingRatesQuery {

    private final g graphClient;

    public ShippingRatesQuery(g graphClient) {
        this.graphClient = graphClient;
    }

    public Single<Checkout.ShippingRates> execute(String checkoutId) {
        return Single.create(emitter -> graphClient.a(ah.a((ah.hd) root -> root.a(new d(checkoutId),
                (ah.ey) node -> node.a((ah.bl) checkout -> checkout.a((ah.o) rates -> rates.a()
                        .a(rate -> rate.a().b().c()))))))
                .a(new com.e.a.e.a_2<ah.hb>() {
                    @Override
                    public void a(n<ah.hb> response) {
                        if (response.b().size() > 0) {
                            emitter.onError(new Throwable(response.b().get(0).a()));
                        } else if (response.a().b() instanceof ah.u) {
                            emitter.onSuccess(ModelMapper.toShippingRates(((ah.u) response.a().b()).b()));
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
