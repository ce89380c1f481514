// Stand-in for com.shopify.buy3.GraphResponse (Shopify Buy SDK 3.x, obfuscated as com.e.a.n): the data and the GraphQL
// errors of a response.
package com.e.a;

import java.util.List;

public final class n<T> {
    private final T data;
    private final List<com.e.b.a.c_2> errors;

    n(T data, List<com.e.b.a.c_2> errors) {
        this.data = data;
        this.errors = errors;
    }

    /** data() */
    public T a() {
        return data;
    }

    /** errors(): never null */
    public List<com.e.b.a.c_2> b() {
        return errors;
    }
}
