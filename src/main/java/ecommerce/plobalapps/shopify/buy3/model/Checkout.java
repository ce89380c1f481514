/*
 * Holds the app's copy of a checkout as plain public fields: totals, line items, shipping rates
 * and the shipping line, the shipping address, applied gift cards and the order it became. The
 * constructor turns its Boolean flags into false when they are null and stores every other
 * argument as given. The nested classes are likewise plain holders filled only through their
 * constructors.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import com.e.a.ah;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A Storefront checkout, as the app keeps it (built by ModelMapper.toCheckout).
 */
public class Checkout {

    public String id;
    public String webUrl;
    public String currencyCode;
    /**
     * False when the requiresShipping argument was null or false.
     */
    public boolean shippingChargeRequired;
    /**
     * Stored as given, not copied.
     */
    public List<LineItem> lineItems;
    /**
     * Holds the offered rates with a ready flag. shippingLine is a separate ShippingRate, not an
     * index into this list.
     */
    public ShippingRates availableShippingRates;
    public ShippingRate shippingLine;
    public BigDecimal totalTax;
    /**
     * Filled from the constructor's subtotalPrice argument.
     */
    public BigDecimal orderTotal;
    /**
     * Comes from its own argument. Neither total is computed from lineItems here.
     */
    public BigDecimal totalPrice;
    public boolean taxesIncluded;
    /**
     * Kept as a String, unlike the BigDecimal totals.
     */
    public String paymentDue;
    /**
     * An AppliedDiscount, which carries an order number and processing time rather than a discount
     * amount.
     */
    public AppliedDiscount order;
    public CheckoutShippingAddress shippingAddress;
    /**
     * Each entry is a CheckoutAttribute with its last characters, balance and amount used.
     */
    public List<CheckoutAttribute> appliedGiftCards;

    public Checkout(String id, String webUrl, String currencyCode, Boolean requiresShipping, List<LineItem> lineItems,
                    ShippingRates availableShippingRates, ShippingRate shippingLine, BigDecimal totalTax,
                    BigDecimal subtotalPrice, BigDecimal totalPrice, Boolean taxesIncluded, String paymentDue,
                    AppliedDiscount order, CheckoutShippingAddress shippingAddress, List<CheckoutAttribute> appliedGiftCards) {
        this.id = id;
        this.webUrl = webUrl;
        this.currencyCode = currencyCode;
        // Boolean.TRUE.equals treats null like false, where unboxing null would throw a
        // NullPointerException.
        this.shippingChargeRequired = Boolean.TRUE.equals(requiresShipping);
        this.lineItems = lineItems;
        this.availableShippingRates = availableShippingRates;
        this.shippingLine = shippingLine;
        this.totalTax = totalTax;
        this.orderTotal = subtotalPrice;
        this.totalPrice = totalPrice;
        this.taxesIncluded = Boolean.TRUE.equals(taxesIncluded);
        this.paymentDue = paymentDue;
        this.order = order;
        this.shippingAddress = shippingAddress;
        this.appliedGiftCards = appliedGiftCards;
    }

    /**
     * A cart line: variant id (global), title, quantity and unit price.
     */
    public static class LineItem implements Serializable {
        /**
         * A global variant id string. quantity is a primitive int and cannot be null, while price
         * can.
         */
        public String variantId;
        public String title;
        public int quantity;
        public BigDecimal price;

        public LineItem(String variantId, String title, int quantity, BigDecimal price) {
            this.variantId = variantId;
            this.title = title;
            this.quantity = quantity;
            this.price = price;
        }
    }

    /**
     * A shipping rate offered for the checkout.
     */
    public static class ShippingRate implements Serializable {
        public String handle;
        public BigDecimal price;
        public String title;

        public ShippingRate(String handle, BigDecimal price, String title) {
            this.handle = handle;
            this.price = price;
            this.title = title;
        }
    }

    /**
     * The shipping rates of the checkout, and whether they are ready.
     */
    public static class ShippingRates {
        /**
         * ready and rates are stored independently; nothing here ties an empty rates list to ready
         * being false.
         */
        public boolean ready;
        public List<ShippingRate> rates;

        public ShippingRates(boolean ready, List<ShippingRate> rates) {
            this.ready = ready;
            this.rates = rates;
        }
    }

    /**
     * A gift card applied to the checkout.
     */
    public static class CheckoutAttribute {
        public String id;
        public String lastCharacters;
        public BigDecimal balance;
        /**
         * amountUsed and balance are separate values; neither is derived from the other here.
         */
        public BigDecimal amountUsed;

        public CheckoutAttribute(String id, String lastCharacters, BigDecimal balance, BigDecimal amountUsed) {
            this.id = id;
            this.lastCharacters = lastCharacters;
            this.balance = balance;
            this.amountUsed = amountUsed;
        }
    }

    /**
     * The shipping address of the checkout.
     */
    public static class CheckoutShippingAddress {
        public String id;
        public String address1;
        public String address2;
        public String phone;
        public String company;
        public String firstName;
        public String lastName;
        public String zip;
        public String country;
        public String city;
        public String province;
        /**
         * countryCode is kept beside the country name, and both are stored as given.
         */
        public String countryCode;

        public CheckoutShippingAddress(String id, String address1, String address2, String phone, String company,
                                       String firstName, String lastName, String zip, String country, String city,
                                       String province, String countryCode) {
            this.id = id;
            this.address1 = address1;
            this.address2 = address2;
            this.phone = phone;
            this.company = company;
            this.firstName = firstName;
            this.lastName = lastName;
            this.zip = zip;
            this.country = country;
            this.city = city;
            this.province = province;
            this.countryCode = countryCode;
        }

        /**
         * Returns address1 only. address2 has no getter and must be read from its field.
         */
        public String getAddress() {
            return address1;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPhone() {
            return phone;
        }

        public String getProvince() {
            return province;
        }

        public String getZip() {
            return zip;
        }
    }

    /**
     * The order the checkout was completed into: its number and when it was processed.
     */
    public static class AppliedDiscount {
        public Integer number;
        /**
         * Uses the DateTime type nested in ah, not the java.util.Date that Customer uses.
         */
        public ah.DateTime processedAt;

        public AppliedDiscount(Integer number, ah.DateTime processedAt) {
            this.number = number;
            this.processedAt = processedAt;
        }
    }
}
