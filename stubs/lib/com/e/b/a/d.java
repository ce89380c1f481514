// Stand-in for com.shopify.graphql.support.ID (Shopify Buy SDK 3.x, obfuscated as com.e.b.a.d): a GraphQL ID value.
package com.e.b.a;

public class d {
    private final String id;

    public d(String id) {
        if (id == null) throw new IllegalArgumentException("id cannot be null");
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d && id.equals(((d) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
