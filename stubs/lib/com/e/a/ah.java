// Stand-in for com.shopify.buy3.Storefront (Shopify Buy SDK 3.2.x, obfuscated as com.e.a.ah): the Storefront query
// builders (which write GraphQL text with the real Storefront names), the inputs, and the response types (which read
// the JSON that comes back), under the obfuscated names the app uses. Each type says its real name.
package com.e.a;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class ah {

    private ah() {
    }

    /** query(definition) */
    public static hc a(hd definition) {
        hc query = new hc(new StringBuilder("{"));
        definition.a(query);
        query.s.append(" }");
        return query;
    }

    /** mutation(definition) */
    public static eu a(ev definition) {
        eu query = new eu(new StringBuilder("mutation {"));
        definition.a(query);
        query.s.append(" }");
        return query;
    }

    // ---------------------------------------------------------------- query text

    /** A selection definition (the *QueryDefinition / *ArgumentsDefinition interfaces extend it). */
    public interface D<Q> {
        void a(Q query);
    }

    /** Base of the selection builders: each appends its fields to the operation text. */
    public abstract static class Q {
        final StringBuilder s;

        Q(StringBuilder s) {
            this.s = s;
        }

        void f(String field) {
            s.append(' ').append(field);
        }

        <X> void f(String field, Function<StringBuilder, X> query, D<X> definition) {
            s.append(' ').append(field).append(" {");
            definition.a(query.apply(s));
            s.append(" }");
        }

        @Override
        public String toString() {
            return s.toString();
        }
    }

    /** Base of the field arguments and the input objects: name/value pairs, null values left out. */
    public abstract static class In {
        final Map<String, Object> values = new LinkedHashMap<>();

        String args() {
            String text = toString();
            return text.length() > 2 ? "(" + text.substring(1, text.length() - 1) + ")" : "";
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder("{");
            for (Map.Entry<String, Object> value : values.entrySet()) {
                if (value.getValue() != null) {
                    text.append(text.length() > 1 ? ", " : "").append(value.getKey()).append(": ").append(v(value.getValue()));
                }
            }
            return text.append('}').toString();
        }
    }

    static String v(Object value) {
        if (value instanceof String || value instanceof BigDecimal || value instanceof com.e.b.a.d) {
            return new JsonPrimitive(value.toString()).toString();
        }
        if (value instanceof List) {
            StringBuilder text = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                text.append(text.length() > 1 ? ", " : "").append(v(item));
            }
            return text.append(']').toString();
        }
        return String.valueOf(value);
    }

    static String args(Object... pairs) {
        In in = new In() {
        };
        for (int i = 0; i < pairs.length; i += 2) {
            in.values.put((String) pairs[i], pairs[i + 1]);
        }
        return in.args();
    }

    /** Arguments of a paged connection field (first, after). */
    public static final class ConnArgs extends In {
        public ConnArgs a(Integer first) {
            values.put("first", first);
            return this;
        }

        public ConnArgs a(String after) {
            values.put("after", after);
            return this;
        }
    }

    static String conn(D<ConnArgs> definition) {
        ConnArgs args = new ConnArgs();
        definition.a(args);
        return args.args();
    }

    // ---------------------------------------------------------------- roots

    public interface hd extends D<hc> { } // QueryRootQueryDefinition

    /** QueryRootQuery */
    public static final class hc extends Q {
        hc(StringBuilder s) { super(s); }

        public hc a(String customerAccessToken, dh definition) { f("customer" + args("customerAccessToken", customerAccessToken), dg::new, definition); return this; } // customer(customerAccessToken, definition)
        public hc a(com.e.b.a.d id, ey definition) { f("node" + args("id", id), ex::new, definition); return this; } // node(id, definition)
        public hc a(List<com.e.b.a.d> ids, ey definition) { f("nodes" + args("ids", ids), ex::new, definition); return this; } // nodes(ids, definition)
        public hc a(hn definition) { f("shop", hm::new, definition); return this; } // shop(definition)
    }

    public interface ev extends D<eu> { } // MutationQueryDefinition

    /** MutationQuery */
    public static final class eu extends Q {
        eu(StringBuilder s) { super(s); }

        public eu a(com.e.b.a.d checkoutId, cc payment, z definition) { f("checkoutCompleteWithCreditCard" + args("checkoutId", checkoutId, "payment", payment), y::new, definition); return this; } // checkoutCompleteWithCreditCard(checkoutId, payment, definition)
        public eu a(com.e.b.a.d checkoutId, hq payment, ac definition) { f("checkoutCompleteWithTokenizedPayment" + args("checkoutId", checkoutId, "payment", payment), ab::new, definition); return this; } // checkoutCompleteWithTokenizedPayment(checkoutId, payment, definition)
        public eu a(ad input, ag definition) { f("checkoutCreate" + args("input", input), af::new, definition); return this; } // checkoutCreate(input, definition)
        public eu a(com.e.b.a.d checkoutId, String customerAccessToken, ak definition) { f("checkoutCustomerAssociate" + args("checkoutId", checkoutId, "customerAccessToken", customerAccessToken), aj::new, definition); return this; } // checkoutCustomerAssociate(checkoutId, customerAccessToken, definition)
        public eu a(String discountCode, com.e.b.a.d checkoutId, an definition) { f("checkoutDiscountCodeApply" + args("discountCode", discountCode, "checkoutId", checkoutId), am::new, definition); return this; } // checkoutDiscountCodeApply(discountCode, checkoutId, definition)
        public eu a(com.e.b.a.d appliedGiftCardId, com.e.b.a.d checkoutId, aq definition) { f("checkoutGiftCardRemove" + args("appliedGiftCardId", appliedGiftCardId, "checkoutId", checkoutId), ap::new, definition); return this; } // checkoutGiftCardRemove(appliedGiftCardId, checkoutId, definition)
        public eu a(List<String> giftCardCodes, com.e.b.a.d checkoutId, at definition) { f("checkoutGiftCardsAppend" + args("giftCardCodes", giftCardCodes, "checkoutId", checkoutId), as::new, definition); return this; } // checkoutGiftCardsAppend(giftCardCodes, checkoutId, definition)
        public eu a(com.e.b.a.d checkoutId, String shippingRateHandle, bo definition) { f("checkoutShippingLineUpdate" + args("checkoutId", checkoutId, "shippingRateHandle", shippingRateHandle), bn::new, definition); return this; } // checkoutShippingLineUpdate(checkoutId, shippingRateHandle, definition)
        public eu a(ch input, ck definition) { f("customerAccessTokenCreate" + args("input", input), cj::new, definition); return this; } // customerAccessTokenCreate(input, definition)
        public eu a(String customerAccessToken, cq definition) { f("customerAccessTokenRenew" + args("customerAccessToken", customerAccessToken), cp::new, definition); return this; } // customerAccessTokenRenew(customerAccessToken, definition)
        public eu a(String customerAccessToken, ep address, ct definition) { f("customerAddressCreate" + args("customerAccessToken", customerAccessToken, "address", address), cs::new, definition); return this; } // customerAddressCreate(customerAccessToken, address, definition)
        public eu a(com.e.b.a.d id, String customerAccessToken, cw definition) { f("customerAddressDelete" + args("id", id, "customerAccessToken", customerAccessToken), cv::new, definition); return this; } // customerAddressDelete(id, customerAccessToken, definition)
        public eu a(String customerAccessToken, com.e.b.a.d id, ep address, cz definition) { f("customerAddressUpdate" + args("customerAccessToken", customerAccessToken, "id", id, "address", address), cy::new, definition); return this; } // customerAddressUpdate(customerAccessToken, id, address, definition)
        public eu a(db input, de definition) { f("customerCreate" + args("input", input), dd::new, definition); return this; } // customerCreate(input, definition)
        public eu a(String email, dk definition) { f("customerRecover" + args("email", email), dj::new, definition); return this; } // customerRecover(email, definition)
    }

    // ---------------------------------------------------------------- selections: shop, collections, products

    public interface hn extends D<hm> { } // ShopQueryDefinition

    /** ShopQuery */
    public static final class hm extends Q {
        hm(StringBuilder s) { super(s); }

        /** ShopQuery.ProductsArguments */
        public static final class ProductsArguments extends In {
            public ProductsArguments a(Integer first) { values.put("first", first); return this; } // first
            public ProductsArguments a(String after) { values.put("after", after); return this; } // after
            public ProductsArguments b(String query) { values.put("query", query); return this; } // query
        }

        public hm a(String handle, bu definition) { f("collectionByHandle" + args("handle", handle), bt::new, definition); return this; } // collectionByHandle(handle, definition)
        public hm a(String handle, gp definition) { f("productByHandle" + args("handle", handle), go::new, definition); return this; } // productByHandle(handle, definition)

        /** products(arguments, definition) */
        public hm a(D<ProductsArguments> arguments, gf definition) {
            ProductsArguments args = new ProductsArguments();
            arguments.a(args);
            f("products" + args.args(), ge::new, definition);
            return this;
        }

        public hm a() { f("name"); return this; } // name()
        public hm a(ga definition) { f("paymentSettings", fz::new, definition); return this; } // paymentSettings(definition)
    }

    public interface ga extends D<fz> { } // PaymentSettingsQueryDefinition

    /** PaymentSettingsQuery */
    public static final class fz extends Q {
        fz(StringBuilder s) { super(s); }

        public fz a() { f("acceptedCardBrands"); return this; } // acceptedCardBrands()
        public fz b() { f("cardVaultUrl"); return this; } // cardVaultUrl()
        public fz c() { f("countryCode"); return this; } // countryCode()
    }

    public interface ey extends D<ex> { } // NodeQueryDefinition

    /** NodeQuery: asks __typename and id, and the fields of the given types in inline fragments. */
    public static final class ex extends Q {
        ex(StringBuilder s) { super(s); f("__typename id"); }

        public ex a(gp definition) { f("... on Product", go::new, definition); return this; } // onProduct(definition)
        public ex a(bu definition) { f("... on Collection", bt::new, definition); return this; } // onCollection(definition)
        public ex a(bl definition) { f("... on Checkout", bk::new, definition); return this; } // onCheckout(definition)
    }

    public interface bu extends D<bt> { } // CollectionQueryDefinition

    /** CollectionQuery */
    public static final class bt extends Q {
        bt(StringBuilder s) { super(s); f("id"); }

        /** CollectionQuery.ProductsArguments */
        public static final class ProductsArguments extends In {
            public ProductsArguments a(Integer first) { values.put("first", first); return this; } // first
            public ProductsArguments a(String after) { values.put("after", after); return this; } // after
            public ProductsArguments a(gc sortKey) { values.put("sortKey", sortKey); return this; } // sortKey
            public ProductsArguments a(Boolean reverse) { values.put("reverse", reverse); return this; } // reverse
        }

        /** products(arguments, definition) */
        public bt a(D<ProductsArguments> arguments, gf definition) {
            ProductsArguments args = new ProductsArguments();
            arguments.a(args);
            f("products" + args.args(), ge::new, definition);
            return this;
        }

        public bt a() { f("description"); return this; } // description()
        public bt b() { f("handle"); return this; } // handle()
        public bt c() { f("title"); return this; } // title()
    }

    public interface gf extends D<ge> { } // ProductConnectionQueryDefinition

    /** ProductConnectionQuery */
    public static final class ge extends Q {
        ge(StringBuilder s) { super(s); }

        public ge a(fu definition) { f("pageInfo", ft::new, definition); return this; } // pageInfo(definition)
        public ge a(gi definition) { f("edges", gh::new, definition); return this; } // edges(definition)
    }

    public interface fu extends D<ft> { } // PageInfoQueryDefinition

    /** PageInfoQuery */
    public static final class ft extends Q {
        ft(StringBuilder s) { super(s); }

        public ft a() { f("hasNextPage"); return this; } // hasNextPage()
    }

    public interface gi extends D<gh> { } // ProductEdgeQueryDefinition

    /** ProductEdgeQuery */
    public static final class gh extends Q {
        gh(StringBuilder s) { super(s); }

        public gh a() { f("cursor"); return this; } // cursor()
        public gh a(gp definition) { f("node", go::new, definition); return this; } // node(definition)
    }

    public interface gp extends D<go> { } // ProductQueryDefinition

    /** ProductQuery */
    public static final class go extends Q {
        go(StringBuilder s) { super(s); f("id"); }

        public go a() { f("createdAt"); return this; } // createdAt()
        public go b() { f("description"); return this; } // description()
        public go c() { f("handle"); return this; } // handle()
        public go d() { f("onlineStoreUrl"); return this; } // onlineStoreUrl()
        public go e() { f("publishedAt"); return this; } // publishedAt()
        public go f() { f("tags"); return this; } // tags()
        public go g() { f("title"); return this; } // title()
        public go h() { f("updatedAt"); return this; } // updatedAt()
        public go i() { f("vendor"); return this; } // vendor()
        public go a(D<ConnArgs> arguments, eb definition) { f("images" + conn(arguments), ea::new, definition); return this; } // images(arguments, definition)
        public go a(gm definition) { f("options", gl::new, definition); return this; } // options(definition)
        public go b(D<ConnArgs> arguments, gu definition) { f("variants" + conn(arguments), gt::new, definition); return this; } // variants(arguments, definition)
    }

    public interface eb extends D<ea> { } // ImageConnectionQueryDefinition

    /** ImageConnectionQuery */
    public static final class ea extends Q {
        ea(StringBuilder s) { super(s); }

        public ea a(ef definition) { f("edges", ee::new, definition); return this; } // edges(definition)
    }

    public interface ef extends D<ee> { } // ImageEdgeQueryDefinition

    /** ImageEdgeQuery */
    public static final class ee extends Q {
        ee(StringBuilder s) { super(s); }

        public ee a(eh definition) { f("node", eg::new, definition); return this; } // node(definition)
    }

    public interface eh extends D<eg> { } // ImageQueryDefinition

    /** ImageQuery */
    public static final class eg extends Q {
        eg(StringBuilder s) { super(s); }

        /** ImageQuery.TransformedSrcArguments */
        public static final class TransformedSrcArguments extends In {
            public TransformedSrcArguments a(Integer maxWidth) { values.put("maxWidth", maxWidth); return this; } // maxWidth
            public TransformedSrcArguments b(Integer maxHeight) { values.put("maxHeight", maxHeight); return this; } // maxHeight
            public TransformedSrcArguments a(cd crop) { values.put("crop", crop); return this; } // crop
            public TransformedSrcArguments c(Integer scale) { values.put("scale", scale); return this; } // scale
        }

        public eg a() { f("id"); return this; } // id()
        public eg b() { f("originalSrc"); return this; } // originalSrc()
        public eg c() { f("src"); return this; } // src()

        /** transformedSrc(arguments) */
        public eg a(D<TransformedSrcArguments> arguments) {
            TransformedSrcArguments args = new TransformedSrcArguments();
            arguments.a(args);
            f("transformedSrc" + args.args());
            return this;
        }
    }

    public interface gm extends D<gl> { } // ProductOptionQueryDefinition

    /** ProductOptionQuery */
    public static final class gl extends Q {
        gl(StringBuilder s) { super(s); f("id"); }

        public gl a() { f("name"); return this; } // name()
        public gl b() { f("values"); return this; } // values()
    }

    public interface gu extends D<gt> { } // ProductVariantConnectionQueryDefinition

    /** ProductVariantConnectionQuery */
    public static final class gt extends Q {
        gt(StringBuilder s) { super(s); }

        public gt a(gx definition) { f("edges", gw::new, definition); return this; } // edges(definition)
    }

    public interface gx extends D<gw> { } // ProductVariantEdgeQueryDefinition

    /** ProductVariantEdgeQuery */
    public static final class gw extends Q {
        gw(StringBuilder s) { super(s); }

        public gw a(gz definition) { f("node", gy::new, definition); return this; } // node(definition)
    }

    public interface gz extends D<gy> { } // ProductVariantQueryDefinition

    /** ProductVariantQuery */
    public static final class gy extends Q {
        gy(StringBuilder s) { super(s); f("id"); }

        public gy a() { f("availableForSale"); return this; } // availableForSale()
        public gy b() { f("compareAtPrice"); return this; } // compareAtPrice()
        public gy c() { f("price"); return this; } // price()
        public gy d() { f("sku"); return this; } // sku()
        public gy e() { f("title"); return this; } // title()
        public gy f() { f("weight"); return this; } // weight()
        public gy g() { f("weightUnit"); return this; } // weightUnit()
        public gy a(eh definition) { f("image", eg::new, definition); return this; } // image(definition)
        public gy a(gp definition) { f("product", go::new, definition); return this; } // product(definition)
        public gy a(hg definition) { f("selectedOptions", hf::new, definition); return this; } // selectedOptions(definition)
    }

    public interface hg extends D<hf> { } // SelectedOptionQueryDefinition

    /** SelectedOptionQuery */
    public static final class hf extends Q {
        hf(StringBuilder s) { super(s); }

        public hf a() { f("value"); return this; } // value()
    }

    // ---------------------------------------------------------------- selections: customers

    public interface dh extends D<dg> { } // CustomerQueryDefinition

    /** CustomerQuery */
    public static final class dg extends Q {
        dg(StringBuilder s) { super(s); }

        public dg a(D<ConnArgs> arguments, el definition) { f("addresses" + conn(arguments), ek::new, definition); return this; } // addresses(arguments, definition)
        public dg a(er definition) { f("defaultAddress", eq::new, definition); return this; } // defaultAddress(definition)
        public dg a() { f("email"); return this; } // email()
        public dg b() { f("firstName"); return this; } // firstName()
        public dg c() { f("id"); return this; } // id()
        public dg d() { f("lastName"); return this; } // lastName()
        public dg b(D<ConnArgs> arguments, fc definition) { f("orders" + conn(arguments), fb::new, definition); return this; } // orders(arguments, definition)
    }

    public interface el extends D<ek> { } // MailingAddressConnectionQueryDefinition

    /** MailingAddressConnectionQuery */
    public static final class ek extends Q {
        ek(StringBuilder s) { super(s); }

        public ek a(eo definition) { f("edges", en::new, definition); return this; } // edges(definition)
    }

    public interface eo extends D<en> { } // MailingAddressEdgeQueryDefinition

    /** MailingAddressEdgeQuery */
    public static final class en extends Q {
        en(StringBuilder s) { super(s); }

        public en a(er definition) { f("node", eq::new, definition); return this; } // node(definition)
    }

    public interface er extends D<eq> { } // MailingAddressQueryDefinition

    /** MailingAddressQuery: all its fields are strings; a() = address1 ... k() = zip. */
    public static final class eq extends Q {
        eq(StringBuilder s) { super(s); f("id"); }

        public eq a() { f("address1"); return this; }

        public eq b() { f("address2"); return this; }

        public eq c() { f("city"); return this; }

        public eq d() { f("company"); return this; }

        public eq e() { f("country"); return this; }

        public eq f() { f("countryCode"); return this; }

        public eq g() { f("firstName"); return this; }

        public eq h() { f("lastName"); return this; }

        public eq i() { f("phone"); return this; }

        public eq j() { f("province"); return this; }

        public eq k() { f("zip"); return this; }
    }

    public interface fc extends D<fb> { } // OrderConnectionQueryDefinition

    /** OrderConnectionQuery */
    public static final class fb extends Q {
        fb(StringBuilder s) { super(s); }

        public fb a(ff definition) { f("edges", fe::new, definition); return this; } // edges(definition)
    }

    public interface ff extends D<fe> { } // OrderEdgeQueryDefinition

    /** OrderEdgeQuery */
    public static final class fe extends Q {
        fe(StringBuilder s) { super(s); }

        public fe a(fq definition) { f("node", fp::new, definition); return this; } // node(definition)
    }

    public interface fq extends D<fp> { } // OrderQueryDefinition

    /** OrderQuery */
    public static final class fp extends Q {
        fp(StringBuilder s) { super(s); f("id"); }

        public fp a() { f("customerUrl"); return this; } // customerUrl()
        public fp b() { f("email"); return this; } // email()
        public fp a(D<ConnArgs> arguments, fj definition) { f("lineItems" + conn(arguments), fi::new, definition); return this; } // lineItems(arguments, definition)
        public fp c() { f("orderNumber"); return this; } // orderNumber()
        public fp d() { f("processedAt"); return this; } // processedAt()
        public fp e() { f("totalPrice"); return this; } // totalPrice()
    }

    public interface fj extends D<fi> { } // OrderLineItemConnectionQueryDefinition

    /** OrderLineItemConnectionQuery */
    public static final class fi extends Q {
        fi(StringBuilder s) { super(s); }

        public fi a(fm definition) { f("edges", fl::new, definition); return this; } // edges(definition)
    }

    public interface fm extends D<fl> { } // OrderLineItemEdgeQueryDefinition

    /** OrderLineItemEdgeQuery */
    public static final class fl extends Q {
        fl(StringBuilder s) { super(s); }

        public fl a(fo definition) { f("node", fn::new, definition); return this; } // node(definition)
    }

    public interface fo extends D<fn> { } // OrderLineItemQueryDefinition

    /** OrderLineItemQuery */
    public static final class fn extends Q {
        fn(StringBuilder s) { super(s); }

        public fn a() { f("quantity"); return this; } // quantity()
        public fn b() { f("title"); return this; } // title()
        public fn a(gz definition) { f("variant", gy::new, definition); return this; } // variant(definition)
    }

    public interface cn extends D<cm> { } // CustomerAccessTokenQueryDefinition

    /** CustomerAccessTokenQuery */
    public static final class cm extends Q {
        cm(StringBuilder s) { super(s); }

        public cm a() { f("accessToken"); return this; } // accessToken()
        public cm b() { f("expiresAt"); return this; } // expiresAt()
    }

    public interface hx extends D<hw> { } // UserErrorQueryDefinition

    /** UserErrorQuery */
    public static final class hw extends Q {
        hw(StringBuilder s) { super(s); }

        public hw a() { f("field"); return this; } // field()
        public hw b() { f("message"); return this; } // message()
    }

    public interface dq extends D<dp> { } // CustomerUserErrorQueryDefinition

    /** CustomerUserErrorQuery */
    public static final class dp extends Q {
        dp(StringBuilder s) { super(s); }

        public dp a() { f("field"); return this; } // field()
        public dp b() { f("message"); return this; } // message()
    }

    // ---------------------------------------------------------------- selections: checkouts

    public interface bl extends D<bk> { } // CheckoutQueryDefinition

    /** CheckoutQuery */
    public static final class bk extends Q {
        bk(StringBuilder s) { super(s); f("id"); }

        public bk a(c definition) { f("appliedGiftCards", b::new, definition); return this; } // appliedGiftCards(definition)
        public bk a(o definition) { f("availableShippingRates", n::new, definition); return this; } // availableShippingRates(definition)
        public bk a() { f("currencyCode"); return this; } // currencyCode()
        public bk a(D<ConnArgs> arguments, ba definition) { f("lineItems" + conn(arguments), az::new, definition); return this; } // lineItems(arguments, definition)
        public bk a(fq definition) { f("order", fp::new, definition); return this; } // order(definition)
        public bk b() { f("paymentDue"); return this; } // paymentDue()
        public bk c() { f("requiresShipping"); return this; } // requiresShipping()
        public bk a(er definition) { f("shippingAddress", eq::new, definition); return this; } // shippingAddress(definition)
        public bk a(hj definition) { f("shippingLine", hi::new, definition); return this; } // shippingLine(definition)
        public bk d() { f("subtotalPrice"); return this; } // subtotalPrice()
        public bk e() { f("taxesIncluded"); return this; } // taxesIncluded()
        public bk f() { f("totalPrice"); return this; } // totalPrice()
        public bk g() { f("totalTax"); return this; } // totalTax()
        public bk h() { f("webUrl"); return this; } // webUrl()
    }

    public interface c extends D<b> { } // AppliedGiftCardQueryDefinition

    /** AppliedGiftCardQuery */
    public static final class b extends Q {
        b(StringBuilder s) { super(s); f("id"); }

        public b a() { f("amountUsed"); return this; } // amountUsed()
        public b b() { f("balance"); return this; } // balance()
        public b c() { f("lastCharacters"); return this; } // lastCharacters()
    }

    public interface o extends D<n> { } // AvailableShippingRatesQueryDefinition

    /** AvailableShippingRatesQuery */
    public static final class n extends Q {
        n(StringBuilder s) { super(s); }

        public n a() { f("ready"); return this; } // ready()
        public n a(hj definition) { f("shippingRates", hi::new, definition); return this; } // shippingRates(definition)
    }

    public interface hj extends D<hi> { } // ShippingRateQueryDefinition

    /** ShippingRateQuery */
    public static final class hi extends Q {
        hi(StringBuilder s) { super(s); }

        public hi a() { f("handle"); return this; } // handle()
        public hi b() { f("price"); return this; } // price()
        public hi c() { f("title"); return this; } // title()
    }

    public interface ba extends D<az> { } // CheckoutLineItemConnectionQueryDefinition

    /** CheckoutLineItemConnectionQuery */
    public static final class az extends Q {
        az(StringBuilder s) { super(s); }

        public az a(bd definition) { f("edges", bc::new, definition); return this; } // edges(definition)
    }

    public interface bd extends D<bc> { } // CheckoutLineItemEdgeQueryDefinition

    /** CheckoutLineItemEdgeQuery */
    public static final class bc extends Q {
        bc(StringBuilder s) { super(s); }

        public bc a(bg definition) { f("node", bf::new, definition); return this; } // node(definition)
    }

    public interface bg extends D<bf> { } // CheckoutLineItemQueryDefinition

    /** CheckoutLineItemQuery */
    public static final class bf extends Q {
        bf(StringBuilder s) { super(s); f("id"); }

        public bf a() { f("quantity"); return this; } // quantity()
        public bf b() { f("title"); return this; } // title()
        public bf a(gz definition) { f("variant", gy::new, definition); return this; } // variant(definition)
    }

    public interface fx extends D<fw> { } // PaymentQueryDefinition

    /** PaymentQuery */
    public static final class fw extends Q {
        fw(StringBuilder s) { super(s); f("id"); }

        public fw a() { f("idempotencyKey"); return this; } // idempotencyKey()
        public fw b() { f("ready"); return this; } // ready()
    }

    // ---------------------------------------------------------------- selections: mutation payloads

    public interface z extends D<y> { } // CheckoutCompleteWithCreditCardPayloadQueryDefinition

    /** CheckoutCompleteWithCreditCardPayloadQuery */
    public static class y extends Q {
        y(StringBuilder s) { super(s); }

        public y a(fx definition) { f("payment", fw::new, definition); return this; } // payment(definition)
        public y a(bl definition) { f("checkout", bk::new, definition); return this; } // checkout(definition)
        public y a(hx definition) { f("userErrors", hw::new, definition); return this; } // userErrors(definition)
    }

    public interface ac extends D<ab> { } // CheckoutCompleteWithTokenizedPaymentPayloadQueryDefinition

    /** CheckoutCompleteWithTokenizedPaymentPayloadQuery (same selections as y) */
    public static final class ab extends y {
        ab(StringBuilder s) { super(s); }
    }

    public interface ag extends D<af> { } // CheckoutCreatePayloadQueryDefinition

    /** CheckoutCreatePayloadQuery: checkout and userErrors (the other checkout payload queries are the same). */
    public static class af extends Q {
        af(StringBuilder s) { super(s); }

        public af a(bl definition) { f("checkout", bk::new, definition); return this; } // checkout(definition)
        public af a(hx definition) { f("userErrors", hw::new, definition); return this; } // userErrors(definition)
    }

    public interface ak extends D<aj> { } // CheckoutCustomerAssociatePayloadQueryDefinition

    /** CheckoutCustomerAssociatePayloadQuery */
    public static final class aj extends af {
        aj(StringBuilder s) { super(s); }
    }

    public interface an extends D<am> { } // CheckoutDiscountCodeApplyPayloadQueryDefinition

    /** CheckoutDiscountCodeApplyPayloadQuery */
    public static final class am extends af {
        am(StringBuilder s) { super(s); }
    }

    public interface aq extends D<ap> { } // CheckoutGiftCardRemovePayloadQueryDefinition

    /** CheckoutGiftCardRemovePayloadQuery */
    public static final class ap extends af {
        ap(StringBuilder s) { super(s); }
    }

    public interface at extends D<as> { } // CheckoutGiftCardsAppendPayloadQueryDefinition

    /** CheckoutGiftCardsAppendPayloadQuery */
    public static final class as extends af {
        as(StringBuilder s) { super(s); }
    }

    public interface bo extends D<bn> { } // CheckoutShippingLineUpdatePayloadQueryDefinition

    /** CheckoutShippingLineUpdatePayloadQuery */
    public static final class bn extends af {
        bn(StringBuilder s) { super(s); }
    }

    public interface ck extends D<cj> { } // CustomerAccessTokenCreatePayloadQueryDefinition

    /** CustomerAccessTokenCreatePayloadQuery */
    public static final class cj extends Q {
        cj(StringBuilder s) { super(s); }

        public cj a(cn definition) { f("customerAccessToken", cm::new, definition); return this; } // customerAccessToken(definition)
        public cj a(dq definition) { f("customerUserErrors", dp::new, definition); return this; } // customerUserErrors(definition)
    }

    public interface cq extends D<cp> { } // CustomerAccessTokenRenewPayloadQueryDefinition

    /** CustomerAccessTokenRenewPayloadQuery */
    public static final class cp extends Q {
        cp(StringBuilder s) { super(s); }

        public cp a(cn definition) { f("customerAccessToken", cm::new, definition); return this; } // customerAccessToken(definition)
        public cp a(hx definition) { f("userErrors", hw::new, definition); return this; } // userErrors(definition)
    }

    public interface ct extends D<cs> { } // CustomerAddressCreatePayloadQueryDefinition

    /** CustomerAddressCreatePayloadQuery */
    public static class cs extends Q {
        cs(StringBuilder s) { super(s); }

        public cs a(er definition) { f("customerAddress", eq::new, definition); return this; } // customerAddress(definition)
        public cs a(dq definition) { f("customerUserErrors", dp::new, definition); return this; } // customerUserErrors(definition)
    }

    public interface cz extends D<cy> { } // CustomerAddressUpdatePayloadQueryDefinition

    /** CustomerAddressUpdatePayloadQuery (same selections as cs) */
    public static final class cy extends cs {
        cy(StringBuilder s) { super(s); }
    }

    public interface cw extends D<cv> { } // CustomerAddressDeletePayloadQueryDefinition

    /** CustomerAddressDeletePayloadQuery */
    public static final class cv extends Q {
        cv(StringBuilder s) { super(s); }

        public cv a(dq definition) { f("customerUserErrors", dp::new, definition); return this; } // customerUserErrors(definition)
        public cv a() { f("deletedCustomerAddressId"); return this; } // deletedCustomerAddressId()
    }

    public interface de extends D<dd> { } // CustomerCreatePayloadQueryDefinition

    /** CustomerCreatePayloadQuery */
    public static final class dd extends Q {
        dd(StringBuilder s) { super(s); }

        public dd a(dh definition) { f("customer", dg::new, definition); return this; } // customer(definition)
        public dd a(dq definition) { f("customerUserErrors", dp::new, definition); return this; } // customerUserErrors(definition)
    }

    public interface dk extends D<dj> { } // CustomerRecoverPayloadQueryDefinition

    /** CustomerRecoverPayloadQuery */
    public static final class dj extends Q {
        dj(StringBuilder s) { super(s); }

        public dj a(dq definition) { f("customerUserErrors", dp::new, definition); return this; } // customerUserErrors(definition)
    }

    // ---------------------------------------------------------------- enums

    /** ProductCollectionSortKeys */
    public enum gc {
        TITLE, PRICE, BEST_SELLING, CREATED, ID, MANUAL, COLLECTION_DEFAULT, RELEVANCE
    }

    /** CropRegion */
    public enum cd {
        CENTER, TOP, BOTTOM, LEFT, RIGHT
    }

    /** CardBrand */
    public enum t {
        AMERICAN_EXPRESS, DINERS_CLUB, DISCOVER, JCB, MASTERCARD, VISA, UNKNOWN_VALUE
    }

    /** WeightUnit */
    public enum hy {
        GRAMS, KILOGRAMS, OUNCES, POUNDS, UNKNOWN_VALUE
    }

    static <E extends Enum<E>> E enumValue(Class<E> type, String name) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return Enum.valueOf(type, "UNKNOWN_VALUE");
        }
    }

    /** CountryCode: the ISO code as the API gives it. */
    public static final class ca {
        /**
         * Any code text is kept as given, and name() returns it unchanged. The Shopify Buy SDK's
         * CountryCode is an enum that maps an unknown code to UNKNOWN_VALUE.
         */
        private final String code;

        ca(String code) {
            this.code = code;
        }

        public String name() {
            return code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    /** CurrencyCode: the ISO code as the API gives it. */
    public static final class ce {
        /**
         * Any code text is kept as given. The Shopify Buy SDK's CurrencyCode is an enum that maps
         * an unknown code to UNKNOWN_VALUE.
         */
        private final String code;

        ce(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    /** The SDK's DateTime value (org.joda.time.DateTime there): the ISO-8601 text of a DateTime field. */
    public static final class DateTime {
        private final String text;

        DateTime(String text) {
            this.text = text;
        }

        /** toDate() */
        public Date e() {
            // Fractional seconds are cut off before parsing, so the Date keeps whole seconds only,
            // whereas Joda-Time's DateTime.toDate() keeps milliseconds. Text that does not parse
            // throws IllegalArgumentException here, when e() is called, not when the response is
            // read.
            String iso = text.replaceAll("\\.\\d+", "");
            try {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(iso);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Not a DateTime: " + text, e);
            }
        }

        @Override
        public String toString() {
            return text;
        }
    }

    // ---------------------------------------------------------------- inputs

    /** CustomerAccessTokenCreateInput */
    public static final class ch extends In {
        public ch(String email, String password) {
            values.put("email", email);
            values.put("password", password);
        }
    }

    /** CustomerCreateInput */
    public static final class db extends In {
        public db(String email, String password) {
            values.put("email", email);
            values.put("password", password);
        }

        public db a(String firstName) { values.put("firstName", firstName); return this; } // setFirstName
        public db b(String lastName) { values.put("lastName", lastName); return this; } // setLastName
    }

    /** MailingAddressInput: a() = setAddress1 ... j() = setZip. */
    public static final class ep extends In {
        private ep put(String field, String value) {
            values.put(field, value);
            return this;
        }

        public ep a(String address1) { return put("address1", address1); }
        public ep b(String address2) { return put("address2", address2); }
        public ep c(String city) { return put("city", city); }
        public ep d(String company) { return put("company", company); }
        public ep e(String country) { return put("country", country); }
        public ep f(String firstName) { return put("firstName", firstName); }
        public ep g(String lastName) { return put("lastName", lastName); }
        public ep h(String phone) { return put("phone", phone); }
        public ep i(String province) { return put("province", province); }
        public ep j(String zip) { return put("zip", zip); }
    }

    /** CreditCardPaymentInput */
    public static final class cc extends In {
        public cc(BigDecimal amount, String idempotencyKey, ep billingAddress, String vaultId) {
            values.put("amount", amount);
            values.put("idempotencyKey", idempotencyKey);
            values.put("billingAddress", billingAddress);
            values.put("vaultId", vaultId);
        }
    }

    /** TokenizedPaymentInput */
    public static final class hq extends In {
        public hq(BigDecimal amount, String idempotencyKey, ep billingAddress, String type, String paymentData) {
            values.put("amount", amount);
            values.put("idempotencyKey", idempotencyKey);
            values.put("billingAddress", billingAddress);
            values.put("type", type);
            values.put("paymentData", paymentData);
        }

        public hq a(String identifier) { values.put("identifier", identifier); return this; } // setIdentifier
    }

    /** CheckoutCreateInput */
    public static final class ad extends In {
        public ad a(String email) { values.put("email", email); return this; } // setEmail
        public ad a(List<be> lineItems) { values.put("lineItems", lineItems); return this; } // setLineItems
        public ad a(ep shippingAddress) { values.put("shippingAddress", shippingAddress); return this; } // setShippingAddress
        public ad b(List<e> customAttributes) { values.put("customAttributes", customAttributes); return this; } // setCustomAttributes
    }

    /** CheckoutLineItemInput */
    public static final class be extends In {
        public be(Integer quantity, com.e.b.a.d variantId) {
            values.put("quantity", quantity);
            values.put("variantId", variantId);
        }
    }

    /** AttributeInput */
    public static final class e extends In {
        public e(String key, String value) {
            values.put("key", key);
            values.put("value", value);
        }
    }

    // ---------------------------------------------------------------- responses

    /** Base of the response types: reads the fields of a JSON object by name. */
    public abstract static class R {
        /**
         * Response types in this stub read the JSON lazily on each getter call and ignore fields
         * they do not know. The Shopify Buy SDK's response types parse every field in their
         * constructor and throw SchemaViolationError on an unexpected one.
         */
        final JsonObject j;

        R(JsonObject j) {
            this.j = j;
        }

        JsonElement get(String field) {
            JsonElement value = j.get(field);
            return value == null || value.isJsonNull() ? null : value;
        }

        String s(String field) {
            JsonElement value = get(field);
            return value == null ? null : value.getAsString();
        }

        BigDecimal m(String field) {
            String value = s(field);
            return value == null ? null : new BigDecimal(value);
        }

        Boolean b(String field) {
            JsonElement value = get(field);
            return value == null ? null : value.getAsBoolean();
        }

        Integer i(String field) {
            JsonElement value = get(field);
            return value == null ? null : value.getAsInt();
        }

        Double dbl(String field) {
            JsonElement value = get(field);
            return value == null ? null : value.getAsDouble();
        }

        com.e.b.a.d id(String field) {
            String value = s(field);
            return value == null ? null : new com.e.b.a.d(value);
        }

        DateTime dt(String field) {
            String value = s(field);
            return value == null ? null : new DateTime(value);
        }

        <X> X o(String field, Function<JsonObject, X> type) {
            JsonElement value = get(field);
            return value == null ? null : type.apply(value.getAsJsonObject());
        }

        <X> List<X> l(String field, Function<JsonElement, X> type) {
            JsonElement value = get(field);
            if (value == null) {
                return null;
            }
            List<X> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) value) {
                list.add(item.isJsonNull() ? null : type.apply(item));
            }
            return list;
        }

        static Function<JsonElement, JsonObject> obj() {
            return JsonElement::getAsJsonObject;
        }
    }

    /** Node: the types that answer node(id)/nodes(ids), told apart by __typename. */
    public interface ew {
    }

    static ew node(JsonElement value) {
        JsonObject json = value.getAsJsonObject();
        switch (json.get("__typename").getAsString()) {
            case "Product":
                return new gb(json);
            case "Collection":
                return new bq(json);
            case "Checkout":
                return new u(json);
            default:
                // Any __typename other than these three gives null in this stub. The Shopify Buy
                // SDK returns an UnknownNode instead.
                return null;
        }
    }

    /** QueryRoot */
    public static final class hb extends R {
        hb(JsonObject j) { super(j); }

        public cf a() { return o("customer", cf::new); } // getCustomer()
        public ew b() { JsonElement value = get("node"); return value == null ? null : node(value); } // getNode()
        public List<ew> c() { return l("nodes", ah::node); } // getNodes()
        public hk d() { return o("shop", hk::new); } // getShop()
    }

    /** Mutation */
    public static final class et extends R {
        et(JsonObject j) { super(j); }

        public x a() { return o("checkoutCompleteWithCreditCard", x::new); }
        public aa b() { return o("checkoutCompleteWithTokenizedPayment", aa::new); }
        public ae c() { return o("checkoutCreate", ae::new); }
        public ae d() { return o("checkoutCustomerAssociate", ae::new); }
        public ae e() { return o("checkoutDiscountCodeApply", ae::new); }
        public ae f() { return o("checkoutGiftCardRemove", ae::new); }
        public ae g() { return o("checkoutGiftCardsAppend", ae::new); }
        public ae h() { return o("checkoutShippingLineUpdate", ae::new); }
        public ci i() { return o("customerAccessTokenCreate", ci::new); }
        public co j() { return o("customerAccessTokenRenew", co::new); }
        public cr k() { return o("customerAddressCreate", cr::new); }
        public cu l() { return o("customerAddressDelete", cu::new); }
        public cr m() { return o("customerAddressUpdate", cr::new); }
        public dc n() { return o("customerCreate", dc::new); }
        public di o() { return o("customerRecover", di::new); }
    }

    /** Shop */
    public static final class hk extends R {
        hk(JsonObject j) { super(j); }

        public bq a() { return o("collectionByHandle", bq::new); } // getCollectionByHandle()
        public String b() { return s("name"); } // getName()
        public fy c() { return o("paymentSettings", fy::new); } // getPaymentSettings()
        public gb d() { return o("productByHandle", gb::new); } // getProductByHandle()
        public gd e() { return o("products", gd::new); } // getProducts()
    }

    /** PaymentSettings */
    public static final class fy extends R {
        fy(JsonObject j) { super(j); }

        public List<t> a() { return l("acceptedCardBrands", v -> enumValue(t.class, v.getAsString())); } // getAcceptedCardBrands()
        public String b() { return s("cardVaultUrl"); } // getCardVaultUrl()

        /** getCountryCode() */
        public ca c() { String code = s("countryCode"); return code == null ? null : new ca(code); }
    }

    /** Collection */
    public static final class bq extends R implements ew {
        bq(JsonObject j) { super(j); }

        public gd a() { return o("products", gd::new); } // getProducts()
        public String b() { return s("title"); } // getTitle()
    }

    /** ProductConnection */
    public static final class gd extends R {
        gd(JsonObject j) { super(j); }

        public List<gg> a() { return l("edges", obj().andThen(gg::new)); } // getEdges()
        public fs b() { return o("pageInfo", fs::new); } // getPageInfo()
    }

    /** PageInfo */
    public static final class fs extends R {
        fs(JsonObject j) { super(j); }

        public Boolean a() { return b("hasNextPage"); } // getHasNextPage()
    }

    /** ProductEdge */
    public static final class gg extends R {
        gg(JsonObject j) { super(j); }

        public String a() { return s("cursor"); } // getCursor()
        public gb b() { return o("node", gb::new); } // getNode()
    }

    /** Product */
    public static final class gb extends R implements ew {
        gb(JsonObject j) { super(j); }

        public DateTime a() { return dt("createdAt"); }
        public String b() { return s("description"); }
        public String c() { return s("handle"); }
        public com.e.b.a.d d() { return id("id"); }
        public dz e() { return o("images", dz::new); }
        public String f() { return s("onlineStoreUrl"); }
        public List<gk> g() { return l("options", obj().andThen(gk::new)); }
        public DateTime h() { return dt("publishedAt"); }
        public List<String> i() { return l("tags", JsonElement::getAsString); }
        public String j() { return s("title"); }
        public DateTime k() { return dt("updatedAt"); }
        public gs l() { return o("variants", gs::new); }
        public String m() { return s("vendor"); }
    }

    /** ImageConnection */
    public static final class dz extends R {
        dz(JsonObject j) { super(j); }

        public List<ed> a() { return l("edges", obj().andThen(ed::new)); } // getEdges()
    }

    /** ImageEdge */
    public static final class ed extends R {
        ed(JsonObject j) { super(j); }

        public dy a() { return o("node", dy::new); } // getNode()
    }

    /** Image */
    public static final class dy extends R {
        dy(JsonObject j) { super(j); }

        public com.e.b.a.d a() { return id("id"); } // getId()
        public String b() { return s("originalSrc"); } // getOriginalSrc()
        public String c() { return s("transformedSrc"); } // getTransformedSrc()
    }

    /** ProductOption */
    public static final class gk extends R {
        gk(JsonObject j) { super(j); }

        public com.e.b.a.d a() { return id("id"); }
        public String b() { return s("name"); }
        public List<String> c() { return l("values", JsonElement::getAsString); }
    }

    /** ProductVariantConnection */
    public static final class gs extends R {
        gs(JsonObject j) { super(j); }

        public List<gv> a() { return l("edges", obj().andThen(gv::new)); } // getEdges()
    }

    /** ProductVariantEdge */
    public static final class gv extends R {
        gv(JsonObject j) { super(j); }

        public gr a() { return o("node", gr::new); } // getNode()
    }

    /** ProductVariant */
    public static final class gr extends R {
        gr(JsonObject j) { super(j); }

        public Boolean a() { return b("availableForSale"); }
        public BigDecimal b() { return m("compareAtPrice"); }
        public com.e.b.a.d c() { return id("id"); }
        public dy d() { return o("image", dy::new); }
        public BigDecimal e() { return m("price"); }
        public gb f() { return o("product", gb::new); }
        public List<he> g() { return l("selectedOptions", obj().andThen(he::new)); }
        public String h() { return s("sku"); }
        public String i() { return s("title"); }
        public Double j() { return dbl("weight"); }

        public hy k() { String unit = s("weightUnit"); return unit == null ? null : enumValue(hy.class, unit); }
    }

    /** SelectedOption */
    public static final class he extends R {
        he(JsonObject j) { super(j); }

        public String a() { return s("value"); } // getValue(): the variant's value of the option
    }

    /** Customer */
    public static final class cf extends R {
        cf(JsonObject j) { super(j); }

        public ej a() { return o("addresses", ej::new); }
        public ei b() { return o("defaultAddress", ei::new); }
        public String c() { return s("email"); }
        public String d() { return s("firstName"); }
        public com.e.b.a.d e() { return id("id"); }
        public String f() { return s("lastName"); }
        public fa g() { return o("orders", fa::new); }
    }

    /** CustomerAccessToken */
    public static final class cg extends R {
        cg(JsonObject j) { super(j); }

        public String a() { return s("accessToken"); } // getAccessToken()
        public DateTime b() { return dt("expiresAt"); } // getExpiresAt()
    }

    /** MailingAddressConnection */
    public static final class ej extends R {
        ej(JsonObject j) { super(j); }

        public List<em> a() { return l("edges", obj().andThen(em::new)); } // getEdges()
    }

    /** MailingAddressEdge */
    public static final class em extends R {
        em(JsonObject j) { super(j); }

        public ei a() { return o("node", ei::new); } // getNode()
    }

    /** MailingAddress */
    public static final class ei extends R {
        ei(JsonObject j) { super(j); }

        public String a() { return s("address1"); }
        public String b() { return s("address2"); }
        public String c() { return s("city"); }
        public String d() { return s("company"); }
        public String e() { return s("country"); }
        public String f() { return s("countryCode"); }
        public String g() { return s("firstName"); }
        public com.e.b.a.d h() { return id("id"); }
        public String i() { return s("lastName"); }
        public String j() { return s("phone"); }
        public String k() { return s("province"); }
        public String l() { return s("zip"); }
    }

    /** OrderConnection */
    public static final class fa extends R {
        fa(JsonObject j) { super(j); }

        public List<fd> a() { return l("edges", obj().andThen(fd::new)); } // getEdges()
    }

    /** OrderEdge */
    public static final class fd extends R {
        fd(JsonObject j) { super(j); }

        public ez a() { return o("node", ez::new); } // getNode()
    }

    /** Order */
    public static final class ez extends R {
        ez(JsonObject j) { super(j); }

        public String a() { return s("customerUrl"); }
        public String b() { return s("email"); }
        public fh c() { return o("lineItems", fh::new); }
        public Integer d() { return i("orderNumber"); }
        public DateTime e() { return dt("processedAt"); }
        public BigDecimal f() { return m("totalPrice"); }
    }

    /** OrderLineItemConnection */
    public static final class fh extends R {
        fh(JsonObject j) { super(j); }

        public List<fk> a() { return l("edges", obj().andThen(fk::new)); } // getEdges()
    }

    /** OrderLineItemEdge */
    public static final class fk extends R {
        fk(JsonObject j) { super(j); }

        public fg a() { return o("node", fg::new); } // getNode()
    }

    /** OrderLineItem */
    public static final class fg extends R {
        fg(JsonObject j) { super(j); }

        public Integer a() { return i("quantity"); }
        public String b() { return s("title"); }
        public gr c() { return o("variant", gr::new); }
    }

    /** Checkout */
    public static final class u extends R implements ew {
        u(JsonObject j) { super(j); }

        public List<a_2> a() { return l("appliedGiftCards", obj().andThen(a_2::new)); }
        public m b() { return o("availableShippingRates", m::new); }

        public ce c() { String code = s("currencyCode"); return code == null ? null : new ce(code); }

        public com.e.b.a.d d() { return id("id"); }
        public ay e() { return o("lineItems", ay::new); }
        public ez f() { return o("order", ez::new); }
        public BigDecimal g() { return m("paymentDue"); }
        public Boolean h() { return b("requiresShipping"); }
        public ei i() { return o("shippingAddress", ei::new); }
        public hh j() { return o("shippingLine", hh::new); }
        public BigDecimal k() { return m("subtotalPrice"); }
        public Boolean l() { return b("taxesIncluded"); }
        public BigDecimal m() { return m("totalPrice"); }
        public BigDecimal n() { return m("totalTax"); }
        public String o() { return s("webUrl"); }
    }

    /** CheckoutLineItemConnection */
    public static final class ay extends R {
        ay(JsonObject j) { super(j); }

        public List<bb> a() { return l("edges", obj().andThen(bb::new)); } // getEdges()
    }

    /** CheckoutLineItemEdge */
    public static final class bb extends R {
        bb(JsonObject j) { super(j); }

        public ax a() { return o("node", ax::new); } // getNode()
    }

    /** CheckoutLineItem */
    public static final class ax extends R {
        ax(JsonObject j) { super(j); }

        public Integer a() { return i("quantity"); }
        public String b() { return s("title"); }
        public gr c() { return o("variant", gr::new); }
    }

    /** AppliedGiftCard */
    public static final class a_2 extends R {
        a_2(JsonObject j) { super(j); }

        public BigDecimal a() { return m("amountUsed"); }
        public BigDecimal b() { return m("balance"); }
        public com.e.b.a.d c() { return id("id"); }
        public String d() { return s("lastCharacters"); }
    }

    /** AvailableShippingRates */
    public static final class m extends R {
        m(JsonObject j) { super(j); }

        public Boolean a() { return b("ready"); } // getReady()
        public List<hh> b() { return l("shippingRates", obj().andThen(hh::new)); } // getShippingRates()
    }

    /** ShippingRate */
    public static final class hh extends R {
        hh(JsonObject j) { super(j); }

        public String a() { return s("handle"); }
        public BigDecimal b() { return m("price"); }
        public String c() { return s("title"); }
    }

    /** Payment */
    public static final class fv extends R {
        fv(JsonObject j) { super(j); }

        public String a() { return s("idempotencyKey"); } // getIdempotencyKey()
    }

    /** UserError */
    public static final class hv extends R {
        hv(JsonObject j) { super(j); }

        public String a() { return s("message"); } // getMessage()
    }

    /** CustomerUserError */
    public static final class do_ extends R {
        do_(JsonObject j) { super(j); }

        public String a() { return s("message"); } // getMessage()
    }

    /** CheckoutCompleteWithCreditCardPayload */
    public static class x extends R {
        x(JsonObject j) { super(j); }

        public u a() { return o("checkout", u::new); } // getCheckout()
        public fv b() { return o("payment", fv::new); } // getPayment()
        public List<hv> c() { return l("userErrors", obj().andThen(hv::new)); } // getUserErrors()
    }

    /** CheckoutCompleteWithTokenizedPaymentPayload (same fields as x) */
    public static final class aa extends x {
        aa(JsonObject j) { super(j); }
    }

    /** The payloads of checkoutCreate, checkoutCustomerAssociate, checkoutDiscountCodeApply, checkoutGiftCardRemove,
     *  checkoutGiftCardsAppend and checkoutShippingLineUpdate: checkout and userErrors. */
    public static final class ae extends R {
        ae(JsonObject j) { super(j); }

        public u a() { return o("checkout", u::new); } // getCheckout()
        public List<hv> b() { return l("userErrors", obj().andThen(hv::new)); } // getUserErrors()
    }

    /** CustomerAccessTokenCreatePayload */
    public static final class ci extends R {
        ci(JsonObject j) { super(j); }

        public cg a() { return o("customerAccessToken", cg::new); } // getCustomerAccessToken()
        public List<do_> b() { return l("customerUserErrors", obj().andThen(do_::new)); } // getCustomerUserErrors()
    }

    /** CustomerAccessTokenRenewPayload */
    public static final class co extends R {
        co(JsonObject j) { super(j); }

        public cg a() { return o("customerAccessToken", cg::new); } // getCustomerAccessToken()
        public List<hv> b() { return l("userErrors", obj().andThen(hv::new)); } // getUserErrors()
    }

    /** CustomerAddressCreatePayload / CustomerAddressUpdatePayload */
    public static final class cr extends R {
        cr(JsonObject j) { super(j); }

        public ei a() { return o("customerAddress", ei::new); } // getCustomerAddress()
        public List<do_> b() { return l("customerUserErrors", obj().andThen(do_::new)); } // getCustomerUserErrors()
    }

    /** CustomerAddressDeletePayload */
    public static final class cu extends R {
        cu(JsonObject j) { super(j); }

        public List<do_> a() { return l("customerUserErrors", obj().andThen(do_::new)); } // getCustomerUserErrors()
        public String b() { return s("deletedCustomerAddressId"); } // getDeletedCustomerAddressId()
    }

    /** CustomerCreatePayload */
    public static final class dc extends R {
        dc(JsonObject j) { super(j); }

        public cf a() { return o("customer", cf::new); } // getCustomer()
        public List<do_> b() { return l("customerUserErrors", obj().andThen(do_::new)); } // getCustomerUserErrors()
    }

    /** CustomerRecoverPayload */
    public static final class di extends R {
        di(JsonObject j) { super(j); }

        public List<do_> a() { return l("customerUserErrors", obj().andThen(do_::new)); } // getCustomerUserErrors()
    }
}
