package ecommerce.plobalapps.shopify.buy3.api.callbacks;

/**
 * Handle of a request started by a loader.
 */
public interface ApiCall {
}
