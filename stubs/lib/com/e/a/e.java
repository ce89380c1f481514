// Stand-in for com.shopify.buy3.GraphCall (Shopify Buy SDK 3.x, obfuscated as com.e.a.e): posts the operation text to
// the shop's Storefront API and hands the response, or the error, to the callback.
package com.e.a;

import android.os.Handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class e<T> {

    /** GraphCall.Callback: a(n) = onResponse, a(j) = onFailure. */
    public interface a_2<T> {
        void a(n<T> response);

        void a(j error);
    }

    private static final MediaType GRAPHQL = MediaType.parse("application/graphql; charset=utf-8");

    private final g client;
    private final String query;

    e(g client, String query) {
        this.client = client;
        this.query = query;
    }

    abstract T data(JsonObject data);

    /** enqueue(callback, handler): the result is delivered on the handler, or on the HTTP thread when it is null. */
    public e<T> a(final a_2<T> callback, final Handler handler) {
        Request request = new Request.Builder()
                .url("https://" + client.shopDomain + "/api/graphql")
                .header("X-Shopify-Storefront-Access-Token", client.accessToken)
                .post(RequestBody.create(GRAPHQL, query))
                .build();
        client.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                deliver(handler, () -> callback.a(new j("Failed to execute GraphQL http request", ex)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final n<T> result;
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    result = parse(body);
                } catch (Exception ex) {
                    deliver(handler, () -> callback.a(new j(ex instanceof IOException ? ex.getMessage()
                            : "Failed to parse GraphQL http response", ex)));
                    return;
                } finally {
                    response.close();
                }
                deliver(handler, () -> callback.a(result));
            }
        });
        return this;
    }

    private n<T> parse(String body) {
        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
        List<com.e.b.a.c_2> errors = new ArrayList<>();
        JsonElement errorList = json.get("errors");
        if (errorList != null && errorList.isJsonArray()) {
            for (JsonElement error : errorList.getAsJsonArray()) {
                errors.add(new com.e.b.a.c_2(error.getAsJsonObject().get("message").getAsString()));
            }
        }
        JsonElement data = json.get("data");
        return new n<>(data == null || data.isJsonNull() ? null : data(data.getAsJsonObject()), errors);
    }

    private static void deliver(Handler handler, Runnable result) {
        if (handler != null) {
            handler.post(result);
        } else {
            result.run();
        }
    }
}
