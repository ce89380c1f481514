package ecommerce.plobalapps.shopify.handlers.mutations;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;

import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import io.reactivex.SingleEmitter;

import java.util.List;

/**
 * The answer of a checkout mutation: the checkout that its payload selects, or the first error.
 */
public abstract class CheckoutPayloadCallback implements com.e.a.e.a_2<ah.et> {

    private final SingleEmitter<Checkout> emitter;

    protected CheckoutPayloadCallback(SingleEmitter<Checkout> emitter) {
        this.emitter = emitter;
    }

    /**
     * The mutation's payload in the answer.
     */
    protected abstract ah.ae payload(ah.et mutation);

    @Override
    public void a(n<ah.et> response) {
        if (response.b().size() > 0) {
            emitter.onError(new Throwable(response.b().get(0).a()));
            return;
        }
        ah.ae payload = payload(response.a());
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
}
