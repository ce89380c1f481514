// Stand-in for com.shopify.buy3.GraphClient (Shopify Buy SDK 3.x, obfuscated as com.e.a.g): the Storefront API client of
// one shop (domain and Storefront access token), which makes the query and mutation calls.
package com.e.a;

import android.content.Context;

import java.io.File;

import okhttp3.OkHttpClient;

public final class g {

    final String shopDomain;
    final String accessToken;
    final OkHttpClient httpClient;

    private g(a builder) {
        this.shopDomain = builder.shopDomain;
        this.accessToken = builder.accessToken;
        this.httpClient = builder.httpClient != null ? builder.httpClient : new OkHttpClient();
    }

    /** builder(context) */
    public static a a(Context context) {
        return new a();
    }

    /** queryGraph(query) */
    public u a(ah.hc query) {
        return new u(this, query.toString());
    }

    /** mutateGraph(mutation) */
    public t a(ah.eu mutation) {
        return new t(this, mutation.toString());
    }

    /** GraphClient.Builder */
    public static final class a {
        private String shopDomain;
        private String accessToken;
        private OkHttpClient httpClient;

        /** shopDomain(domain) */
        public a a(String shopDomain) {
            this.shopDomain = shopDomain;
            return this;
        }

        /** accessToken(token) */
        public a b(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /** httpClient(client) */
        public a a(OkHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        /** httpCache(folder, maxSize): calls use the default policy, network only, which never reads the cache. */
        public a a(File folder, long maxSize) {
            return this;
        }

        /** build() */
        public g a() {
            if (shopDomain == null || accessToken == null) {
                throw new IllegalStateException("shopDomain and accessToken must be set");
            }
            return new g(this);
        }
    }
}
