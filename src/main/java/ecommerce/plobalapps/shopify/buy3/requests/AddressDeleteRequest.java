/*
 * Deletes one customer address with a mutation built from the address id wrapped in com.e.b.a.d,
 * the access token, and a payload selecting the a().b() of each error. Results arrive at the
 * callback object passed with executor.getHandler(), and each outcome goes to one ResponseCallback
 * method.
 */
package ecommerce.plobalapps.shopify.buy3.requests;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;

import java.util.List;

/**
 * Deletes an address of the signed-in customer; answers the deleted address id, or the first error.
 */
public final class AddressDeleteRequest {

    private final MainThreadHandler executor;
    private final com.e.a.g client;

    public AddressDeleteRequest(MainThreadHandler executor, com.e.a.g client) {
        this.executor = executor;
        this.client = client;
    }

    public void deleteAddress(String accessToken, String addressId, final ResponseCallback<String> callback) {
        client.a(ah.a((ah.ev) root -> root.a(new com.e.b.a.d(addressId), accessToken, (ah.cw) payload -> payload
                .a().a(error -> error.a().b()))))
                .a(new com.e.a.e.a_2<ah.et>() {
                    @Override
                    public void a(n<ah.et> response) {
                        if (response.b().size() > 0) {
                            callback.onError(new Throwable(response.b().get(0).a()));
                            // Returning here keeps a failed response from also reaching
                            // response.a().l().
                            return;
                        }
                        List<ah.do_> errors = response.a().l().a();
                        if (errors != null && errors.size() > 0) {
                            callback.onError(new Throwable(errors.get(0).a()));
                        } else {
                            // On success the answer is response.a().l().b(), not the addressId
                            // argument. A null or empty errors list counts as success.
                            callback.onResponse(response.a().l().b());
                        }
                    }

                    @Override
                    public void a(j error) {
                        callback.onError(error);
                    }
                }, executor.getHandler());
    }
}
