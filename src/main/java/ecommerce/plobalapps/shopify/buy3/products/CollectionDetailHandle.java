/*
 * Holds the pending request of type t that CollectionDetailLoader starts, exposing it as an
 * ApiCall; instances come only through wrap.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import com.e.a.t;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;

final class CollectionDetailHandle implements ApiCall {
    private final t call;

    private CollectionDetailHandle(t call) {
        this.call = call;
    }

    static ApiCall wrap(t call) {
        return new CollectionDetailHandle(call);
    }
}
