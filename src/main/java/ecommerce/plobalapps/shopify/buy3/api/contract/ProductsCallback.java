package ecommerce.plobalapps.shopify.buy3.api.contract;

/**
 * Receives a page of products: the products, the cursor of the last one and whether more pages follow; or the error.
 */
public interface ProductsCallback<A, B, C> {

    /**
     * The arguments come in the same order as the type parameters A, B, C.
     */
    void onResponse(A products, B cursor, C hasNextPage);

    void onError(Throwable error);
}
