// Stand-in for com.shopify.graphql.support.Error (Shopify Buy SDK 3.x, obfuscated as com.e.b.a.c_2): one entry of a
// GraphQL response's "errors" list.
package com.e.b.a;

public class c_2 {
    private final String message;

    public c_2(String message) {
        this.message = message;
    }

    /** message() */
    public String a() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
