package ecommerce.plobalapps.shopify.buy3.util;

/**
 * A two-argument function, similar to {@link java.util.function.Function}.
 */

public interface TwoArgFunction<T, U, R> {

  /**
   * Applies a mapping operation.
   *
   * @param t the first of two inputs for the function.
   * @param u the second of two inputs for the function.
   * @return a result.
   */
  R apply(T t, U u);
}
