// Stand-in for com.shopify.buy3.QueryGraphCall (Shopify Buy SDK 3.x, obfuscated as com.e.a.u): a query call.
package com.e.a;

import com.google.gson.JsonObject;

public final class u extends e<ah.hb> {
    u(g client, String query) {
        super(client, query);
    }

    @Override
    ah.hb data(JsonObject data) {
        return new ah.hb(data);
    }
}
