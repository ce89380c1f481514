// Stand-in for com.shopify.buy3.MutationGraphCall (Shopify Buy SDK 3.x, obfuscated as com.e.a.t): a mutation call.
package com.e.a;

import com.google.gson.JsonObject;

public final class t extends e<ah.et> {
    t(g client, String query) {
        super(client, query);
    }

    @Override
    ah.et data(JsonObject data) {
        return new ah.et(data);
    }
}
