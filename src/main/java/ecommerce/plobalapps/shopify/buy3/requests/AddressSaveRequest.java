/*
 * Saves one customer address. An empty or null id picks the create mutation; any other id picks
 * the update mutation, with the id wrapped in com.e.b.a.d. Both payloads select the address
 * through fields and the a().b() of each error. The create flag chosen up front also decides which
 * payload of the answer is read.
 */
package ecommerce.plobalapps.shopify.buy3.requests;

import android.text.TextUtils;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;

import java.util.List;

/**
 * Saves an address of the signed-in customer: creates it when it has no id yet, else updates it. Answers the saved
 * address, or the first error.
 */
public final class AddressSaveRequest {

    private final MainThreadHandler executor;
    private final com.e.a.g client;

    public AddressSaveRequest(MainThreadHandler executor, com.e.a.g client) {
        this.executor = executor;
        this.client = client;
    }

    public void saveAddress(String accessToken, String addressId, ah.ep address, final ResponseCallback<ah.ei> callback) {
        // TextUtils.isEmpty is true for both null and "", so either one creates a new address,
        // while "42" would update.
        final boolean create = TextUtils.isEmpty(addressId);
        ah.eu mutation = ah.a((ah.ev) root -> {
            if (create) {
                root.a(accessToken, address, (ah.ct) payload -> payload.a((ah.er) AddressSaveRequest::fields)
                        .a((ah.dq) error -> error.a().b()));
            } else {
                root.a(accessToken, new com.e.b.a.d(addressId), address, payload -> payload
                        .a((ah.er) AddressSaveRequest::fields).a((ah.dq) error -> error.a().b()));
            }
        });
        client.a(mutation).a(new com.e.a.e.a_2<ah.et>() {
            @Override
            public void a(n<ah.et> response) {
                if (response.b().size() > 0) {
                    callback.onError(new Throwable(response.b().get(0).a()));
                    return;
                }
                // Reads k() after a create and m() after an update. With addressId null, this is
                // k().
                ah.cr payload = create ? response.a().k() : response.a().m();
                if (payload.a() != null) {
                    callback.onResponse(payload.a());
                } else {
                    List<ah.do_> errors = payload.b();
                    // A null payload result with no error entries fails with an empty message.
                    callback.onError(new Throwable(errors != null && errors.size() > 0 ? errors.get(0).a() : ""));
                }
            }

            @Override
            public void a(j error) {
                callback.onError(error);
            }
        }, executor.getHandler());
    }

    /**
     * Makes the same eleven calls as ShopFields.address.
     */
    private static void fields(ah.eq address) {
        address.a().b().c().d().e().f().g().h().i().j().k();
    }
}
