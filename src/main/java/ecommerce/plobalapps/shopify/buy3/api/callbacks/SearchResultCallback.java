package ecommerce.plobalapps.shopify.buy3.api.callbacks;

/**
 * Receives a page of search results: the products, the cursor of the last one, whether more pages follow, and the
 * searched title; or the error.
 */
public interface SearchResultCallback<A, B, C, D> {

    /**
     * The arguments come in the same order as the type parameters A, B, C, D.
     */
    void onResponse(A products, B cursor, C hasNextPage, D title);

    void onError(Throwable error);
}
