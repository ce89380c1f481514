/*
 * Wraps a single checkout id string, set once through the constructor.
 */
package ecommerce.plobalapps.shopify.handlers;

public class CheckoutIdHolder {
    private String checkoutId = null;
    public CheckoutIdHolder(String id){
        checkoutId = id;
    }
}
