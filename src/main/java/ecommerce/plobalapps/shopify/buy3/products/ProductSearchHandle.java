/*
 * Holds the u call started by ProductSearchLoader2 as an ApiCall; wrap is the only way to create
 * one.
 */
package ecommerce.plobalapps.shopify.buy3.products;

import com.e.a.u;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;

final class ProductSearchHandle implements ApiCall {
    private final u call;

    private ProductSearchHandle(u call) {
        this.call = call;
    }

    static ApiCall wrap(u call) {
        return new ProductSearchHandle(call);
    }
}
