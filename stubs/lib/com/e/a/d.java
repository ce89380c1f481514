// Stand-in for com.shopify.buy3.CreditCardVaultCall (Shopify Buy SDK 3.x, obfuscated as com.e.a.d): posts the card to
// the shop's card vault and answers the vault token ("id").
package com.e.a;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class d {

    /** CreditCardVaultCall.Callback: a(String) = onResponse(token), a(IOException) = onFailure. */
    public interface a_2 {
        void a(String token);

        void a(IOException error);
    }

    private final OkHttpClient httpClient;
    private final c_2 card;
    private final String vaultUrl;

    d(OkHttpClient httpClient, c_2 card, String vaultUrl) {
        this.httpClient = httpClient;
        this.card = card;
        this.vaultUrl = vaultUrl;
    }

    /** enqueue(callback): answered on the HTTP thread. */
    public d a(final a_2 callback) {
        JsonObject creditCard = new JsonObject();
        creditCard.addProperty("number", card.cardNumber);
        creditCard.addProperty("first_name", card.firstName);
        creditCard.addProperty("last_name", card.lastName);
        creditCard.addProperty("month", card.month);
        creditCard.addProperty("year", card.year);
        creditCard.addProperty("verification_value", card.cvv);
        JsonObject body = new JsonObject();
        body.add("credit_card", creditCard);
        Request request = new Request.Builder().url(vaultUrl)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                callback.a(ex);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    callback.a(new JsonParser().parse(text).getAsJsonObject().get("id").getAsString());
                } catch (Exception ex) {
                    callback.a(ex instanceof IOException ? (IOException) ex : new IOException("Failed to parse vault response", ex));
                } finally {
                    response.close();
                }
            }
        });
        return this;
    }
}
