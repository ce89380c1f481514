// Stand-in for com.shopify.buy3.CreditCard (Shopify Buy SDK 3.x, obfuscated as com.e.a.c_2): the card to vault. The app
// fills it with Gson from the JSON of its com.payment.card.CreditCardRequest, so the fields carry those names.
package com.e.a;

public final class c_2 {
    String firstName;
    String lastName;
    String cardNumber;
    String month;
    String year;
    String cvv;
}
