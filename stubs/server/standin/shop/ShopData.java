/*
 * Stand-in for the data of a Shopify shop (products, collections, menus, banners, pages, policies,
 * countries, discount codes, gift cards), read from stubs/shop-data.json. The "{shop}" placeholder in the
 * file becomes the server's host:port. Shared by the Admin REST, app-proxy and Storefront GraphQL parts
 * of ShopServer.
 */
package standin.shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class ShopData {
    final JsonObject root;
    final String host;

    ShopData(File file, String host) throws Exception {
        this.host = host;
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{shop}", host);
        root = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement e : arr("products")) {
            JsonObject p = e.getAsJsonObject();
            JsonElement pid = p.get("id");
            for (JsonElement x : p.getAsJsonArray("images")) x.getAsJsonObject().add("product_id", pid);
            for (JsonElement x : p.getAsJsonArray("options")) x.getAsJsonObject().add("product_id", pid);
            for (JsonElement x : p.getAsJsonArray("variants")) x.getAsJsonObject().add("product_id", pid);
            JsonArray images = p.getAsJsonArray("images");
            p.add("image", images.size() > 0 ? images.get(0) : null);
        }
    }

    JsonArray arr(String key) {
        return root.getAsJsonArray(key);
    }

    JsonObject shop() {
        return root.getAsJsonObject("shop");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static BigDecimal money(String s) {
        return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
    }

    static String gid(String type, Object id) {
        return Base64.getEncoder().encodeToString(("gid://shopify/" + type + "/" + id).getBytes(StandardCharsets.UTF_8));
    }

    /** Decodes a Storefront id to {type, number, full gid}; null when it is no gid. */
    static String[] parseGid(String id) {
        if (id == null) return null;
        String s = id.trim();
        if (!s.startsWith("gid://")) {
            try {
                s = new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        if (!s.startsWith("gid://shopify/")) return null;
        String[] parts = s.substring("gid://shopify/".length()).split("/", 2);
        if (parts.length < 2) return null;
        return new String[]{parts[0], parts[1].split("\\?")[0], s};
    }

    static long num(Object s) {
        try {
            return Long.parseLong(String.valueOf(s));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    JsonObject find(String key, long id) {
        for (JsonElement e : arr(key)) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject findBy(String key, String field, String value) {
        for (JsonElement e : arr(key)) {
            if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The variant with this id and its product, or null. */
    JsonObject[] variant(long id) {
        for (JsonElement e : arr("products")) {
            for (JsonElement v : e.getAsJsonObject().getAsJsonArray("variants")) {
                if (v.getAsJsonObject().get("id").getAsLong() == id) return new JsonObject[]{v.getAsJsonObject(), e.getAsJsonObject()};
            }
        }
        return null;
    }

    static boolean published(JsonObject o) {
        return str(o, "published_at") != null;
    }

    static boolean available(JsonObject v) {
        return !"shopify".equals(str(v, "inventory_management")) || "continue".equals(str(v, "inventory_policy"))
                || v.get("inventory_quantity").getAsInt() > 0;
    }

    static BigDecimal minPrice(JsonObject p) {
        BigDecimal min = null;
        for (JsonElement v : p.getAsJsonArray("variants")) {
            BigDecimal price = money(v.getAsJsonObject().get("price").getAsString());
            if (min == null || price.compareTo(min) < 0) min = price;
        }
        return min == null ? BigDecimal.ZERO : min;
    }

    /** Products of a collection, in its manual order (custom) or data order (smart). */
    List<JsonObject> collectionProducts(JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        if (c.has("products")) {
            for (JsonElement id : c.getAsJsonArray("products")) {
                JsonObject p = find("products", id.getAsLong());
                if (p != null) list.add(p);
            }
            return list;
        }
        boolean any = c.has("disjunctive") && c.get("disjunctive").getAsBoolean();
        for (JsonElement e : arr("products")) {
            JsonObject p = e.getAsJsonObject();
            boolean all = true, one = false;
            for (JsonElement r : c.getAsJsonArray("rules")) {
                boolean ok = matches(p, r.getAsJsonObject());
                all &= ok;
                one |= ok;
            }
            if (any ? one : all) list.add(p);
        }
        return list;
    }

    private static boolean matches(JsonObject p, JsonObject rule) {
        String column = str(rule, "column"), relation = str(rule, "relation"), cond = str(rule, "condition");
        List<String> values = new ArrayList<>();
        // Only the type, vendor, title, tag and variant_price columns give values here, so a rule
        // on any other Shopify rule column, such as variant_title, variant_weight or
        // variant_inventory, never matches in this stub, whereas Shopify evaluates those columns
        // too.
        if ("type".equals(column)) values.add(str(p, "product_type"));
        else if ("vendor".equals(column)) values.add(str(p, "vendor"));
        else if ("title".equals(column)) values.add(str(p, "title"));
        else if ("tag".equals(column)) Collections.addAll(values, str(p, "tags").split(",\\s*"));
        else if ("variant_price".equals(column)) {
            for (JsonElement v : p.getAsJsonArray("variants")) values.add(v.getAsJsonObject().get("price").getAsString());
        }
        for (String v : values) {
            if (v == null) continue;
            String a = v.toLowerCase(Locale.ROOT), b = cond.toLowerCase(Locale.ROOT);
            boolean ok;
            if ("greater_than".equals(relation)) ok = new BigDecimal(v).compareTo(new BigDecimal(cond)) > 0;
            else if ("less_than".equals(relation)) ok = new BigDecimal(v).compareTo(new BigDecimal(cond)) < 0;
            else if ("not_equals".equals(relation)) ok = !a.equals(b);
            else if ("contains".equals(relation)) ok = a.contains(b);
            else if ("starts_with".equals(relation)) ok = a.startsWith(b);
            else ok = a.equals(b);
            if (ok) return true;
        }
        return false;
    }

    /** Sorts products by a Storefront sort key (ProductCollectionSortKeys / ProductSortKeys) or a collection sort_order. */
    static List<JsonObject> sort(List<JsonObject> in, String key, String collectionSortOrder) {
        List<JsonObject> list = new ArrayList<>(in);
        boolean desc = false;
        if (key == null || "COLLECTION_DEFAULT".equals(key)) {
            String so = collectionSortOrder == null ? "manual" : collectionSortOrder;
            desc = so.endsWith("-desc");
            key = so.startsWith("alpha") ? "TITLE" : so.startsWith("price") ? "PRICE" : so.startsWith("created") ? "CREATED"
                    : so.startsWith("best") ? "BEST_SELLING" : "MANUAL";
        }
        Comparator<JsonObject> cmp = null;
        if ("TITLE".equals(key)) cmp = Comparator.comparing(p -> str(p, "title"));
        else if ("PRICE".equals(key)) cmp = Comparator.comparing(ShopData::minPrice);
        else if ("CREATED".equals(key) || "CREATED_AT".equals(key)) cmp = Comparator.comparing(p -> str(p, "created_at"));
        else if ("UPDATED_AT".equals(key)) cmp = Comparator.comparing(p -> str(p, "updated_at"));
        else if ("BEST_SELLING".equals(key)) cmp = Comparator.comparing((JsonObject p) -> -p.get("sales").getAsInt());
        else if ("ID".equals(key)) cmp = Comparator.comparing((JsonObject p) -> p.get("id").getAsLong());
        else if ("VENDOR".equals(key)) cmp = Comparator.comparing(p -> str(p, "vendor"));
        else if ("PRODUCT_TYPE".equals(key)) cmp = Comparator.comparing(p -> str(p, "product_type"));
        // A key that is not listed, such as RELEVANCE, keeps the input order in this stub, whereas
        // Shopify ranks RELEVANCE results by how well they match the query.
        if (cmp != null) list.sort(cmp);
        if (desc) Collections.reverse(list);
        return list;
    }

    /** Storefront product search: terms are ANDed; "field:value" or a bare word (title, type, vendor, tag, sku, barcode); '*' is a wildcard. */
    static boolean search(JsonObject p, String query) {
        if (query == null || query.trim().isEmpty()) return true;
        for (String term : query.trim().split("\\s+")) {
            // Only the word AND is skipped, so OR, NOT and a leading minus, which Shopify's search
            // syntax uses to widen or negate a query, are matched here as literal text, and every
            // term must be found in the product.
            if (term.equals("AND")) continue;
            String field = null, value = term;
            int colon = term.indexOf(':');
            if (colon > 0) {
                field = term.substring(0, colon).toLowerCase(Locale.ROOT);
                value = term.substring(colon + 1);
            }
            value = value.replace("\"", "").replace("'", "").replace("*", "").toLowerCase(Locale.ROOT);
            List<String> hay = new ArrayList<>();
            if (field == null || field.equals("title")) hay.add(str(p, "title"));
            if (field == null || field.equals("product_type")) hay.add(str(p, "product_type"));
            if (field == null || field.equals("vendor")) hay.add(str(p, "vendor"));
            if (field == null || field.equals("tag")) Collections.addAll(hay, str(p, "tags").split(",\\s*"));
            for (JsonElement v : p.getAsJsonArray("variants")) {
                if (field == null || field.equals("sku")) hay.add(str(v.getAsJsonObject(), "sku"));
                if (field == null || field.equals("barcode")) hay.add(str(v.getAsJsonObject(), "barcode"));
            }
            boolean found = false;
            for (String h : hay) {
                if (h != null && h.toLowerCase(Locale.ROOT).contains(value)) found = true;
            }
            if (!found) return false;
        }
        return true;
    }
}
