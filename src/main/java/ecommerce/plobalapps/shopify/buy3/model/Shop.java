/*
 * Holds the shop's name, country code, card vault URL and accepted card brands, all stored as
 * given by the constructor. The brand set is neither copied nor checked.
 */
package ecommerce.plobalapps.shopify.buy3.model;

import java.util.Set;

/**
 * The shop's name and payment settings.
 */
public class Shop {

    public String name;
    public Set<com.e.a.b.a_2> acceptedCardBrands;
    public String countryCode;
    public String cardVaultUrl;

    public Shop(String name, Set<com.e.a.b.a_2> acceptedCardBrands, String countryCode, String cardVaultUrl) {
        this.name = name;
        this.acceptedCardBrands = acceptedCardBrands;
        this.countryCode = countryCode;
        this.cardVaultUrl = cardVaultUrl;
    }
}
