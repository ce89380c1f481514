// Stand-in for com.shopify.buy3.CardClient (Shopify Buy SDK 3.x, obfuscated as com.e.a.a_2): vaults credit cards.
package com.e.a;

import okhttp3.OkHttpClient;

public final class a_2 {
    private final OkHttpClient httpClient = new OkHttpClient();

    /** vault(card, vaultServerUrl) */
    public d a(c_2 card, String vaultServerUrl) {
        return new d(httpClient, card, vaultServerUrl);
    }
}
