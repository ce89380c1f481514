// Stand-in for com.shopify.buy3.pay.CardNetworkType (Shopify Buy SDK pay support, obfuscated as com.e.a.b.a_2): the
// card networks, found by the Storefront CardBrand name.
package com.e.a.b;

public enum a_2 {
    VISA("VISA"), MASTERCARD("MASTERCARD"), AMEX("AMERICAN_EXPRESS"), DISCOVER("DISCOVER"), JCB("JCB");

    private final String brand;

    a_2(String brand) {
        this.brand = brand;
    }

    /** findByName(name): null for a brand that is no card network here. */
    public static a_2 a(String name) {
        for (a_2 type : values()) {
            if (type.brand.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
