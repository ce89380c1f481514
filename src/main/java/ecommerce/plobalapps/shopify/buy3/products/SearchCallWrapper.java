package ecommerce.plobalapps.shopify.buy3.products;

import com.e.a.t;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;

/**
 * Exposes a pending call as an ApiCall; renewAccessToken in ProductByHandleFetcher returns
 * instances of it.
 */
final class SearchCallWrapper implements ApiCall {
  private final t call;


  private SearchCallWrapper(t call) {
    this.call = call;
  }

  /**
   * Wraps a pending call as an {@link ApiCall}.
   */
  static ApiCall wrap(t call) {
    return new SearchCallWrapper(call);
  }
}
