package ecommerce.plobalapps.shopify.buy3.products;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;
import com.e.a.t;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;

import java.util.List;

/**
 * Builds the createAccessToken request and hands the payload value to the callback as is, without
 * any model mapping.
 */
public final class ProductFetcher {
  private final MainThreadHandler mainThread;
  private final com.e.a.g client;

  /**
   * @param mainThread handler on which the callback is delivered.
   * @param client client that performs the request.
   */
  public ProductFetcher(MainThreadHandler mainThread, com.e.a.g client) {
    this.mainThread = mainThread;
    this.client = client;
  }

  /**
   * Sends the request; the callback gets the result or the first error.
   *
   * @param credentials argument of the request.
   * @param callback to be executed on return of the result or any errors.
   */
  public ApiCall createAccessToken(
      final ah.ch credentials,
      final ResponseCallback<ah.cg> callback) {
    t apolloCall = client.a(ah.a((ah.ev) root -> root.a(credentials,
        payload -> payload.a((ah.cn) token -> token.a().b())
            .a((ah.dq) error -> error.a().b()))));
    apolloCall.a(new ProductResponseCallback(callback), mainThread.getHandler());
    return ProductCallWrapper.wrap(apolloCall);
  }

  /**
   * Unlike the by-handle callback, this one has no try/catch, so an exception while reading the
   * response leaves this method.
   */
  private class ProductResponseCallback implements com.e.a.e.a_2<ah.et> {
    private final ResponseCallback<ah.cg> callback;

    /**
     * @param callback to be executed on return of the result or any errors.
     */
    public ProductResponseCallback(ResponseCallback<ah.cg> callback) {
      this.callback = callback;
    }

    @Override
    public void a(n<ah.et> response) {

      // A non-empty error list takes precedence over any payload value.
      if(response.b().size()== 0)
      {
        if(response.a().i().a()!=null)
        {
          callback.onResponse(response.a().i().a());
        }
        else
        {
          List<ah.do_> userErrors = response.a().i().b();
          // Only the first user error's message is forwarded; a null or empty list gives
          // onError(null).
          if(userErrors!=null&&userErrors.size()>0)
            callback.onError(new Throwable(userErrors.get(0).a()));
          else
            callback.onError(null);
        }

      }
      else
      {
        List<com.e.b.a.c_2> graphQLErrors = response.b();
        if(graphQLErrors!=null&&graphQLErrors.size()>0)
          callback.onError(new Throwable(graphQLErrors.get(0).a()));
        else
          callback.onError(null);
      }
    }

    @Override
    public void a(j exception) {
      callback.onError(exception);
    }
  }
}
