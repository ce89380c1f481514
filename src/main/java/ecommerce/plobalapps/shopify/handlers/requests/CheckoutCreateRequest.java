package ecommerce.plobalapps.shopify.handlers.requests;

import android.text.TextUtils;

import com.e.a.ah;
import com.e.a.g;
import com.e.b.a.d;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Checkout;
import ecommerce.plobalapps.shopify.buy3.queries.CheckoutUpdateInput;
import ecommerce.plobalapps.shopify.buy3.requests.CheckoutLoader;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.handlers.mutations.CheckoutPayloadCallback;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.IntegrationsModel;

/**
 * Creates the Shopify checkout (checkoutCreate) from the cart lines, the shipping address and the cart's note
 * attributes (integrations). The buyer is an email address, or the access token of the signed-in customer, who is
 * then associated with the new checkout. Answers the checkout, or the first error.
 */
public class CheckoutCreateRequest {

    private final g graphClient;

    public CheckoutCreateRequest(g graphClient) {
        this.graphClient = graphClient;
    }

    public Single<Checkout> create(List<Checkout.LineItem> lineItems, ah.ep shippingAddress, String buyer,
                                   ArrayList<IntegrationsModel> integrations) {
        return createCheckout(lineItems, shippingAddress, buyer, integrations);
    }

    public Single<Checkout> createCheckout(List<Checkout.LineItem> lineItems, ah.ep shippingAddress, String buyer,
                                           ArrayList<IntegrationsModel> integrations) {
        List<ah.be> lines = new ArrayList<>();
        if (lineItems != null) {
            for (Checkout.LineItem item : lineItems) {
                lines.add(new ah.be(item.quantity, new d(item.variantId)));
            }
        }
        List<ah.e> attributes = new ArrayList<>();
        if (integrations != null) {
            for (IntegrationsModel integration : integrations) {
                if (integration != null && !TextUtils.isEmpty(integration.getValue())) {
                    String key = TextUtils.isEmpty(integration.getLabel()) ? integration.getType() : integration.getLabel();
                    attributes.add(new ah.e(key, integration.getValue()));
                }
            }
        }
        final boolean isEmail = buyer != null && buyer.contains("@");
        ah.ad input = new ah.ad().a(lines).a(shippingAddress).b(attributes).a(isEmail ? buyer : null);

        Single<Checkout> created = Single.create(emitter -> graphClient.a(ah.a((ah.ev) root -> root.a(input,
                (ah.ag) payload -> payload.a(new CheckoutUpdateInput()).a((ah.hx) error -> error.a().b()))))
                .a(new CheckoutPayloadCallback(emitter) {
                    @Override
                    protected ah.ae payload(ah.et mutation) {
                        return mutation.c();
                    }
                }, null));
        if (isEmail || TextUtils.isEmpty(buyer)) {
            return created;
        }
        return created.flatMap(checkout -> Single.<Checkout>create(emitter -> new CheckoutLoader(MainThreadHandler.create(), graphClient)
                .associateCustomer(new d(checkout.id), buyer, new ResponseCallback<Checkout>() {
                    @Override
                    public void onResponse(Checkout associated) {
                        emitter.onSuccess(associated);
                    }

                    @Override
                    public void onError(Throwable error) {
                        emitter.onError(error != null ? error : new Throwable(""));
                    }
                })));
    }
}
