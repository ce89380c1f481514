package ecommerce.plobalapps.shopify.buy3.model;

/**
 * A discount code on the checkout: the amount it takes off, whether it is applied, and the code.
 */
public class Discount {

    /**
     * The amount is text, unlike the BigDecimal amounts in Checkout; parse it before doing
     * arithmetic.
     */
    public String amount;
    public boolean applied;
    public String code;

    public Discount(String amount, boolean applied, String code) {
        this.amount = amount;
        this.applied = applied;
        this.code = code;
    }
}
