/*
 * Sends a mutation that carries the email and selects only the a().b() of each payload error. It
 * reports success or the first error through ResponseCallback, with the callback object passed
 * beside executor.getHandler().
 */
package ecommerce.plobalapps.shopify.buy3.products;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;

import java.util.List;

/**
 * Asks the shop to send the password reset email (customerRecover); answers the email, or the first error.
 */
public final class PasswordResetRequest {

    private final MainThreadHandler executor;
    private final com.e.a.g client;

    public PasswordResetRequest(MainThreadHandler executor, com.e.a.g client) {
        this.executor = executor;
        this.client = client;
    }

    public void sendResetEmail(final String email, final ResponseCallback<String> callback) {
        client.a(ah.a((ah.ev) root -> root.a(email, (ah.dk) payload -> payload.a(error -> error.a().b()))))
                .a(new com.e.a.e.a_2<ah.et>() {
                    @Override
                    public void a(n<ah.et> response) {
                        if (response.b().size() > 0) {
                            callback.onError(new Throwable(response.b().get(0).a()));
                            // Stops here so a failed response never also reaches the payload
                            // checks.
                            return;
                        }
                        List<ah.do_> errors = response.a().o().a();
                        if (errors != null && errors.size() > 0) {
                            callback.onError(new Throwable(errors.get(0).a()));
                        } else {
                            // The answer is the email that was passed in, since the payload
                            // selects nothing else. A null or empty errors list counts as success.
                            callback.onResponse(email);
                        }
                    }

                    @Override
                    public void a(j error) {
                        callback.onError(error);
                    }
                }, executor.getHandler());
    }
}
