package ecommerce.plobalapps.shopify.buy3.api.callbacks;

/**
 * Receives the result of a request, or its error.
 */
public interface ResponseCallback<T> {

    void onResponse(T response);

    /**
     * The message can be empty when a response has neither data nor a message.
     */
    void onError(Throwable error);
}
