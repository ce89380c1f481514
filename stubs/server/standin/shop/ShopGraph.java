/*
 * Stand-in for the Shopify Storefront GraphQL API (as used through Buy SDK 3.x): executes the posted query with
 * graphql-java against stubs/shop-schema.graphqls. Catalog answers come from ShopData; customers, access tokens,
 * addresses, checkouts, payments and orders live in memory and every answer is computed from them and the request.
 */
package standin.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import graphql.ExecutionInput;
import graphql.GraphQL;
import graphql.GraphqlErrorBuilder;
import graphql.execution.DataFetcherExceptionHandlerResult;
import graphql.language.FloatValue;
import graphql.language.IntValue;
import graphql.language.StringValue;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLScalarType;
import graphql.schema.idl.FieldWiringEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import graphql.schema.idl.TypeRuntimeWiring;
import graphql.schema.idl.WiringFactory;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

@SuppressWarnings("unchecked")
class ShopGraph {
    /**
     * A code outside these seven gives a null countryCodeV2 in addressMap, whereas Shopify's
     * CountryCode enum covers every country.
     */
    private static final List<String> COUNTRY_ENUM = Arrays.asList("US", "CA", "GB", "IN", "AU", "DE", "FR");
    private static final Gson REST = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .registerTypeAdapter(BigDecimal.class, (JsonSerializer<BigDecimal>) (m, type, ctx) -> new JsonPrimitive(m.toPlainString())).create();
    private static final DataFetcher<Object> DEFAULT = env -> {
        Object v = env.getSource() instanceof Map ? ((Map<String, Object>) env.getSource()).get(env.getField().getName()) : null;
        return v instanceof DataFetcher ? ((DataFetcher<Object>) v).get(env) : v;
    };

    private final ShopData data;
    private final ShopServer server;
    private final GraphQL graphql;
    private final Map<String, Object> root = new HashMap<>();
    private final Map<String, Cust> customers = new LinkedHashMap<>();
    private final Map<String, Cust> tokens = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final Map<String, Co> checkouts = new LinkedHashMap<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private long nextId = 9400001;
    volatile long tokenLifetime;
    private int nextOrderNumber = 1001;

    static class Cust {
        long id;
        String email, password, firstName, lastName, phone, createdAt, updatedAt;
        boolean acceptsMarketing;
        Long defaultAddress;
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final List<Map<String, Object>> orders = new ArrayList<>();
    }

    static class Co {
        String token, key, email, note, createdAt, updatedAt, completedAt, shippingHandle, discountCode;
        List<Map<String, Object>> lines = new ArrayList<>();
        List<Object> attributes = new ArrayList<>();
        Map<String, Object> address;
        List<JsonObject> giftCards = new ArrayList<>();
        Cust cust;
        Map<String, Object> order;
        Map<String, Map<String, Object>> payments = new HashMap<>();
        Totals paid;
    }

    /** Money and shipping figures of a checkout, computed from its lines, code, address, rate and gift cards. */
    static class Totals {
        BigDecimal lineItemsPrice = zero(), discount = zero(), subtotal, shipping = zero(), tax = zero(), total, due;
        boolean requiresShipping, discountApplicable;
        List<Map<String, Object>> rates;
        Map<String, Object> rate;
        List<Object[]> cards = new ArrayList<>();
    }

    ShopGraph(ShopData data, ShopServer server, File schema) {
        this.data = data;
        this.server = server;
        RuntimeWiring.Builder wiring = RuntimeWiring.newRuntimeWiring()
                .wiringFactory(new WiringFactory() {
                    @Override
                    public DataFetcher<Object> getDefaultDataFetcher(FieldWiringEnvironment environment) {
                        return DEFAULT;
                    }
                })
                .type(TypeRuntimeWiring.newTypeWiring("Node").typeResolver(env ->
                        env.getSchema().getObjectType((String) ((Map<String, Object>) env.getObject()).get("__typename"))));
        for (String name : new String[]{"DateTime", "Money", "URL", "HTML"}) wiring.scalar(scalar(name));
        graphql = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(schema), wiring.build()))
                .defaultDataFetcherExceptionHandler(p -> CompletableFuture.completedFuture(DataFetcherExceptionHandlerResult.newResult(
                        GraphqlErrorBuilder.newError().message(String.valueOf(p.getException().getMessage())).path(p.getPath())
                                .location(p.getSourceLocation()).build()).build())).build();
        for (JsonElement e : data.arr("customers")) {
            JsonObject o = e.getAsJsonObject();
            Cust c = new Cust();
            c.id = o.get("id").getAsLong();
            c.email = ShopData.str(o, "email");
            c.password = ShopData.str(o, "password");
            c.firstName = ShopData.str(o, "first_name");
            c.lastName = ShopData.str(o, "last_name");
            c.phone = ShopData.str(o, "phone");
            c.createdAt = c.updatedAt = "2018-03-01T09:00:00Z";
            for (JsonElement a : o.getAsJsonArray("addresses")) {
                Map<String, Object> adr = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> f : a.getAsJsonObject().entrySet()) {
                    adr.put(camel(f.getKey()), f.getKey().equals("id") ? (Object) f.getValue().getAsLong() : f.getValue().getAsString());
                }
                c.addresses.add(adr);
                if (c.defaultAddress == null) c.defaultAddress = (Long) adr.get("id");
            }
            customers.put(c.email.toLowerCase(), c);
        }
        queries();
        mutations();
    }

    Map<String, Object> execute(String body, String contentType) {
        String query = body, op = null;
        Map<String, Object> vars = Collections.emptyMap();
        JsonObject json = null;
        if ((contentType != null && contentType.contains("json")) || body.trim().startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject() && e.getAsJsonObject().has("query")) json = e.getAsJsonObject();
            } catch (Exception ignored) {
            }
        }
        if (json != null) {
            query = json.get("query").getAsString();
            if (json.has("variables") && json.get("variables").isJsonObject()) vars = new Gson().fromJson(json.get("variables"), Map.class);
            if (json.has("operationName") && !json.get("operationName").isJsonNull()) op = json.get("operationName").getAsString();
        }
        synchronized (this) {
            return graphql.execute(ExecutionInput.newExecutionInput().query(query).variables(vars).operationName(op).root(root).build())
                    .toSpecification();
        }
    }

    // ---- queries ----

    private void queries() {
        root.put("shop", fetcher(env -> shopMap()));
        root.put("customer", fetcher(env -> {
            Cust c = byToken(env.getArgument("customerAccessToken"));
            return c == null ? null : customerMap(c);
        }));
        root.put("node", fetcher(env -> node(env.getArgument("id"))));
        root.put("nodes", fetcher(env -> {
            List<Object> out = new ArrayList<>();
            for (String id : (List<String>) env.getArgument("ids")) out.add(node(id));
            return out;
        }));
    }

    private Map<String, Object> shopMap() {
        JsonObject shop = data.shop(), pay = data.root.getAsJsonObject("payment_settings");
        List<String> brands = new ArrayList<>();
        for (JsonElement e : pay.getAsJsonArray("accepted_card_brands")) brands.add(e.getAsString());
        Map<String, Object> m = map("name", ShopData.str(shop, "name"), "description", ShopData.str(shop, "description"),
                "moneyFormat", ShopData.str(shop, "money_format"), "currencyCode", ShopData.str(shop, "currency"),
                "paymentSettings", map("acceptedCardBrands", brands, "cardVaultUrl", server.vaultUrl(),
                        "countryCode", ShopData.str(pay, "country_code"), "currencyCode", ShopData.str(pay, "currency_code")));
        m.put("collectionByHandle", fetcher(env -> {
            JsonObject c = data.findBy("collections", "handle", env.getArgument("handle"));
            return c == null || !ShopData.published(c) ? null : collectionMap(c);
        }));
        m.put("productByHandle", fetcher(env -> {
            JsonObject p = data.findBy("products", "handle", env.getArgument("handle"));
            return p == null || !ShopData.published(p) ? null : productMap(p);
        }));
        m.put("products", conn(env -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : data.arr("products")) {
                JsonObject p = e.getAsJsonObject();
                if (ShopData.published(p) && ShopData.search(p, env.getArgument("query"))) found.add(p);
            }
            return products(ShopData.sort(found, env.getArgument("sortKey"), null));
        }));
        return m;
    }

    private Object node(String id) {
        String[] g = ShopData.parseGid(id);
        if (g == null) return null;
        long n = ShopData.num(g[1]);
        if (g[0].equals("Product")) {
            JsonObject p = data.find("products", n);
            return p == null || !ShopData.published(p) ? null : productMap(p);
        } else if (g[0].equals("Collection")) {
            JsonObject c = data.find("collections", n);
            return c == null || !ShopData.published(c) ? null : collectionMap(c);
        } else if (g[0].equals("ProductVariant")) {
            JsonObject[] v = data.variant(n);
            return v == null || !ShopData.published(v[1]) ? null : variantMap(v[0], v[1]);
        } else if (g[0].equals("Checkout")) {
            Co c = checkouts.get(g[1]);
            return c == null ? null : checkoutMap(c);
        }
        return null;
    }

    private List<Map<String, Object>> products(List<JsonObject> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject p : list) out.add(productMap(p));
        return out;
    }

    private Map<String, Object> collectionMap(JsonObject c) {
        String html = ShopData.str(c, "body_html");
        Map<String, Object> m = map("__typename", "Collection", "id", ShopData.gid("Collection", c.get("id")),
                "handle", ShopData.str(c, "handle"), "title", ShopData.str(c, "title"), "descriptionHtml", html,
                "description", description(html), "updatedAt", ShopData.str(c, "updated_at"), "image", imageMap(c.getAsJsonObject("image")));
        m.put("products", conn(env -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : data.collectionProducts(c)) if (ShopData.published(p)) list.add(p);
            return products(ShopData.sort(list, env.getArgument("sortKey"), ShopData.str(c, "sort_order")));
        }));
        return m;
    }

    private Map<String, Object> productMap(JsonObject p) {
        String html = ShopData.str(p, "body_html");
        boolean available = false;
        for (JsonElement v : p.getAsJsonArray("variants")) available |= ShopData.available(v.getAsJsonObject());
        List<String> tags = new ArrayList<>();
        for (String t : ShopData.str(p, "tags").split(",")) if (!t.trim().isEmpty()) tags.add(t.trim());
        Map<String, Object> m = map("__typename", "Product", "id", ShopData.gid("Product", p.get("id")),
                "title", ShopData.str(p, "title"), "handle", ShopData.str(p, "handle"), "descriptionHtml", html,
                "description", description(html), "vendor", ShopData.str(p, "vendor"), "productType", ShopData.str(p, "product_type"),
                "tags", tags, "createdAt", ShopData.str(p, "created_at"), "updatedAt", ShopData.str(p, "updated_at"),
                "publishedAt", ShopData.str(p, "published_at"), "availableForSale", available,
                "onlineStoreUrl", "https://" + data.host + "/products/" + ShopData.str(p, "handle"));
        m.put("options", fetcher(env -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                List<String> values = new ArrayList<>();
                for (JsonElement v : o.getAsJsonArray("values")) values.add(v.getAsString());
                out.add(map("__typename", "ProductOption", "id", ShopData.gid("ProductOption", o.get("id")), "name", ShopData.str(o, "name"), "values", values));
            }
            Integer first = env.getArgument("first");
            return first == null || first >= out.size() ? out : out.subList(0, first);
        }));
        m.put("images", conn(env -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("images")) out.add(imageMap(e.getAsJsonObject()));
            return out;
        }));
        m.put("variants", conn(env -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("variants")) out.add(variantMap(e.getAsJsonObject(), p));
            return out;
        }));
        return m;
    }

    private Map<String, Object> variantMap(JsonObject v, JsonObject p) {
        List<Object> selected = new ArrayList<>();
        JsonArray options = p.getAsJsonArray("options");
        for (int i = 0; i < options.size() && i < 3; i++) {
            String value = ShopData.str(v, "option" + (i + 1));
            if (value != null) selected.add(map("name", ShopData.str(options.get(i).getAsJsonObject(), "name"), "value", value));
        }
        JsonObject image = null;
        for (JsonElement e : p.getAsJsonArray("images")) {
            if (v.has("image_id") && e.getAsJsonObject().get("id").equals(v.get("image_id"))) image = e.getAsJsonObject();
        }
        String unit = ShopData.str(v, "weight_unit");
        String compare = ShopData.str(v, "compare_at_price");
        boolean available = ShopData.available(v);
        return map("__typename", "ProductVariant", "id", ShopData.gid("ProductVariant", v.get("id")), "title", ShopData.str(v, "title"),
                "price", ShopData.money(ShopData.str(v, "price")), "compareAtPrice", compare == null ? null : ShopData.money(compare),
                "sku", ShopData.str(v, "sku"), "weight", v.get("weight").getAsDouble(),
                "weightUnit", "g".equals(unit) ? "GRAMS" : "lb".equals(unit) ? "POUNDS" : "oz".equals(unit) ? "OUNCES" : "KILOGRAMS",
                "availableForSale", available, "available", available, "image", imageMap(image), "selectedOptions", selected,
                "product", fetcher(env -> productMap(p)));
    }

    private Map<String, Object> imageMap(JsonObject img) {
        if (img == null) return null;
        String src = ShopData.str(img, "src");
        return map("id", img.has("id") ? ShopData.gid("ProductImage", img.get("id")) : null, "altText", ShopData.str(img, "alt"),
                "originalSrc", src, "src", src, "transformedSrc", fetcher(env -> {
                    Integer w = env.getArgument("maxWidth"), h = env.getArgument("maxHeight"), scale = env.getArgument("scale");
                    String crop = env.getArgument("crop");
                    String size = (w != null || h != null ? "_" + (w == null ? "" : w) + "x" + (h == null ? "" : h) : "")
                            + (crop != null ? "_crop_" + crop.toLowerCase() : "") + (scale != null && scale > 1 ? "@" + scale + "x" : "");
                    int dot = src.lastIndexOf('.');
                    return dot < 0 ? src + size : src.substring(0, dot) + size + src.substring(dot);
                }));
    }

    private static Object description(String html) {
        String text = html == null ? "" : html.replaceAll("<[^>]*>", "").trim();
        return fetcher(env -> {
            Integer at = env.getArgument("truncateAt");
            return at == null || text.length() <= at ? text : text.substring(0, Math.max(0, at - 3)) + "...";
        });
    }

    // ---- customers ----

    synchronized void expireTokens() {
        // Shopify has no such operation. It moves the expiry of every token issued so far into the
        // past, so byToken and customerAccessTokenRenew then reject them.
        tokenExpiry.replaceAll((token, expiry) -> System.currentTimeMillis() - 1);
    }

    private Cust byToken(String token) {
        Long expiry = token == null ? null : tokenExpiry.get(token);
        return expiry == null || expiry < System.currentTimeMillis() ? null : tokens.get(token);
    }

    private Map<String, Object> customerMap(Cust c) {
        Map<String, Object> def = null;
        for (Map<String, Object> a : c.addresses) if (a.get("id").equals(c.defaultAddress)) def = addressMap(a, "CustomerAddress");
        Map<String, Object> m = map("id", ShopData.gid("Customer", c.id), "email", c.email, "firstName", c.firstName, "lastName", c.lastName,
                "displayName", (c.firstName == null && c.lastName == null) ? c.email : ((c.firstName == null ? "" : c.firstName) + " " + (c.lastName == null ? "" : c.lastName)).trim(),
                "phone", c.phone, "acceptsMarketing", c.acceptsMarketing, "createdAt", c.createdAt, "updatedAt", c.updatedAt, "defaultAddress", def);
        m.put("addresses", conn(env -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : c.addresses) out.add(addressMap(a, "CustomerAddress"));
            return out;
        }));
        m.put("orders", conn(env -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> o : c.orders) out.add(orderMap(o));
            return out;
        }));
        return m;
    }

    private Map<String, Object> addressMap(Map<String, Object> a, String model) {
        if (a == null) return null;
        Map<String, Object> m = new LinkedHashMap<>(a);
        m.put("__typename", "MailingAddress");
        m.put("id", ShopData.gid("MailingAddress", a.get("id") + "?model_name=" + model));
        JsonObject country = country(a);
        String code = country == null ? null : ShopData.str(country, "code");
        m.put("countryCode", code);
        m.put("countryCodeV2", COUNTRY_ENUM.contains(code) ? code : null);
        JsonObject province = province(country, (String) a.get("province"));
        m.put("provinceCode", province == null ? null : ShopData.str(province, "code"));
        String name = ((a.get("firstName") == null ? "" : a.get("firstName")) + " " + (a.get("lastName") == null ? "" : a.get("lastName"))).trim();
        m.put("name", name);
        return m;
    }

    private JsonObject country(Map<String, Object> a) {
        if (a == null || a.get("country") == null) return null;
        JsonObject c = data.findBy("countries", "name", a.get("country").toString());
        return c != null ? c : data.findBy("countries", "code", a.get("country").toString());
    }

    private static JsonObject province(JsonObject country, String name) {
        if (country == null || name == null) return null;
        for (JsonElement e : country.getAsJsonArray("provinces")) {
            JsonObject p = e.getAsJsonObject();
            if (name.equalsIgnoreCase(ShopData.str(p, "name")) || name.equalsIgnoreCase(ShopData.str(p, "code"))) return p;
        }
        return null;
    }

    private Map<String, Object> orderMap(Map<String, Object> o) {
        Map<String, Object> m = map("__typename", "Order", "id", ShopData.gid("Order", o.get("id")), "orderNumber", o.get("number"),
                "processedAt", o.get("processedAt"), "email", o.get("email"), "phone", null, "currencyCode", o.get("currency"),
                "customerLocale", "en", "customerUrl", "https://" + data.host + "/account/orders/" + o.get("token"),
                "statusUrl", "https://" + data.host + "/" + data.shop().get("id") + "/orders/" + o.get("token") + "/authenticate?key=" + o.get("key"),
                "subtotalPrice", o.get("subtotal"), "totalTax", o.get("tax"), "totalShippingPrice", o.get("shipping"), "totalPrice", o.get("total"),
                "shippingAddress", addressMap((Map<String, Object>) o.get("address"), "Address"));
        m.put("lineItems", conn(env -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : (List<Map<String, Object>>) o.get("lines")) {
                JsonObject[] v = data.variant((Long) l.get("variantId"));
                out.add(map("quantity", l.get("quantity"), "title", l.get("title"), "customAttributes", l.get("customAttributes"),
                        "variant", v == null ? null : variantMap(v[0], v[1])));
            }
            return out;
        }));
        return m;
    }

    // ---- checkouts ----

    private Co checkout(DataFetchingEnvironment env) {
        String[] g = ShopData.parseGid(env.getArgument("checkoutId"));
        Co c = g == null || !g[0].equals("Checkout") ? null : checkouts.get(g[1]);
        if (c == null) throw new IllegalArgumentException("Checkout does not exist");
        return c;
    }

    private Totals totals(Co c) {
        if (c.paid != null) return c.paid;
        Totals t = new Totals();
        for (Map<String, Object> l : c.lines) {
            JsonObject[] v = data.variant((Long) l.get("variantId"));
            t.lineItemsPrice = t.lineItemsPrice.add(ShopData.money(ShopData.str(v[0], "price")).multiply(new BigDecimal((Integer) l.get("quantity"))));
            t.requiresShipping |= v[0].get("requires_shipping").getAsBoolean();
        }
        JsonObject code = c.discountCode == null ? null : data.findBy("discount_codes", "code", c.discountCode);
        if (code != null) {
            String min = ShopData.str(code, "minimum_subtotal");
            t.discountApplicable = min == null || t.lineItemsPrice.compareTo(ShopData.money(min)) >= 0;
            if (t.discountApplicable) {
                BigDecimal value = new BigDecimal(ShopData.str(code, "value"));
                t.discount = "percentage".equals(ShopData.str(code, "value_type"))
                        ? t.lineItemsPrice.multiply(value).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP) : value.min(t.lineItemsPrice).setScale(2);
            }
        }
        t.subtotal = t.lineItemsPrice.subtract(t.discount);
        JsonObject country = country(c.address);
        if (country != null && t.requiresShipping) {
            t.rates = new ArrayList<>();
            for (JsonElement e : data.arr("shipping_rates")) {
                JsonObject r = e.getAsJsonObject();
                String free = ShopData.str(r, "free_above");
                BigDecimal price = free != null && t.subtotal.compareTo(ShopData.money(free)) >= 0 ? zero() : ShopData.money(ShopData.str(r, "price"));
                Map<String, Object> rate = map("handle", ShopData.str(r, "handle"), "title", ShopData.str(r, "title"), "price", price);
                t.rates.add(rate);
                if (rate.get("handle").equals(c.shippingHandle)) {
                    t.rate = rate;
                    t.shipping = price;
                }
            }
        } else if (country != null) {
            t.rates = new ArrayList<>();
        }
        if (country != null) {
            JsonObject province = province(country, (String) c.address.get("province"));
            BigDecimal rate = country.get("tax").getAsBigDecimal().add(province == null ? BigDecimal.ZERO : province.get("tax").getAsBigDecimal());
            // Tax here is the country rate plus any province rate, applied once to the discounted
            // subtotal and never to shipping, whereas Shopify can also tax shipping and compound
            // rates.
            t.tax = t.subtotal.multiply(rate).setScale(2, RoundingMode.HALF_UP);
        }
        t.total = t.subtotal.add(t.shipping).add(t.tax);
        t.due = t.total;
        for (JsonObject card : c.giftCards) {
            BigDecimal balance = ShopData.money(ShopData.str(card, "balance")), use = balance.min(t.due);
            t.cards.add(new Object[]{card, use, balance.subtract(use)});
            t.due = t.due.subtract(use);
        }
        return t;
    }

    private Map<String, Object> checkoutMap(Co c) {
        Totals t = totals(c);
        List<Object> cards = new ArrayList<>();
        for (Object[] e : t.cards) {
            String code = ShopData.str((JsonObject) e[0], "code");
            cards.add(map("__typename", "AppliedGiftCard", "id", ShopData.gid("AppliedGiftCard", ((JsonObject) e[0]).get("id")), "amountUsed", e[1],
                    "balance", e[2], "lastCharacters", code.substring(Math.max(0, code.length() - 4))));
        }
        Map<String, Object> m = map("__typename", "Checkout", "id", checkoutId(c), "webUrl", webUrl(c), "createdAt", c.createdAt,
                "updatedAt", c.updatedAt, "completedAt", c.completedAt, "currencyCode", ShopData.str(data.shop(), "currency"), "email", c.email,
                "note", c.note, "customAttributes", c.attributes, "requiresShipping", t.requiresShipping, "ready", true,
                "taxesIncluded", false, "taxExempt", false, "subtotalPrice", t.subtotal, "totalTax", t.tax, "totalPrice", t.total,
                "paymentDue", t.due, "shippingAddress", addressMap(c.address, "Address"), "shippingLine", t.rate,
                "availableShippingRates", t.rates == null ? null : map("ready", true, "shippingRates", t.rates),
                "appliedGiftCards", cards, "order", c.order == null ? null : orderMap(c.order),
                "orderStatusUrl", c.order == null ? null : orderMap(c.order).get("statusUrl"));
        m.put("lineItems", conn(env -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : c.lines) {
                JsonObject[] v = data.variant((Long) l.get("variantId"));
                out.add(map("__typename", "CheckoutLineItem", "id", ShopData.gid("CheckoutLineItem", l.get("variantId") + "?checkout=" + c.token),
                        "quantity", l.get("quantity"), "title", ShopData.str(v[1], "title"), "customAttributes", l.get("customAttributes"),
                        "variant", variantMap(v[0], v[1])));
            }
            return out;
        }));
        return m;
    }

    private static String checkoutId(Co c) {
        return ShopData.gid("Checkout", c.token + "?key=" + c.key);
    }

    private String webUrl(Co c) {
        return "https://" + data.host + "/" + data.shop().get("id") + "/checkouts/" + c.token + "?key=" + c.key;
    }

    /** The Admin REST view of a checkout (GET /admin/checkouts/{token}.json), or null. */
    synchronized JsonObject adminCheckout(String token) {
        Co c = checkouts.get(token);
        if (c == null) return null;
        Totals t = totals(c);
        Map<String, Object> discount = null;
        if (c.discountCode != null) {
            JsonObject code = data.findBy("discount_codes", "code", c.discountCode);
            discount = map("title", ShopData.str(code, "title"), "description", ShopData.str(code, "title"), "value", ShopData.str(code, "value"),
                    "value_type", ShopData.str(code, "value_type"), "amount", t.discount, "applicable", t.discountApplicable,
                    "non_applicable_reason", t.discountApplicable ? null : "Minimum subtotal not met");
        }
        List<Object> lines = new ArrayList<>();
        for (Map<String, Object> l : c.lines) {
            JsonObject[] v = data.variant((Long) l.get("variantId"));
            lines.add(map("variant_id", l.get("variantId"), "product_id", v[1].get("id").getAsLong(), "title", ShopData.str(v[1], "title"),
                    "variant_title", ShopData.str(v[0], "title"), "sku", ShopData.str(v[0], "sku"), "quantity", l.get("quantity"),
                    "price", ShopData.money(ShopData.str(v[0], "price")), "requires_shipping", v[0].get("requires_shipping").getAsBoolean()));
        }
        List<Object> cards = new ArrayList<>();
        for (Object[] e : t.cards) {
            String code = ShopData.str((JsonObject) e[0], "code");
            cards.add(map("id", ((JsonObject) e[0]).get("id").getAsLong(), "amount_used", e[1], "last_characters", code.substring(code.length() - 4),
                    "balance", e[2]));
        }
        Map<String, Object> address = null;
        if (c.address != null) {
            address = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : c.address.entrySet()) address.put(e.getKey().replaceAll("([A-Z])", "_$1").toLowerCase(), e.getValue());
        }
        Map<String, Object> m = map("token", c.token, "email", c.email, "note", c.note, "created_at", c.createdAt, "updated_at", c.updatedAt,
                "completed_at", c.completedAt, "currency", ShopData.str(data.shop(), "currency"), "line_items", lines,
                "subtotal_price", t.subtotal, "total_line_items_price", t.lineItemsPrice, "total_tax", t.tax, "total_price", t.total, "payment_due", t.due,
                "requires_shipping", t.requiresShipping, "shipping_address", address,
                "shipping_line", t.rate == null ? null : map("handle", t.rate.get("handle"), "title", t.rate.get("title"), "price", t.rate.get("price")),
                "applied_discount", discount, "gift_cards", cards, "web_url", webUrl(c),
                "order_id", c.order == null ? null : c.order.get("id"), "customer_id", c.cust == null ? null : c.cust.id);
        return REST.toJsonTree(m).getAsJsonObject();
    }

    synchronized JsonArray adminOrders() {
        JsonArray out = new JsonArray();
        for (Map<String, Object> o : orders) {
            List<Object> lines = new ArrayList<>();
            for (Map<String, Object> l : (List<Map<String, Object>>) o.get("lines")) {
                lines.add(map("variant_id", l.get("variantId"), "title", l.get("title"), "quantity", l.get("quantity"), "price", l.get("price")));
            }
            out.add(REST.toJsonTree(map("id", o.get("id"), "order_number", o.get("number"), "name", "#" + o.get("number"),
                    "email", o.get("email"), "created_at", o.get("processedAt"), "processed_at", o.get("processedAt"), "currency", o.get("currency"),
                    "subtotal_price", o.get("subtotal"), "total_tax", o.get("tax"), "total_price", o.get("total"), "financial_status", "paid",
                    "token", o.get("token"), "line_items", lines)));
        }
        return out;
    }

    synchronized boolean hasOrder(String id) {
        for (Map<String, Object> o : orders) {
            if (String.valueOf(o.get("id")).equals(id) || String.valueOf(o.get("number")).equals(id)) return true;
        }
        return false;
    }

    /** The billing addresses of the payments received so far, as the shop stored them. */
    synchronized List<Map<String, Object>> billingAddresses() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Co c : checkouts.values()) {
            for (Map<String, Object> p : c.payments.values()) out.add((Map<String, Object>) p.get("billingAddress"));
        }
        return out;
    }

    // ---- mutations ----

    private void mutations() {
        root.put("customerCreate", fetcher(env -> {
            Map<String, Object> in = env.getArgument("input");
            String email = (String) in.get("email"), password = (String) in.get("password");
            List<Object> errors = new ArrayList<>();
            if (email == null || email.trim().isEmpty()) errors.add(err("Email can't be blank", "BLANK", "input", "email"));
            else if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add(err("Email is invalid", "INVALID", "input", "email"));
            else if (customers.containsKey(email.trim().toLowerCase())) errors.add(err("Email has already been taken", "TAKEN", "input", "email"));
            if (password == null || password.length() < 5) errors.add(err("Password is too short (minimum is 5 characters)", "TOO_SHORT", "input", "password"));
            if (!errors.isEmpty()) return map("customer", null, "customerUserErrors", errors, "userErrors", errors);
            Cust c = new Cust();
            c.id = nextId++;
            c.email = email.trim();
            c.password = password;
            c.firstName = (String) in.get("firstName");
            c.lastName = (String) in.get("lastName");
            c.phone = (String) in.get("phone");
            c.acceptsMarketing = Boolean.TRUE.equals(in.get("acceptsMarketing"));
            c.createdAt = c.updatedAt = now();
            customers.put(c.email.toLowerCase(), c);
            return map("customer", customerMap(c), "customerUserErrors", errors, "userErrors", errors);
        }));
        root.put("customerAccessTokenCreate", fetcher(env -> {
            Map<String, Object> in = env.getArgument("input");
            Cust c = in.get("email") == null ? null : customers.get(in.get("email").toString().trim().toLowerCase());
            if (c == null || !c.password.equals(in.get("password"))) {
                List<Object> errors = list(err("Unidentified customer", "UNIDENTIFIED_CUSTOMER"));
                return map("customerAccessToken", null, "customerUserErrors", errors, "userErrors", errors);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, c);
            return map("customerAccessToken", tokenMap(token), "customerUserErrors", list(), "userErrors", list());
        }));
        root.put("customerAccessTokenRenew", fetcher(env -> {
            String token = env.getArgument("customerAccessToken");
            if (byToken(token) == null) return map("customerAccessToken", null, "userErrors", list(err("Access token does not exist", null, "customerAccessToken")));
            return map("customerAccessToken", tokenMap(token), "userErrors", list());
        }));
        root.put("customerRecover", fetcher(env -> {
            // No reset email is sent, as Shopify would send one. Only the existence of an account
            // with this email, compared case-insensitively, decides whether an error is returned.
            String email = env.getArgument("email");
            List<Object> errors = customers.containsKey(email.trim().toLowerCase()) ? list()
                    : list(err("Could not find customer", "UNIDENTIFIED_CUSTOMER", "email"));
            return map("customerUserErrors", errors, "userErrors", errors);
        }));
        root.put("customerAddressCreate", fetcher(env -> {
            Cust c = byToken(env.getArgument("customerAccessToken"));
            if (c == null) return addressPayload(null, list(err("Customer access token is invalid", "INVALID", "customerAccessToken")));
            Map<String, Object> a = new LinkedHashMap<>((Map<String, Object>) env.getArgument("address"));
            a.put("id", nextId++);
            c.addresses.add(a);
            if (c.defaultAddress == null) c.defaultAddress = (Long) a.get("id");
            c.updatedAt = now();
            return addressPayload(addressMap(a, "CustomerAddress"), list());
        }));
        root.put("customerAddressUpdate", fetcher(env -> {
            Cust c = byToken(env.getArgument("customerAccessToken"));
            if (c == null) return addressPayload(null, list(err("Customer access token is invalid", "INVALID", "customerAccessToken")));
            Map<String, Object> a = address(c, env.getArgument("id"));
            if (a == null) return addressPayload(null, list(err("Address does not exist", "NOT_FOUND", "id")));
            a.putAll((Map<String, Object>) env.getArgument("address"));
            c.updatedAt = now();
            return addressPayload(addressMap(a, "CustomerAddress"), list());
        }));
        root.put("customerAddressDelete", fetcher(env -> {
            Cust c = byToken(env.getArgument("customerAccessToken"));
            List<Object> errors = list();
            Map<String, Object> a = c == null ? null : address(c, env.getArgument("id"));
            if (c == null) errors.add(err("Customer access token is invalid", "INVALID", "customerAccessToken"));
            else if (a == null) errors.add(err("Address does not exist", "NOT_FOUND", "id"));
            else {
                c.addresses.remove(a);
                if (a.get("id").equals(c.defaultAddress)) c.defaultAddress = c.addresses.isEmpty() ? null : (Long) c.addresses.get(0).get("id");
                c.updatedAt = now();
            }
            return map("deletedCustomerAddressId", errors.isEmpty() ? env.getArgument("id") : null, "customerUserErrors", errors, "userErrors", errors);
        }));
        root.put("checkoutCreate", fetcher(env -> {
            Map<String, Object> in = env.getArgument("input");
            Co c = new Co();
            List<Object> errors = list();
            List<Map<String, Object>> items = in.get("lineItems") == null ? new ArrayList<>() : (List<Map<String, Object>>) in.get("lineItems");
            for (int i = 0; i < items.size(); i++) {
                String error = addLine(c, items.get(i));
                if (error != null) errors.add(err(error, null, "input", "lineItems", String.valueOf(i), "variantId"));
            }
            String emailError = email(c, (String) in.get("email"));
            if (emailError != null) errors.add(err(emailError, null, "input", "email"));
            if (!errors.isEmpty()) return map("checkout", null, "userErrors", errors);
            c.token = UUID.randomUUID().toString().replace("-", "");
            c.key = UUID.randomUUID().toString().replace("-", "");
            c.createdAt = c.updatedAt = now();
            c.note = (String) in.get("note");
            if (in.get("customAttributes") != null) c.attributes.addAll((List<Object>) in.get("customAttributes"));
            if (in.get("shippingAddress") != null) c.address = new LinkedHashMap<>((Map<String, Object>) in.get("shippingAddress"));
            if (c.address != null) c.address.put("id", nextId++);
            checkouts.put(c.token, c);
            return map("checkout", checkoutMap(c), "userErrors", errors);
        }));
        root.put("checkoutCustomerAssociate", fetcher(env -> {
            Co c = checkout(env);
            Cust cust = byToken(env.getArgument("customerAccessToken"));
            if (cust == null) return map("checkout", checkoutMap(c), "userErrors", list(err("Customer access token is invalid", null, "customerAccessToken")));
            c.cust = cust;
            if (c.email == null) c.email = cust.email;
            return updated(c, list());
        }));
        root.put("checkoutEmailUpdate", fetcher(env -> {
            Co c = checkout(env);
            String error = email(c, env.getArgument("email"));
            return updated(c, error == null ? list() : list(err(error, null, "email")));
        }));
        root.put("checkoutShippingAddressUpdate", fetcher(env -> {
            Co c = checkout(env);
            if (c.completedAt != null) return updated(c, list(err("Checkout is already completed.", null, "checkoutId")));
            c.address = new LinkedHashMap<>((Map<String, Object>) env.getArgument("shippingAddress"));
            c.address.put("id", nextId++);
            if (totals(c).rate == null) c.shippingHandle = null;
            return updated(c, list());
        }));
        root.put("checkoutShippingLineUpdate", fetcher(env -> {
            Co c = checkout(env);
            String old = c.shippingHandle;
            c.shippingHandle = env.getArgument("shippingRateHandle");
            if (totals(c).rate != null) return updated(c, list());
            c.shippingHandle = old;
            return updated(c, list(err("Shipping rate is invalid", null, "shippingRateHandle")));
        }));
        root.put("checkoutDiscountCodeApply", fetcher(env -> {
            Co c = checkout(env);
            String code = env.getArgument("discountCode");
            if (code == null || code.trim().isEmpty()) {
                c.discountCode = null;
                return updated(c, list());
            }
            JsonObject d = data.findBy("discount_codes", "code", code.trim());
            String ends = d == null ? null : ShopData.str(d, "ends_at");
            if (d == null) return updated(c, list(err("Discount code Unable to find a valid discount matching the code entered", null, "discountCode")));
            // Only ends_at is checked here. Shopify also enforces a discount's start time and
            // usage limits, which this stub ignores.
            if (ends != null && OffsetDateTime.parse(ends).isBefore(OffsetDateTime.now())) return updated(c, list(err("Discount code has expired", null, "discountCode")));
            String old = c.discountCode;
            c.discountCode = ShopData.str(d, "code");
            if (totals(c).discountApplicable) return updated(c, list());
            c.discountCode = old;
            return updated(c, list(err("Discount code requires a minimum subtotal of " + ShopData.str(d, "minimum_subtotal"), null, "discountCode")));
        }));
        root.put("checkoutGiftCardsAppend", fetcher(env -> {
            Co c = checkout(env);
            List<Object> errors = list();
            for (String code : (List<String>) env.getArgument("giftCardCodes")) {
                JsonObject card = data.findBy("gift_cards", "code", code.trim());
                // A card is refused only when the code is unknown or its balance is zero or less.
                // Shopify also refuses expired or disabled gift cards, which this stub does not
                // check.
                if (card == null) errors.add(err("Gift card code is invalid", null, "giftCardCodes"));
                else if (ShopData.money(ShopData.str(card, "balance")).signum() <= 0) errors.add(err("Gift card has no balance", null, "giftCardCodes"));
                else if (!c.giftCards.contains(card)) c.giftCards.add(card);
            }
            return updated(c, errors);
        }));
        root.put("checkoutGiftCardRemove", fetcher(env -> {
            Co c = checkout(env);
            String[] g = ShopData.parseGid(env.getArgument("appliedGiftCardId"));
            JsonObject card = g == null ? null : data.find("gift_cards", ShopData.num(g[1]));
            if (card == null || !c.giftCards.remove(card)) return updated(c, list(err("Applied gift card does not exist", null, "appliedGiftCardId")));
            return updated(c, list());
        }));
        root.put("checkoutCompleteWithCreditCard", fetcher(env -> complete(env, true)));
        root.put("checkoutCompleteWithTokenizedPayment", fetcher(env -> complete(env, false)));
    }

    private String addLine(Co c, Map<String, Object> item) {
        String[] g = ShopData.parseGid((String) item.get("variantId"));
        JsonObject[] v = g == null || !g[0].equals("ProductVariant") ? null : data.variant(ShopData.num(g[1]));
        if (v == null || !ShopData.published(v[1])) return "Variant is invalid";
        Integer quantity = (Integer) item.get("quantity");
        if (quantity == null || quantity < 1) return "Quantity must be greater than or equal to 1";
        c.lines.add(map("variantId", v[0].get("id").getAsLong(), "quantity", quantity,
                "customAttributes", item.get("customAttributes") == null ? list() : item.get("customAttributes")));
        return null;
    }

    private static String email(Co c, String email) {
        if (email == null) return null;
        if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Email is invalid";
        c.email = email.trim();
        return null;
    }

    private Map<String, Object> updated(Co c, List<Object> errors) {
        c.updatedAt = now();
        return map("checkout", checkoutMap(c), "userErrors", errors);
    }

    /** checkoutCompleteWithCreditCard (vault session id) / checkoutCompleteWithTokenizedPayment: places the order. */
    private Object complete(DataFetchingEnvironment env, boolean card) {
        Co c = checkout(env);
        Map<String, Object> pay = env.getArgument("payment");
        String key = (String) pay.get("idempotencyKey");
        if (c.payments.containsKey(key)) return map("checkout", checkoutMap(c), "payment", c.payments.get(key), "userErrors", list());
        Totals t = totals(c);
        List<Object> errors = list();
        if (c.completedAt != null) errors.add(err("Checkout is already completed.", null, "checkoutId"));
        else if (c.lines.isEmpty()) errors.add(err("Line items can't be blank", null, "checkoutId"));
        else if (t.requiresShipping && c.address == null) errors.add(err("Shipping address can't be blank", null, "checkoutId"));
        else if (t.requiresShipping && t.rate == null) errors.add(err("Shipping line can't be blank", null, "checkoutId"));
        else if (c.email == null) errors.add(err("Email can't be blank", null, "checkoutId"));
        BigDecimal amount = null;
        try {
            amount = ShopData.money(String.valueOf(pay.get("amount")));
        } catch (NumberFormatException ignored) {
        }
        if (errors.isEmpty() && (amount == null || amount.compareTo(t.due) != 0)) errors.add(err("Amount does not match the payment due", null, "payment", "amount"));
        if (errors.isEmpty() && card && !server.vaultSessions.contains(String.valueOf(pay.get("vaultId")))) errors.add(err("Credit card is invalid", null, "payment", "vaultId"));
        if (errors.isEmpty() && !card && (empty(pay.get("paymentData")) || empty(pay.get("type")))) errors.add(err("Payment data is invalid", null, "payment", "paymentData"));
        for (Map<String, Object> l : c.lines) {
            JsonObject v = data.variant((Long) l.get("variantId"))[0];
            if (errors.isEmpty() && "shopify".equals(ShopData.str(v, "inventory_management")) && "deny".equals(ShopData.str(v, "inventory_policy"))
                    && v.get("inventory_quantity").getAsInt() < (Integer) l.get("quantity")) {
                errors.add(err("Line items " + ShopData.str(data.variant((Long) l.get("variantId"))[1], "title") + " is out of stock", null, "checkoutId"));
            }
        }
        if (!errors.isEmpty()) return map("checkout", checkoutMap(c), "payment", null, "userErrors", errors);
        if (card) server.vaultSessions.remove(String.valueOf(pay.get("vaultId")));
        List<Object> lines = new ArrayList<>();
        for (Map<String, Object> l : c.lines) {
            JsonObject[] v = data.variant((Long) l.get("variantId"));
            int q = (Integer) l.get("quantity");
            v[0].addProperty("inventory_quantity", v[0].get("inventory_quantity").getAsInt() - q);
            v[1].addProperty("sales", v[1].get("sales").getAsInt() + q);
            lines.add(map("variantId", l.get("variantId"), "quantity", q, "title", ShopData.str(v[1], "title"),
                    "price", ShopData.money(ShopData.str(v[0], "price")), "customAttributes", l.get("customAttributes")));
        }
        for (Object[] e : t.cards) ((JsonObject) e[0]).addProperty("balance", ((BigDecimal) e[2]).toPlainString());
        // The order is created and the payment returned as ready within this one call. With
        // Shopify, completion can be asynchronous, and clients poll the payment or checkout until
        // an order appears.
        c.completedAt = now();
        c.paid = t;
        c.order = map("id", nextId++, "number", nextOrderNumber++, "processedAt", c.completedAt, "email", c.email,
                "currency", ShopData.str(data.shop(), "currency"), "token", c.token, "key", c.key, "lines", lines, "subtotal", t.subtotal,
                "tax", t.tax, "shipping", t.shipping, "total", t.total, "address", c.address);
        orders.add(c.order);
        Cust owner = c.cust != null ? c.cust : customers.get(c.email.toLowerCase());
        if (owner != null) owner.orders.add(c.order);
        Map<String, Object> payment = map("__typename", "Payment", "id", ShopData.gid("Payment", nextId++), "amount", amount,
                "idempotencyKey", key, "ready", true, "test", Boolean.TRUE.equals(pay.get("test")), "errorMessage", null,
                "billingAddress", pay.get("billingAddress") == null ? null : addressMap(withId((Map<String, Object>) pay.get("billingAddress")), "Address"));
        payment.put("checkout", fetcher(e -> checkoutMap(c)));
        c.payments.put(key, payment);
        return map("checkout", checkoutMap(c), "payment", payment, "userErrors", list());
    }

    // ---- helpers ----

    private Map<String, Object> withId(Map<String, Object> a) {
        Map<String, Object> m = new LinkedHashMap<>(a);
        m.put("id", nextId++);
        return m;
    }

    private static boolean empty(Object o) {
        return o == null || o.toString().trim().isEmpty();
    }

    private Map<String, Object> address(Cust c, String id) {
        String[] g = ShopData.parseGid(id);
        for (Map<String, Object> a : c.addresses) if (g != null && a.get("id").equals(ShopData.num(g[1]))) return a;
        return null;
    }

    private static Map<String, Object> addressPayload(Object address, List<Object> errors) {
        return map("customerAddress", address, "customerUserErrors", errors, "userErrors", errors);
    }

    private Map<String, Object> tokenMap(String token) {
        long expires = System.currentTimeMillis() + (tokenLifetime > 0 ? tokenLifetime : 30L * 24 * 3600 * 1000);
        tokenExpiry.put(token, expires);
        return map("accessToken", token, "expiresAt",
                DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(expires), ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS)));
    }

    static String now() {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS));
    }

    private static BigDecimal zero() {
        return BigDecimal.ZERO.setScale(2);
    }

    private static String camel(String snake) {
        StringBuilder b = new StringBuilder();
        for (String part : snake.split("_")) b.append(b.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        return b.toString();
    }

    private static Map<String, Object> err(String message, String code, String... field) {
        return map("field", field.length == 0 ? null : Arrays.asList(field), "message", message, "code", code);
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Object fetcher(DataFetcher<Object> fetcher) {
        return fetcher;
    }

    /** A Relay connection over the items, honouring first/last/after/before/reverse; cursors are opaque positions. */
    private static Object conn(Function<DataFetchingEnvironment, List<Map<String, Object>>> items) {
        return fetcher(env -> {
            List<Map<String, Object>> all = new ArrayList<>(items.apply(env));
            if (Boolean.TRUE.equals(env.getArgument("reverse"))) Collections.reverse(all);
            int from = 0, to = all.size();
            if (env.getArgument("after") != null) from = Math.min(to, position(env.getArgument("after")) + 1);
            if (env.getArgument("before") != null) to = Math.max(from, Math.min(to, position(env.getArgument("before"))));
            boolean next = to < all.size(), previous = from > 0;
            Integer first = env.getArgument("first"), last = env.getArgument("last");
            if (first != null && to - from > first) {
                to = from + first;
                next = true;
            }
            if (last != null && to - from > last) {
                from = to - last;
                previous = true;
            }
            List<Object> edges = new ArrayList<>();
            for (int i = from; i < to; i++) {
                edges.add(map("cursor", Base64.getEncoder().encodeToString(("cursor:" + i).getBytes(StandardCharsets.UTF_8)), "node", all.get(i)));
            }
            return map("edges", edges, "pageInfo", map("hasNextPage", next, "hasPreviousPage", previous));
        });
    }

    private static int position(String cursor) {
        try {
            return Integer.parseInt(new String(Base64.getDecoder().decode(cursor), StandardCharsets.UTF_8).substring("cursor:".length()));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid cursor " + cursor);
        }
    }

    private static GraphQLScalarType scalar(String name) {
        return GraphQLScalarType.newScalar().name(name).coercing(new Coercing<Object, Object>() {
            @Override
            public Object serialize(Object o) {
                return o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : String.valueOf(o);
            }

            @Override
            public Object parseValue(Object o) {
                return String.valueOf(o);
            }

            @Override
            public Object parseLiteral(Object in) {
                if (in instanceof StringValue) return ((StringValue) in).getValue();
                if (in instanceof IntValue) return ((IntValue) in).getValue().toString();
                if (in instanceof FloatValue) return ((FloatValue) in).getValue().toPlainString();
                throw new CoercingParseLiteralException("Expected a " + name);
            }
        }).build();
    }
}
