// Stand-in for com.shopify.buy3.GraphError (Shopify Buy SDK 3.x, obfuscated as com.e.a.j): a GraphQL call that failed
// (network failure, HTTP error status or an unreadable response).
package com.e.a;

public class j extends Exception {
    public j(String message, Throwable cause) {
        super(message, cause);
    }
}
