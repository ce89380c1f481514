package ecommerce.plobalapps.shopify.handlers.queries;

import com.e.a.ah;
import com.e.a.g;
import com.e.a.j;
import com.e.a.n;

import ecommerce.plobalapps.shopify.buy3.model.Shop;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import io.reactivex.Single;

/**
 * Reads the shop's name and payment settings (accepted card brands, card vault URL, country).
 */
public class ShopQuery {

    private final g graphClient;

    public ShopQuery(g graphClient) {
        this.graphClient = graphClient;
    }

    public Single<Shop> execute() {
        return Single.create(emitter -> graphClient.a(ah.a((ah.hd) root -> root.a(shop -> shop.a()
                .a(settings -> settings.a().b().c()))))
                .a(new com.e.a.e.a_2<ah.hb>() {
                    @Override
                    public void a(n<ah.hb> response) {
                        if (response.b().size() > 0) {
                            emitter.onError(new Throwable(response.b().get(0).a()));
                        } else if (response.a().d() != null) {
                            emitter.onSuccess(ModelMapper.toShopDetails(response.a().d()));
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
