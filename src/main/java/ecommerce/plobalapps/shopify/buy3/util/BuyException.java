/*
 * Unchecked exception for the buy3 layer, carrying an optional message.
 */
package ecommerce.plobalapps.shopify.buy3.util;

public class BuyException extends RuntimeException {

    public BuyException() {
        super();
    }

    public BuyException(String message) {
        super(message);
    }
}
