package ecommerce.plobalapps.shopify.buy3.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds a {@link Handler} bound to the main looper.
 */
public final class MainThreadHandler {
  private final Handler handler;

  /**
   * @return a {@link MainThreadHandler} for the main looper.
   */
  public static MainThreadHandler create() {
    // This is the only way to get an instance, so getHandler always returns a handler on the main
    // looper.
    return new MainThreadHandler(new Handler(Looper.getMainLooper()));
  }

  private MainThreadHandler(Handler handler) {
    this.handler = handler;
  }

  public Handler getHandler() {
    return handler;
  }
}
