/*
 * Holds a signed-in customer as plain public fields, with nested holders for the access token, the
 * saved addresses, and past orders with their lines. Every constructor only stores its arguments;
 * nothing is checked, copied or derived, so lists and the token are null exactly when the caller
 * passes null.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import privaza.android.baselib.model.AddressModel;

/**
 * A signed-in customer: id, access token, name, email, addresses and orders.
 */
public class Customer {

    public String id;
    public CustomerAccessToken accessToken;
    public String firstName;
    public String lastName;
    public String email;
    /**
     * A separate AddressModel that is not looked up in addresses.
     */
    public AddressModel defaultAddress;
    /**
     * Saved addresses are wrapped in CustomerAddresses, so reaching them takes
     * addresses.addressList, and addresses may itself be null.
     */
    public CustomerAddresses addresses;
    public List<CustomerOrder> orders;

    public Customer(String id, CustomerAccessToken accessToken, String firstName, String lastName, String email,
                    AddressModel defaultAddress, CustomerAddresses addresses, List<CustomerOrder> orders) {
        this.id = id;
        this.accessToken = accessToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.defaultAddress = defaultAddress;
        this.addresses = addresses;
        this.orders = orders;
    }

    /**
     * The customer's Storefront access token and when it expires.
     */
    public static class CustomerAccessToken {
        /**
         * CustomerQuery and CustomerOrderFetcher read this string when they build their query.
         */
        public String accessToken;
        /**
         * The expiry time; nothing here compares it with the current time.
         */
        public Date expiresAt;

        public CustomerAccessToken(String accessToken, Date expiresAt) {
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * The customer's saved addresses.
     */
    public static class CustomerAddresses {
        public List<AddressModel> addressList;

        public CustomerAddresses(List<AddressModel> addressList) {
            this.addressList = addressList;
        }
    }

    /**
     * A past order of the customer.
     */
    public static class CustomerOrder implements Serializable {
        /**
         * An Integer, so it may be null, unlike the int quantity of each line.
         */
        public Integer orderNumber;
        public String email;
        public Date processedAt;
        public String customerUrl;
        /**
         * Not summed from lineItems here.
         */
        public BigDecimal totalPrice;
        public List<CustomerOrderLineItem> lineItems;

        public CustomerOrder(Integer orderNumber, String email, Date processedAt, String customerUrl,
                             BigDecimal totalPrice, List<CustomerOrderLineItem> lineItems) {
            this.orderNumber = orderNumber;
            this.email = email;
            this.processedAt = processedAt;
            this.customerUrl = customerUrl;
            this.totalPrice = totalPrice;
            this.lineItems = lineItems;
        }

        /**
         * A line of an order: variant id, title, quantity, price and the variant's title.
         */
        public static class CustomerOrderLineItem implements Serializable {
            public String variantId;
            public String title;
            public int quantity;
            public BigDecimal price;
            /**
             * Filled from the constructor's last argument, separately from title.
             */
            public String productTitle;

            public CustomerOrderLineItem(String variantId, String title, int quantity, BigDecimal price, String productTitle) {
                this.variantId = variantId;
                this.title = title;
                this.quantity = quantity;
                this.price = price;
                this.productTitle = productTitle;
            }
        }
    }
}
