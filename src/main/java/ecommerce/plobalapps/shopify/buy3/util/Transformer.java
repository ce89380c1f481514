/*
 * Single-method function turning one input into one result, used by Preconditions.map.
 */
package ecommerce.plobalapps.shopify.buy3.util;

public interface Transformer<T, R> {
    R transform(T input);
}
