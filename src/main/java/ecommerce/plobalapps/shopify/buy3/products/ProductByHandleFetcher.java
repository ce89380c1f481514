package ecommerce.plobalapps.shopify.buy3.products;

import com.e.a.ah;
import com.e.a.j;
import com.e.a.n;
import com.e.a.t;

import ecommerce.plobalapps.shopify.buy3.api.callbacks.ApiCall;
import ecommerce.plobalapps.shopify.buy3.api.callbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.model.Customer;
import ecommerce.plobalapps.shopify.buy3.util.MainThreadHandler;
import ecommerce.plobalapps.shopify.buy3.util.ModelMapper;

import java.util.List;

/**
 * Builds the renewAccessToken request and reports its outcome through a ResponseCallback, with the
 * result mapped by ModelMapper.
 */
public final class ProductByHandleFetcher {
  private final MainThreadHandler mainThread;
  private final com.e.a.g client;

  /**
   * @param mainThread handler on which the callback is delivered.
   * @param client client that performs the request.
   */
  public ProductByHandleFetcher(MainThreadHandler mainThread, com.e.a.g client) {
    this.mainThread = mainThread;
    this.client = client;
  }

  /**
   * Sends the request; the callback gets the mapped result or the first error.
   *
   * @param customerAccessToken argument of the request.
   * @param callback to be executed on return of the result or any errors.
   */
  public ApiCall renewAccessToken(
      final String customerAccessToken,
      final ResponseCallback<Customer.CustomerAccessToken> callback) {
    t apolloCall = client.a(ah.a((ah.ev) root -> root.a(customerAccessToken,
        (ah.cq) payload -> payload.a((ah.cn) token -> token.a().b())
            .a((ah.hx) error -> error.a().b()))));
    // The response callback is registered together with the main-thread handler.
    apolloCall.a(new ProductByHandleResponseCallback(callback), mainThread.getHandler());
    return SearchCallWrapper.wrap(apolloCall);
  }

  /**
   * Calls the callback once per response. A non-empty error list wins over the payload; otherwise
   * the payload value, or else its first user error, is reported.
   */
  private class ProductByHandleResponseCallback implements com.e.a.e.a_2<ah.et> {
    private final ResponseCallback<Customer.CustomerAccessToken> callback;

    /**
     * @param callback to be executed on return of the result or any errors.
     */
    public ProductByHandleResponseCallback(ResponseCallback<Customer.CustomerAccessToken> callback) {
      this.callback = callback;
    }

    @Override
    public void a(n<ah.et> response) {

      try
      {
        // The payload is read only when the error list is empty.
        if(response.b().size()== 0)
        {
          if(response.a().j().a()!=null)
          {
            callback.onResponse(ModelMapper.toCustomerAccessToken(response.a().j().a()));
          }
          else
          {     List<ah.hv> userErrors = response.a().j().b();
                // Only the first user error's message is forwarded; a null or empty list gives
                // onError(null).
                if(userErrors!=null&&userErrors.size()>0)
                callback.onError(new Throwable(userErrors.get(0).a()));
                else
                callback.onError(null);
          }

        }
        else
        { List<com.e.b.a.c_2> graphQLErrors = response.b();

          if(graphQLErrors!=null&&graphQLErrors.size()>0)
                callback.onError(new Throwable(graphQLErrors.get(0).a()));
              else
                callback.onError(null);
        }
      }
      catch (Exception e){
        // Any exception while reading or mapping the response is reported as onError(null) instead
        // of being thrown out of this method.
        callback.onError(null);
      }
    }

    @Override
    public void a(j exception) {
      // This overload forwards its exception unchanged.
      callback.onError(exception);
    }
  }
}
