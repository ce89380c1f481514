/*
 * Completes a checkout with an ah.cc payment input. The request carries the checkout id, the
 * payment input and the caller's checkout query, and the graph client runs it with
 * CollectionDetailCallback on the handler from MainThreadHandler. A Checkout is reported only when
 * a value read from the response equals the idempotency key stored on this loader. That key lives
 * in one field, so each pending callback compares against whichever key the latest call stored.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;
import com.e.a.t;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import java.util.List;

public final class CollectionDetailLoader {

	private final MainThreadHandler executor;
	private final com.e.a.g graphClient;
	private String idempotencyKey;

	public CollectionDetailLoader(MainThreadHandler executor, com.e.a.g graphClient) {
		this.executor = executor;
		this.graphClient = graphClient;
	}

	@SuppressWarnings("unchecked")
	public ApiCall completeCheckoutWithCreditCard(d checkoutId,String idempotencyKey,ah.cc paymentInput,ah.bl checkoutQuery,
									  ResponseCallback<Checkout> callback) {
		// Must be set before the request goes out, because the callback reads this field only when
		// the response arrives.
		this.idempotencyKey=idempotencyKey;
		final t call = graphClient.a(ah.a((ah.ev) root -> root.a(checkoutId, paymentInput,
				payload -> payload.a((ah.fx) payment -> payment.a())
						.a(checkoutQuery)
						.a((ah.hx) error -> error.a().b()))));
		call.a(new CollectionDetailCallback(callback), executor.getHandler());
		return CollectionDetailHandle.wrap(call);
	}

	private class CollectionDetailCallback implements com.e.a.e.a_2<ah.et> {
		private final ResponseCallback<Checkout> callback;

		public CollectionDetailCallback(ResponseCallback<Checkout> callback) {
			this.callback = callback;
		}

		@Override
		public void a(final n<ah.et> response) {
			// No top-level errors means the payload is inspected; otherwise the first entry of
			// response.b() supplies the error message.
			if(response.b().size()==0) {
				// Success needs the payload, its b() value, and that value's a() equal to the
				// stored key; a mismatch falls through to the payload's own error list.
				if (response.a().a() != null && response.a().a().b() != null && response.a().a().b().a().equals(idempotencyKey)) {
					Checkout checkout = ModelMapper.toCheckout(response.a().a().a());
					callback.onResponse(checkout);
				} else if (response.a().a() != null) {
					List<ah.hv> errors = response.a().a().c();
					if (errors != null && errors.size() > 0) {
						callback.onError(new Throwable(errors.get(0).a()));
					} else {
						// Payload present but its error list empty or null: onError gets null
						// rather than a throwable.
						callback.onError(null);
					}
				} else {
					callback.onError(null);
				}
			} else{
				List<com.e.b.a.c_2> errors = response.b();
				if (errors != null && errors.size() > 0) {
					callback.onError(new Throwable(errors.get(0).a()));
				} else {
					callback.onError(null);
				}
			}
		}

		@Override
		public void a(j error) {
			callback.onError(error);
		}
	}

}
